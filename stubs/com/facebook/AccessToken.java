// Stand-in for the Facebook SDK's AccessToken: only the members this app calls, plus the
// constructor and setter the stand-in LoginManager needs to hand out a local token.
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String token;
    private final String applicationId;
    private final Date expires;

    public AccessToken(String token, String applicationId, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.expires = new Date(expires.getTime());
    }

    /** Null until a sign-in has completed. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    /** Nothing to refresh against: the current token (if any) is left as it is. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return new Date(expires.getTime());
    }

    public String getApplicationId() {
        return applicationId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
