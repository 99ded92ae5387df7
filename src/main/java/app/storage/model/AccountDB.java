/*
 * Realm row holding an account's email address and display name, read and written through the f_2
 * accessors. a() and a(String) read and write the display name. b() reads the email and e(String)
 * writes it.
 */
package app.storage.model;

import io.realm.RealmObject;

import k.b.f_2;

public class AccountDB extends RealmObject implements f_2 {

    public String emailAddress;
    public String displayName;


    @Override
    public String a() {
        return displayName;
    }

    @Override
    public void a(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String b() {
        return emailAddress;
    }

    @Override
    public void e(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
