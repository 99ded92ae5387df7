/*
 * Runs as a WorkManager job that takes push tokens from its input data and registers them with the
 * server. doWork saves the tokens on each registered user in the session and persists them, then
 * calls registerAccounts, which selects one user by account id, every user, or none, and hands
 * each to registerToken. registerToken sends a user registration and then unregisters or registers
 * the push token according to the user's notification setting.
 */
package com.pelmezo.android.fullcloud.push;

import C3.c_2;

import G3.a_2;

import I2.h_2;
import I2.n_2;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelmezo.android.fullcloud.datastructure.MailTimeUser;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.network.retrofit.ApiClient;

public class RegistrationWorker extends Worker {

    public RegistrationWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns failure only when input data is missing; otherwise success, even when both tokens
     * are null and nothing is sent.
     */
    @Override
    public final Result doWork() {
        Data inputData = getInputData();
        if (inputData == null) {
            return Result.failure();
        }

        String token = inputData.getString("com.pelmezo.extra.string.pushToken");
        String platform = inputData.getString("com.pelmezo.extra.string.pushPlatform");
        String otherToken = inputData.getString("com.pelmezo.extra.string.otherToken");
        String otherPlatform = inputData.getString("com.pelmezo.extra.string.otherPlatform");
        String accountId = inputData.getString("com.pelmezo.extra.string.accountId");

        // Either token alone is enough to proceed; users receive the tokens unswapped, exactly as
        // they arrived.
        if (token != null || otherToken != null) {
            if (Session.getInstance().hasRegisteredUser()) {
                for (MailTimeUser user : Session.getInstance().getRegisteredUserList()) {
                    user.setToken(token);
                    user.setPlatform(platform);
                    user.setOtherToken(otherToken);
                    user.setOtherPlatform(otherPlatform);
                }
                // Saved once after every user has been updated, not per user.
                Session.getInstance().storeUserSettings();
            }

            // When a second token is present it is registered as the primary one
            if (TextUtils.isEmpty(otherPlatform)) {
                registerAccounts(token, platform, null, null, accountId);
            } else {
                // For example token A on platform P with other token B on platform Q sends B and Q
                // as the primary pair and A and P as the other pair.
                registerAccounts(otherToken, otherPlatform, token, platform, accountId);
            }
        }

        return Result.success();
    }

    /**
     * user may be null, in which case the push token is registered without an account id or email
     * and with enable false.
     */
    public final void registerToken(MailTimeUser user, String token, String platform, String otherToken, String otherPlatform) {
        ApiClient.getInstance().registerUser(getApplicationContext(), user, platform, token)
                .l(MailTimeStore.getInstance().getUserConfigMapper())
                .p(new a_2(user, 0), new c_2(6));

        if (user != null) {
            String accountId = user.getAccountId();
            String email = user.getEmail();
            int notificationSettings = user.getNotificationSettings();
            // A setting of 0 means notifications are turned off for this account
            if (notificationSettings == 0) {
                ApiClient.getInstance().unregisterPushToken(accountId)
                        .q();
            } else {
                // Only a setting of exactly 1 enables; any other non-zero value, such as 2, still
                // registers the token but with enable false.
                boolean enable = notificationSettings == 1;
                ApiClient.getInstance().registerPushToken(
                                getApplicationContext(),
                                accountId,
                                email,
                                platform,
                                token,
                                otherPlatform,
                                otherToken,
                                enable)
                        .q();
            }
        } else {
            ApiClient.getInstance().registerPushToken(getApplicationContext(), null, null, platform, token, otherPlatform, otherToken, false)
                    .p(new h_2(6), new n_2(6));
        }
    }

    /**
     * With no registered users a single null-user registration is made; with users, a non-empty
     * accountId limits it to that user, and an id that matches no user sends nothing.
     */
    public final void registerAccounts(String token, String platform, String otherToken, String otherPlatform, String accountId) {

        if (Session.getInstance().hasRegisteredUser()) {

            if (!TextUtils.isEmpty(accountId)) {
                MailTimeUser user = Session.getInstance().getUserByAccountId(accountId);
                if (user != null) {
                    registerToken(user, token, platform, otherToken, otherPlatform);
                }
            } else {
                for (MailTimeUser user : Session.getInstance().getRegisteredUserList()) {
                    registerToken(user, token, platform, otherToken, otherPlatform);
                }
            }
        } else {
            registerToken(null, token, platform, otherToken, otherPlatform);
        }
    }
}
