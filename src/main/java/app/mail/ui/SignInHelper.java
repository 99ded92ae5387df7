/*
 * Drives account sign-in: a Google sign-in flow that ends in a backend login call, plus helpers
 * for other providers and for errors. Call configure before getSignInIntent, since configure
 * builds the Google client. The caller starts the returned intent and passes the result data to
 * handleSignInResult. That method rejects addresses already registered in the session and
 * otherwise sends the email and server auth code to the login service, returning an Observable.
 * getAuthUrl returns web login pages for some providers, and parseAutoConfigError turns a failed
 * request's body into an error object.
 */
package app.mail.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonSyntaxException;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.params.LoginParams;
import com.pelmezo.android.fullcloud.network.retrofit.response.AutoConfigError;
import com.pelmezo.android.fullcloud.network.retrofit.response.LoginResponse;

import androidx.fragment.app.FragmentActivity;

import app.mail.model.UserProfile2;

import app.sync.request.ApiException2;

import java.util.List;

import rx.Observable;

public class SignInHelper {
    public Context context;

    public final Scope emailScope;
    public final Scope profileScope;
    public final Scope gmailScope;
    public final Scope contactsScope;
    public final Scope calendarScope;

    public GoogleSignInClient signInClient;

    /**
     * Static, so these pending values are shared by every instance and outlive any single helper.
     */
    public static String pendingEmail;
    public static String pendingToken;
    public static String pendingProvider;
    public static String pendingClientId;
    public static String pendingRedirectUri;

    public static class DuplicateAccountException extends Exception {}

    /**
     * The scopes cover email, profile, full Gmail, contacts and calendar access; configure
     * requests all of them together.
     */
    public SignInHelper(Context context) {
        this.context = context;
        this.emailScope = new Scope("https://www.googleapis.com/auth/userinfo.email");
        this.profileScope = new Scope("https://www.googleapis.com/auth/userinfo.profile");
        this.gmailScope = new Scope("https://mail.google.com/");
        this.contactsScope = new Scope("https://www.google.com/m8/feeds");
        this.calendarScope = new Scope("https://www.googleapis.com/auth/calendar");
    }

    /**
     * Compares with each registered user's account address using exact, case-sensitive matching; a
     * null or empty user list means the address is not registered.
     */
    public static boolean isRegistered(String email) {
        List<UserProfile2> localUserList = Session.getInstance().getRegisteredUserList();
        if (localUserList != null && !localUserList.isEmpty()) {
            for (UserProfile2 p : localUserList) {
                if (TextUtils.equals(p.mAccount.mEmailAddress, email)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void configure(FragmentActivity activity) {
        // Requests a server auth code for the backend client id; the true flag forces a code that
        // can be exchanged for a refresh token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(emailScope, gmailScope, calendarScope, contactsScope, profileScope)
                .requestEmail()
                .requestServerAuthCode(context.getString(R.string.server_client_id), true)
                .build();
        // The client is built only once, so later calls with another activity or changed options
        // keep the first client.
        if (signInClient == null) {
            signInClient = GoogleSignIn.getClient(activity, gso);
        }
    }

    public Observable<LoginResponse> handleSignInResult(Intent data) {
        // A null task becomes an Observable error instead of an exception, so callers handle every
        // failure in onError.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task == null) {
            return Observable.error(new Throwable("Google Service error"));
        }
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch maps
            // it to an error that carries its message.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (isRegistered(account.getEmail())) {
                return Observable.error(new DuplicateAccountException());
            } else {
                String email = account.getEmail();
                String code = account.getServerAuthCode();
                MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
                // The backend login uses the Google address with gmail as the provider, plus the
                // one-time server auth code.
                LoginParams params = new LoginParams(email, "gmail", "gmail");
                params.setCode(code);
                return manager.service.login(params);
            }
        } catch (ApiException e) {
            e.printStackTrace();
            e.getLocalizedMessage();
            return Observable.error(new Throwable(e.getLocalizedMessage()));
        }
    }

    public Intent getSignInIntent(Context context) {
        // Signing out a previously signed-in account keeps the next sign-in from being tied to the
        // last account.
        if (signInClient != null && GoogleSignIn.getLastSignedInAccount(context) != null) {
            signInClient.signOut();
        }
        // signInClient must have been set by configure, or this line throws.
        Intent signInIntent = signInClient.getSignInIntent();
        // Returns null when no activity on the device can handle the intent.
        if (signInIntent.resolveActivity(context.getPackageManager()) != null) {
            return signInIntent;
        }
        return null;
    }

    public static String getAuthUrl(String provider) {
        String result = null;
        // Only qq, 163 and 126 get a URL; a null, empty or other provider yields null.
        if (!TextUtils.isEmpty(provider)) {
            if (TextUtils.equals(provider, "qq")) {
                return "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=522005705&daid=4&s_url=https://mail.qq.com/cgi-bin/login?vt=passport%26vm=wpt%26ft=loginpage%26target=&style=25";
            } else if (TextUtils.equals(provider, "163")) {
                return NeteaseAuthCodeExtractionActivity.buildLoginUrl(1);
            } else if (TextUtils.equals(provider, "126")) {
                return NeteaseAuthCodeExtractionActivity.buildLoginUrl(2);
            }
        }
        return result;
    }

    public AutoConfigError parseAutoConfigError(Exception e) {
        // Only ApiException2 carries a response body here; any other exception gives null.
        if (e instanceof ApiException2) {
            ApiException2 apiException = (ApiException2)e;
            int errorCode = apiException.statusCode;
            String errorMessage = apiException.responseBody;
            try {
                // The body is parsed as JSON into AutoConfigError; a JsonSyntaxException during
                // parsing gives null instead of propagating.
                return (AutoConfigError) Util.stringToObject( errorMessage, AutoConfigError.class);
            } catch (JsonSyntaxException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

}
