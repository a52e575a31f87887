/*
 * Value holder for one help pack offer: either a labelled count, which may be limited to
 * privileged users, or an invite-for-help entry.
 */
package com.torvolia.app.model;

public class HelpPack {
    private String label;
    private int num;
    private boolean forPrivileged;
    private boolean inviteForHelp;

    public HelpPack(String label, int num, boolean forPrivileged) {
        this.label = label;
        this.num = num;
        this.forPrivileged = forPrivileged;
    }

    /**
     * An invite pack keeps num at 0 and forPrivileged false.
     */
    public HelpPack(String label, boolean inviteForHelp) {
        this.label = label;
        this.inviteForHelp = inviteForHelp;
    }

    /**
     * Shorthand for a pack open to everyone, with forPrivileged false.
     */
    public HelpPack(String label, int num) {
        this(label, num, false);
    }

    public String getLabel() {
        return label;
    }

    public int getNum() {
        return num;
    }

    public boolean isForPrivileged() {
        return forPrivileged;
    }

    public boolean isInviteForHelp() {
        return inviteForHelp;
    }
}
