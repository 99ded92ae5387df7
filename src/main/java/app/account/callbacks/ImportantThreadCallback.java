/*
 * Posts each emitted MailThread to the "important" bus topic, paired with the flag given at
 * construction; the first constructor argument is not kept.
 */
package app.account.callbacks;

import app.mail.model.MailThread;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.ParticipantsMessage;

import rx.functions.Action1;

public class ImportantThreadCallback implements Action1 {
    public final boolean important;

    public ImportantThreadCallback(Action1 outer, boolean threadCreated) {
        this.important = threadCreated;
    }

    @Override
    public void call(Object thread) {
        BusHolder.postToTopic("important", new ParticipantsMessage((MailThread) thread, this.important));
    }
}
