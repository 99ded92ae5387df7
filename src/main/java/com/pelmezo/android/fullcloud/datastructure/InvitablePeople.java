/*
 * Copies a participant's name, email and background id and adds four flags. The invited flag
 * overrides the Participant accessors. The accepted, newly-added and selected flags are also kept;
 * newly-added and selected start false.
 */
package com.pelmezo.android.fullcloud.datastructure;

public class InvitablePeople extends Participant {

    private boolean invited;
    private boolean accepted;

    private boolean newlyAdded;
    private boolean selected;

    public InvitablePeople(Participant participant, boolean isInvited, boolean isAccepted) {
        super(participant.getName(), participant.getEmail(), participant.getmDefaultBackgroundId());
        setInvited(isInvited);
        setAccepted(isAccepted);
    }

    /**
     * Passes false for both invited and accepted.
     */
    public InvitablePeople(Participant participant) {
        this(participant, false, false);
    }

    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public boolean isInvited() {
        return invited;
    }

    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
