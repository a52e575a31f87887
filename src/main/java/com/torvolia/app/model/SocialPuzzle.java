/*
 * Describes a user-made puzzle image, either as sent by the server or as a local draft backed by
 * temporary files. Three constructors cover these cases: parsing server JSON, starting a draft
 * from an origin and two local files, and copying a server puzzle while attaching new local files.
 * getPuzzleFile and alreadyCreatedAndUploaded read the local file fields to decide whether the
 * image is still local or lives under the application directory, named by its code. Only
 * difficulty can change after construction.
 */
package com.torvolia.app.model;

import com.torvolia.app.util.FileUtil;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class SocialPuzzle implements Serializable {
    public static final long serialVersionUID = 1L;
    private int id;
    private int userId;
    private boolean ready;
    private int reports;
    private String message;
    private String origin;
    private String code;
    private int difficulty;
    private String userName;
    private String src;
    private String thumb;
    private String url;

    /**
     * Storage location fields, filled only from JSON or by copying; empty strings when absent from
     * the JSON.
     */
    private String bucketPathThumb;
    private String bucketPathSrc;
    private String bucketName;

    /**
     * Non-null only for a draft or for a copy made with files; the JSON constructor sets both to
     * null.
     */
    private File localTempFile;
    private File localThumbTempFile;

    /**
     * Missing string keys become empty strings and missing numbers become -1, so the string
     * getters never return null for a JSON-built puzzle.
     */
    public SocialPuzzle(JSONObject jsonObject) {
        id = jsonObject.optInt("id", -1);
        userId = jsonObject.optInt("user_id", -1);
        ready = jsonObject.optBoolean("ready", false);
        reports = jsonObject.optInt("reports", -1);
        message = jsonObject.optString("message", "");
        origin = jsonObject.optString("origin", "");
        code = jsonObject.optString("code", "");
        difficulty = jsonObject.optInt("difficulty", -1);
        userName = jsonObject.optString("user_name", "");
        src = jsonObject.optString("src", "");
        thumb = jsonObject.optString("thumb", "");
        url = jsonObject.optString("url", "");
        bucketPathThumb = jsonObject.optString("bucket_path_thumb", "");
        bucketPathSrc = jsonObject.optString("bucket_path_src", "");
        bucketName = jsonObject.optString("bucket_name", "");
        localTempFile = null;
        localThumbTempFile = null;
    }

    /**
     * Every other field keeps its Java default, with id 0 and strings null, so
     * alreadyCreatedAndUploaded is false.
     */
    public SocialPuzzle(String origin, File localTempFile, File localThumbTempFile) {
        this.origin = origin;
        this.localTempFile = localTempFile;
        this.localThumbTempFile = localThumbTempFile;
    }

    /**
     * Copies the server fields one by one and replaces only the two local files; passing null for
     * both gives a puzzle whose state equals the source.
     */
    public SocialPuzzle(SocialPuzzle socialPuzzle, File localTempFile, File localThumbTempFile) {
        id = socialPuzzle.id;
        userId = socialPuzzle.userId;
        ready = socialPuzzle.ready;
        reports = socialPuzzle.reports;
        message = socialPuzzle.message;
        origin = socialPuzzle.origin;
        code = socialPuzzle.code;
        difficulty = socialPuzzle.difficulty;
        userName = socialPuzzle.userName;
        src = socialPuzzle.src;
        thumb = socialPuzzle.thumb;
        url = socialPuzzle.url;
        bucketPathThumb = socialPuzzle.bucketPathThumb;
        bucketPathSrc = socialPuzzle.bucketPathSrc;
        bucketName = socialPuzzle.bucketName;
        this.localTempFile = localTempFile;
        this.localThumbTempFile = localThumbTempFile;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isReady() {
        return ready;
    }

    public int getReports() {
        return reports;
    }

    public String getMessage() {
        return message;
    }

    public String getOrigin() {
        return origin;
    }

    public String getCode() {
        return code;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageSrc() {
        return src;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Prefers the local temp file; otherwise names the file after code inside a social folder
     * under the application directory.
     */
    public File getPuzzleFile() {
        final File puzzleFile;
        if (localTempFile != null) {
            puzzleFile = localTempFile;
        } else {
            final File photosDir = new File(FileUtil.applicationDir(), "social");
            // Creates the folder on each call when needed, so the returned path can be written; an
            // existing folder is left as it is.
            photosDir.mkdirs();
            puzzleFile = new File(photosDir, code + ".jpg");
        }
        return puzzleFile;
    }

    public File getThumbFile() {
        // Null for any puzzle built from JSON.
        return localThumbTempFile;
    }

    public String getBucketPathThumb() {
        return bucketPathThumb;
    }

    public String getBucketPathSrc() {
        return bucketPathSrc;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Example: id 7 with both local files null gives true. The same id after the copy constructor
     * attached a file gives false, and a draft with id 0 gives false.
     */
    public boolean alreadyCreatedAndUploaded() {
        return id > 0 && localTempFile == null && localThumbTempFile == null;
    }

    @Override
    public String toString() {
        return "SocialPuzzle{" +
                "id=" + id +
                ", userId=" + userId +
                ", ready=" + ready +
                ", reports=" + reports +
                ", message='" + message + '\'' +
                ", origin='" + origin + '\'' +
                ", code='" + code + '\'' +
                ", difficulty=" + difficulty +
                ", bucketPathThumb='" + bucketPathThumb + '\'' +
                ", bucketPathSrc='" + bucketPathSrc + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", userName='" + userName + '\'' +
                ", src='" + src + '\'' +
                ", thumb='" + thumb + '\'' +
                ", url='" + url + '\'' +
                ", localTempFile=" + localTempFile +
                ", localThumbTempFile=" + localThumbTempFile +
                '}';
    }
}
