package app.storage.model;

import app.tags.b0;
import app.tags.f_2;

/**
 * Stored account record holding only an email address and a display name.
 */
public class AccountDB extends b0 implements f_2 {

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
