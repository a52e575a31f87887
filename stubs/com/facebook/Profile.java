// Stand-in for the Facebook SDK's Profile: only the members this app calls, plus the
// constructor and setter the stand-in LoginManager needs.
package com.facebook;

public final class Profile {

    private static Profile sCurrent;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Null until a sign-in has completed. */
    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
