/*
 * Represents a ranked player, built either directly from values or from a server JSON object. Its
 * square profile picture URL is derived from fbuid. Challenge and RankList create it from nested
 * JSON objects, and after construction it is only read.
 */
package com.torvolia.app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PuzzliUser implements Serializable {
    public static final long serialVersionUID = 1L;
    private long fbuid;
    private int xp;
    private String name;
    private boolean me;
    private String picUrl;
    private int episode;
    private int level;
    private int difficulty;

    /**
     * Always builds picUrl from fbuid, even when fbuid is 0.
     */
    public PuzzliUser(long fbuid, int xp, String name, boolean me, int episode, int level, int difficulty) {
        this.fbuid = fbuid;
        this.xp = xp;
        this.name = name;
        this.me = me;
        this.picUrl = "https://graph.facebook.com/" + fbuid + "/picture?type=square";
        this.episode = episode;
        this.level = level;
        this.difficulty = difficulty;
    }

    public PuzzliUser(JSONObject jsonObject) {
        // A null object leaves all fields at Java defaults: xp 0, and name and picUrl null. These
        // are not the -1 sentinels used for missing keys.
        if (jsonObject != null) {
            me = jsonObject.optBoolean("me", false);
            // A missing facebook_uid reads as 0, and picUrl is still built from it. ChallengeUser,
            // by contrast, leaves its picture URL null in that case.
            fbuid = jsonObject.optLong("facebook_uid");
            xp = jsonObject.optInt("xp", -1);
            name = jsonObject.optString("name", null);
            picUrl = "https://graph.facebook.com/" + fbuid + "/picture?type=square";
            episode = jsonObject.optInt("episode", -1);
            level = jsonObject.optInt("level", -1);
            difficulty = jsonObject.optInt("difficulty", -1);
        }
    }

    public long getFbuid() {
        return fbuid;
    }

    public int getXp() {
        return xp;
    }

    public String getName() {
        return name;
    }

    public boolean isMe() {
        return me;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getEpisode() {
        return episode;
    }

    public int getLevel() {
        return level;
    }

    public int getDifficulty() {
        return difficulty;
    }

    @Override
    public String toString() {
        return "PuzzliUser{" +
                "fbuid=" + fbuid +
                ", xp=" + xp +
                ", name='" + name + '\'' +
                ", me=" + me +
                ", picUrl='" + picUrl + '\'' +
                ", episode=" + episode +
                ", level=" + level +
                ", difficulty=" + difficulty +
                '}';
    }
}
