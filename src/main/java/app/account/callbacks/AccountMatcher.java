/*
 * Links accounts to the contact profiles they belong to. For a given Account, every profile in the
 * shared set whose user email equals the account's email gets that account set on it. More than
 * one profile can match. Two null emails also count as equal under TextUtils.equals.
 */
package app.account.callbacks;

import android.text.TextUtils;

import app.mail.model.Account;
import app.mail.model.UserProfile2;

import java.util.Set;

public final class AccountMatcher implements rx.functions.Action1 {
    public final Set contacts;

    public AccountMatcher(Set contacts) {
        this.contacts = contacts;
    }

    @Override public void call(final Object oAccount) {
        Account account = (Account) oAccount;
        // The set is raw and is cast per element, so a member that is not a UserProfile2 throws
        // ClassCastException here.
        for (UserProfile2 profile : (Set<UserProfile2>) contacts) {
            if (TextUtils.equals(profile.mUser.mEmail, account.mEmailAddress)) {
                profile.mAccount = account;
            }
        }
    }
}
