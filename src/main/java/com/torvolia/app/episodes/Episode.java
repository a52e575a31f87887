package com.torvolia.app.episodes;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.torvolia.app.util.EnvironmentUtil;
import com.torvolia.app.webservices.ClientEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * bundle episode or category, a grouping of puzzles (called levels here)
 */
public class Episode implements Serializable {

    // if declaring serializable, add SID to keep happy
    public static final long serialVersionUID = 1L;

    private final List<Level> levels = new ArrayList<Level>();

    private Set<String> bundleIds = new HashSet<>();
    private String episodeId;
    private int episodeIndex;
    private String title;

    public Episode(final String title, final String episodeId, final int episodeIndex, Set<String> bundleIds) {
        this.episodeId = episodeId;
        this.title = title;
        this.episodeIndex = episodeIndex;
        // The empty default set is always replaced; the argument is stored as given, not copied.
        this.bundleIds = bundleIds;
    }

    @Override
    public String toString() {
        return title + " " + levels.size() + " levels";
    }

    /**
     * Equality and hash use only the title, so episodes with equal titles but different ids are
     * equal; change both together.
     */
    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        boolean eq = false;
        if (o != null && o instanceof Episode) {
            Episode other = (Episode) o;
            eq = TextUtils.equals(title, other.getTitle());
        }

        return eq;
    }

    /**
     * @return URL to open graph and shared with others
     */
    public String getSharingUrl() {
        ClientEnvironment env = ClientEnvironment.currentEnvironment();
        // Only an id with exactly one dot yields a part, e.g. "pack.abc" gives "abc", reversed to
        // "cba", so the URL ends in /a/unlock/cba. Any other id gives an empty part.
        String[] arr = getEpisodeId().split("\\.");
        String epId = "";
        if (arr.length == 2) {
            epId = arr[1];
        }
        epId = new StringBuilder(epId).reverse().toString();
        return env.relativeUrl("/a/unlock/" + epId);
    }

    public String getThumbUrl() {
        return Constants.BASE_URL + episodeId + "/thumb512.jpg";
    }

    /**
     * Internally used unique ID, not meant for public view.
     *
     * @return non-empty string
     */
    public String getEpisodeId() {
        return episodeId;
    }

    /**
     * @return zero based n-th index of episode
     */
    public int getEpisodeIndex() {
        return episodeIndex;
    }

    /**
     * @return user visible title
     */
    public String getTitle() {
        return title;
    }

    /**
     * All levels, in order or progression, episode
     *
     * @return a non-null, zero or more items, list, where first item is level 1
     * and last item the finish
     */
    public List<Level> getLevels() {
        // Returns the live list, so changes made through it alter this episode.
        return levels;
    }

    /**
     * Add a level to the Episode
     *
     * @param level a non-null level
     */
    public void addLevel(final Level level) {
        levels.add(level);
    }

    /**
     * Is level the last level of episode?
     *
     * @param level a level to test, e.g. 2
     * @return true when level is last level, e.g. if episode has 3 levels
     */
    public boolean isLastLevel(final Level level) {
        // Compares with the level's own index, not its list position; with 3 levels, index 2 is
        // last.
        return (levels.size() - 1) == level.getLevelIndex();
    }


    private String getRatioString(Context context) {
        // aspect ratio calculated from the device screen
        final Point screenBounds = EnvironmentUtil.getScreenSize(context);
        final int ratio = EnvironmentUtil.aspectRatio(screenBounds.x, screenBounds.y);

        return Constants.aspectRatioString(ratio);
    }

    /**
     * Load single level, by zero based index
     *
     * @param levelIndex zero based level index
     * @return a non-null level
     */
    public Level getLevelAt(int levelIndex) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size-1.
        return levels.get(levelIndex);
    }

    /**
     * To be used with Open Graph
     *
     * @return non-null URL as string pointing to this puzzle and to be used by users
     */
    public String getUrlForOpenGraphKey() {

        return "http://app.example/a/key/"+ this.episodeId;
    }

    /// what bundles does this episode contain?
    public Set<String> getBundleIds() {
        return bundleIds;
    }
}
