/*
 * Immutable user record holding an id, an email and a name, of which only the name has a getter.
 */
package com.pelmezo.android.datastructure;

public class User {
    private final String mId;
    private final String mEmail;
    private final String mName;

    public User(String id, String email, String name) {
        this.mId = id;
        this.mEmail = email;
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
