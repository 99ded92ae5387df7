/*
 * Computes which participants were added and which were removed between a message and the one
 * before it, and renders that as short text. The constructor copies the current list, then walks
 * the previous list, removing matches from the copy and collecting the rest. Matching goes through
 * Participant.equals, which compares emails only. With no previous list the removed list stays
 * null, which marks a first message whose participants all count as new.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsUpdateInfo {

    private List<Participant> incrementList;
    private List<Participant> decrementList;

    /**
     * previousMessage may be null; currentMessage may not.
     */
    public ParticipantsUpdateInfo(Message currentMessage, Message previousMessage) {
        this(currentMessage.getParticipants(), previousMessage != null ? previousMessage.getParticipants() : null);
    }

    public ParticipantsUpdateInfo(List<Participant> currentParticipants, List<Participant> previousParticipants) {
        importCurrentParticipants(currentParticipants);
        compareWithPreviousParticipants(previousParticipants);
    }

    private void importCurrentParticipants(List<Participant> currentParticipants) {
        incrementList = new ArrayList<>(currentParticipants);
    }

    /**
     * Example: previous [A, B] and current [B, C] leave increment [C] and decrement [A]. remove
     * drops only the first equal entry, so extra copies of an address in the current list stay in
     * the increment list.
     */
    private void compareWithPreviousParticipants(List<Participant> previousParticipants) {
        if (previousParticipants != null) {
            decrementList = new ArrayList<>();
            for (Participant previousParticipant : previousParticipants) {
                if (incrementList.contains(previousParticipant)) {
                    incrementList.remove(previousParticipant);
                } else {
                    decrementList.add(previousParticipant);
                }
            }
        } else {
            decrementList = null;
        }
    }

    /**
     * True for a first message, or whenever anything was added or removed.
     */
    public boolean shouldShow() {
        return decrementList == null || !incrementList.isEmpty() || !decrementList.isEmpty();
    }

    public List<Participant> getIncrementList() {
        return incrementList;
    }

    public List<Participant> getDecrementList() {
        return decrementList;
    }

    /**
     * With no previous list it lists all current names. Otherwise, added names follow "+  " and
     * removed names follow "-  ", on a new line when both are present. Each name is followed by ",
     * ".
     */
    public String getDisplayText() {
        StringBuilder result = new StringBuilder();
        if (decrementList == null) {
            for (Participant participant : incrementList) {
                result.append(participant.getName());
                result.append(", ");
            }
            if (result.length() > 0) result.substring(0, result.length() - 1);
        } else {
            if (!incrementList.isEmpty()) {
                result.append("+  ");
                for (Participant participant : incrementList) {
                    result.append(participant.getName());
                    result.append(", ");
                }
                result.substring(0, result.length() - 1);
            }
            if (!decrementList.isEmpty()) {
                if (!TextUtils.isEmpty(result)) result.append("\n");
                result.append("-  ");
                for (Participant participant : decrementList) {
                    result.append(participant.getName());
                    result.append(", ");
                }
                result.substring(0, result.length() - 1);
            }
        }
        return result.toString();
    }
}
