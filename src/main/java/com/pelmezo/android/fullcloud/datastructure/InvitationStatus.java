/*
 * Holds the invitation state of one contact, identified by email: whether it was invited and
 * whether it accepted, a bonus amount, and an avatar URL and display name.
 */
package com.pelmezo.android.fullcloud.datastructure;

public class InvitationStatus {

    private boolean accepted;
    private boolean invited;
    private String contactEmail;
    private String avatarUrl;
    private String displayName;
    private float bonus;

    /**
     * Only the email, invited, accepted and bonus values are set here; avatarUrl and displayName
     * stay null until their setters are called.
     */
    public InvitationStatus(String contactEmail, boolean invited, boolean accepted, float bonus) {
        setContactEmail(contactEmail);
        setInvited(invited);
        setAccepted(accepted);
        setBonus(bonus);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public float getBonus() {
        return bonus;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBonus(float bonus) {
        this.bonus = bonus;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
