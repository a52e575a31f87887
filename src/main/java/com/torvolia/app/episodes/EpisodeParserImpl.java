/*
 * Turns a plist describing episodes and their levels into Episode and Level objects. Each of the
 * three public loaders opens a stream, from the asset manager or from a file, and hands it to
 * parseEpisodes. parseEpisodes closes the stream and returns null on a plist error. The loaders
 * also return null on an I/O error, so callers must treat null as "no data". Only the
 * four-argument loader supplies directories, which give each level local image and thumbnail
 * paths. Text is chosen by device language. Levels with a positive global index are also gathered
 * into one list sorted by that index.
 */
package com.torvolia.app.episodes;

import android.content.res.AssetManager;

import com.torvolia.app.util.plistparser.PListArray;
import com.torvolia.app.util.plistparser.PListDict;
import com.torvolia.app.util.plistparser.PListException;
import com.torvolia.app.util.plistparser.PListParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class EpisodeParserImpl implements EpisodeParser {

    /**
     * Protected, so instances can only be made from this package or from subclasses.
     */
    protected EpisodeParserImpl() {
    }


    @Override
    public EpisodesAndLevels loadEpisodes(final AssetManager am, final String plistFileName,
                                          final String imagesDirPath, final String thumbsDirPath) {
        EpisodesAndLevels episodesAndLevels = null;
        try {
            // am.open throws IOException when the asset cannot be opened, for example a missing
            // file name, and the method then returns null.
            episodesAndLevels = parseEpisodes(am.open(plistFileName), imagesDirPath, thumbsDirPath);
        } catch (IOException e) {
            // Fail silently, no episodes data available
        }
        return episodesAndLevels;
    }

    @Override
    public EpisodesAndLevels loadEpisodes(final String filePath) {
        EpisodesAndLevels episodesAndLevels = null;
        try {
            // A missing or unreadable file raises FileNotFoundException, an IOException, before
            // parsing starts. On success parseEpisodes closes the stream.
            InputStream is = new BufferedInputStream(new FileInputStream(filePath));
            episodesAndLevels = parseEpisodes(is, null, null);
        } catch (IOException e) {
            // Fail silently, no episodes data available
        }
        return episodesAndLevels;
    }

    @Override
    public EpisodesAndLevels loadEpisodes(final AssetManager am, final String plistFileName) {
        EpisodesAndLevels episodesAndLevels = null;
        try {
            // Null directories mean every level's image and thumb paths stay null.
            episodesAndLevels = parseEpisodes(am.open(plistFileName), null, null);
        } catch (IOException e) {
            // Fail silently, no episodes data available
        }
        return episodesAndLevels;
    }

    private EpisodesAndLevels parseEpisodes(final InputStream is, final String imagesDirPath, final String thumbsDirPath) {
        // The default locale's language code, such as "fr", is the suffix that getTranslatedValue
        // appends to look for localized keys.
        String lang = Locale.getDefault().getLanguage();

        List<Episode> episodes = new ArrayList<Episode>();
        List<Level> levels = new ArrayList<Level>();
        try {
            // The plist root must be an array whose entries are episode dictionaries.
            final PListArray plistEpisodes = (PListArray) PListParser.parse(is);
            for (int j = 0; j < plistEpisodes.size(); ++j) {
                final PListDict plistEpisode = plistEpisodes.getPListDict(j);
                final String episodeId = plistEpisode.getString("episode_id");

                final String episodeTitle = getTranslatedValue(lang, "title", plistEpisode);

                final PListArray plistBundleIds = plistEpisode.getPListArray("bundle_ids");
                Set<String> bundleIds = new HashSet<String>();
                for (int i = 0; i < plistBundleIds.size(); ++i) {
                    final String bundleId = plistBundleIds.getString(i);
                    bundleIds.add(bundleId);
                }

                // The episode's index is j, its position in the plist array, not anything read
                // from the dictionary.
                Episode episode = new Episode(episodeTitle, episodeId, j, bundleIds);

                final PListArray plistLevels = plistEpisode.getPListArray("levels");
                for (int i = 0; i < plistLevels.size(); ++i) {
                    final PListDict plistLevel = plistLevels.getPListDict(i);
                    String imagePath = null;
                    String thumbPath = null;

                    // Paths are built only when both directories are given, from positions rather
                    // than ids. For example, episode 2, level 3 with directories "imgs" and
                    // "thumbs" gives "imgs/image-2-3.jpg" and "thumbs/thumb-2-3.jpg".
                    if (imagesDirPath != null && thumbsDirPath != null) {
                        String levelFileName = "image-" + j + "-" + i + ".jpg";
                        String thumbFileName = "thumb-" + j + "-" + i + ".jpg";
                        imagePath = imagesDirPath + "/" + levelFileName;
                        thumbPath = thumbsDirPath + "/" + thumbFileName;
                    }

                    String levelTitle = getTranslatedValue(lang, "title", plistLevel);
                    String levelDescription = getTranslatedValue(lang, "description", plistLevel);
                    // image_version is optional and defaults to 0. For example, episode "e7",
                    // level 3, version 2 gives imageName "image-e7-3-v2.jpg", which is the file
                    // name Level.getPuzzleFile uses.
                    int imageVer = 0;
                    if (plistLevel.has("image_version")) {
                        imageVer = plistLevel.getInt("image_version");
                    }
                    String imageName = "image-" + episodeId + "-" + i + "-v" + imageVer + ".jpg";

                    // Unlike image_version, global_index is read without a has check first.
                    int globalIndex = plistLevel.getInt("global_index");

                    Level level = new Level(
                            imagePath,
                            thumbPath,
                            levelTitle,
                            levelDescription,
                            i,
                            imageName,
                            globalIndex,
                            episodeId,
                            j);
                    // Only levels with a positive global index enter the flat list, but every
                    // level is added to its episode. An episode can therefore hold levels that the
                    // flat list lacks.
                    if (level.getGlobalIndex() > 0) {
                        levels.add(level);
                    }
                    episode.addLevel(level);
                }

                episodes.add(episode);
            }
        } catch (PListException e) {
            // Any plist error discards the whole parse, including episodes already built. The
            // finally block still closes the stream.
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }

        // Sorts ascending by global index, so indexes 5, 2, 9 become 2, 5, 9. This only runs after
        // a successful parse.
        Collections.sort(levels, new Comparator<Level>() {
            @Override
            public int compare(Level lhs, Level rhs) {
                return lhs.getGlobalIndex() - rhs.getGlobalIndex();
            }
        });

        return new EpisodesAndLevels(episodes, levels);
    }

    /**
     * Lookup order with lang "fr" and key "title" is "title_fr", then "title", then "". The result
     * is never null.
     */
    private String getTranslatedValue(String lang, String key, final PListDict elem) throws PListException {
        String translatedKey = key + "_" + lang;

        if (elem.has(translatedKey)) {
            return elem.getString(translatedKey);
        } else if (elem.has(key)) {
            return elem.getString(key);
        }

        return "";
    }
}
