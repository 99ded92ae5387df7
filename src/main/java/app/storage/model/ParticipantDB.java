/*
 * Realm row for a thread participant, keyed by email and read back into Contact by toParticipant.
 * ThreadDB.fromThread creates these rows, and MessageDB reads them only for rows without recipient
 * strings.
 */
package app.storage.model;

import app.mail.model.Contact;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.tags.s_2;

/**
 * Used as a thread participants
 */
public class ParticipantDB extends RealmObject implements s_2 {

    @PrimaryKey
    public String email;
    public String name;
    public int avatarId;

    /**
     * Creates {@link Contact} from {@link ParticipantDB}
     */
    public static Contact toParticipant(final ParticipantDB participantDB) {
        // The Contact arguments are c() name, b() email and e() avatar id, in that order.
        return new Contact(participantDB.c(), participantDB.b(), participantDB.e());
    }

    @Override
    public void a(final int avatarId) {
        this.avatarId = avatarId;
    }

    @Override
    public String b() {
        return email;
    }

    @Override
    public void b(final String name) {
        this.name = name;
    }

    @Override
    public String c() {
        return name;
    }

    @Override
    public int e() {
        return avatarId;
    }
}
