/*
 * Serializable description of one puzzle level: title, description, position within its episode,
 * global index, and the names from which local files and remote URLs are built. Identity rests on
 * the title alone. equals compares titles with TextUtils.equals and hashCode hashes the title, so
 * two levels with the same title count as equal in sets and maps. The URL and file-name getters
 * build their strings from episodeId and levelIndex on each call.
 */
package com.torvolia.app.episodes;

import android.text.TextUtils;

import com.torvolia.app.util.FileUtil;
import com.torvolia.app.webservices.ClientEnvironment;

import java.io.File;
import java.io.Serializable;

public class Level implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imagePath;
    private String thumbPath;
    private String description;
    private String title;
    private int levelIndex;
    private String imageName;
    private int globalIndex;
    private String episodeId;
    private int episodeIndex;

    public Level(String imagePath, String thumbPath, String title, String description, int levelIndex, String imageName, int globalIndex, String episodeId, int episodeIndex) {
        this.imagePath = imagePath;
        this.thumbPath = thumbPath;
        this.description = description;
        this.title = title;
        this.levelIndex = levelIndex;
        this.imageName = imageName;
        this.globalIndex = globalIndex;
        this.episodeId = episodeId;
        this.episodeIndex = episodeIndex;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object != null && object instanceof Level) {
            final Level level = (Level) object;
            equals = TextUtils.equals(title, level.getTitle());
        }

        return equals;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Creates the "puzzles" directory under the application directory on each call and ignores
     * whether mkdirs succeeds. It returns a File for imageName, such as
     * "puzzles/image-e7-3-v2.jpg", without creating that file.
     */
    public File getPuzzleFile() {
        File puzzlesDir = new File(FileUtil.applicationDir(), "puzzles");
        puzzlesDir.mkdirs();
        return new File(puzzlesDir, this.imageName);
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    /**
     * For episode "e7" and level 3, the path ends in "/e7/thumb512-3.jpg". This remote thumbnail
     * ignores the local thumbPath.
     */
    public String getThumbUrl() {
        return "http://images.example/" + episodeId + "/thumb512-" + levelIndex + ".jpg";

    }

    public String getUrl() {
        return "http://images.example/" + episodeId + "/" + getFileName();
    }

    /**
     * Level 3 gives "image-3-169.jpg". Unlike imageName, this name carries no image version.
     */
    public String getFileName() {
        return "image-" + levelIndex + "-169.jpg";
    }

    public String getSharingUrl() {
        final ClientEnvironment environment = ClientEnvironment.currentEnvironment();
        // Passes "/a/open/e7-3" to the current environment's relativeUrl for episode "e7", level
        // 3.
        return environment.relativeUrl("/a/open/" + episodeId + "-" + levelIndex);
    }

    /**
     * Episode "e7", level 3 gives "e7-3", the same token the sharing path ends with.
     */
    public String getEplev() {
        return episodeId + "-" + levelIndex;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public int getEpisodeIndex() {
        return episodeIndex;
    }

}
