/*
 * Parses one player's compact result entry from server JSON into a name, a place, a rounded time
 * and an optional picture URL.
 */
package com.torvolia.app.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class ChallengeUser implements Serializable {
    public static final long serialVersionUID = 1L;
    private long fbuid;
    private String userName;
    private int place;
    private double time;
    private String picUrl;
    private long userId;

    public ChallengeUser(JSONObject jsonObject) {
        // A null object leaves every field at its default, with userName and picUrl null and time
        // 0.
        if (jsonObject != null) {
            fbuid = jsonObject.optLong("facebook_uid");
            // picUrl stays null when facebook_uid is missing or 0.
            if (fbuid != 0) {
                picUrl = "https://graph.facebook.com/" + fbuid + "/picture?type=square";
            } else {
                picUrl = null;
            }
            userId = jsonObject.optInt("user_id");
            userName = jsonObject.optString("user_name");
            // Falls back to "Player-" plus userId when the name reads "null": user_id 42 gives
            // "Player-42".
            if ("null".equals(userName) || userName == null) {
                userName = "Player-" + userId;
            }
            place = jsonObject.optInt("place", 0);
            time = jsonObject.optDouble("time", 0);
            // Rounds half up to one decimal through the decimal text form: 12.35 becomes 12.4 and
            // 12.34 becomes 12.3.
            BigDecimal timeRounded = BigDecimal.valueOf(time).setScale(1, RoundingMode.HALF_UP);
            time = timeRounded.doubleValue();
        }
    }

    public long getFbuid() {
        return fbuid;
    }

    public String getUserName() {
        return userName;
    }

    public int getPlace() {
        return place;
    }

    public double getTime() {
        return time;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
