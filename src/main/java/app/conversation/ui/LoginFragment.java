/*
 * Runs the native sign-in screen: the auth button checks the typed email's format, shows a
 * progress dialog and sends a SeleneProviderRequest to learn how that account signs in. An oauth
 * or oauth2 answer starts SignInWebViewActivity for a result, and an OK result for that request
 * finishes the host activity. Other answers whose account type is not custom reveal the password
 * field and swap the button's listener to PasswordLoginListener, which continues the login with
 * this fragment. showError is the shared failure path that ProviderCallback uses, and a non-oauth
 * answer of type custom only dismisses the dialog.
 */
package app.conversation.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.callbacks.Analytics;
import app.sync.request.Callback;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.SignInWebViewActivity;
import com.pelmezo.android.fullcloud.VideoPlayerActivity;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.selene.SeleneProviderRequest;
import com.pelmezo.android.fullcloud.network.selene.SeleneProviderResponse;

/**
 * Fragment that displays login screen.
 */
public class LoginFragment extends Fragment {
    /**
     * Kept so the static helpers and ProviderCallback can anchor snackbars; it stays null until
     * onCreateView runs.
     */
    public View rootView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK
        if (resultCode != Activity.RESULT_OK) {
            // Non-OK results stop here and never reach the base class.
            return;
        }
        // 5 is the request code of the web sign-in started below.
        if (requestCode == 5) {
            getActivity().finish();
            return;
        }
        // OK results with any other request code go to the base implementation.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_native_login_layout, container, false);
        rootView = root;
        final EditText emailInput = (EditText) root.findViewById(R.id.email_input);
        final TextView loginNote = (TextView) root.findViewById(R.id.login_note);
        // The terms text is parsed as HTML, and the movement method makes its links clickable.
        loginNote.setText(Html.fromHtml(getString(R.string.short_terms)));
        loginNote.setMovementMethod(LinkMovementMethod.getInstance());
        final Button authButton = (Button) root.findViewById(R.id.auth);
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email = emailInput.getText().toString();
                // Format check only, against the platform email pattern; nothing is sent for a
                // malformed address.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    if (isAdded()) {
                        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "Send Log in request.", "", true);
                        Callback callback = new Callback() {
                            @Override
                            public void onError(Exception e) {
                                // The dialog is dismissed before the attached check, so it closes
                                // even if the fragment has gone; the snackbar shows only while
                                // attached.
                                dialog.dismiss();
                                if (isAdded()) {
                                    Util.getSnackBarWithCustomizeColor(root, R.string.network_error).show();
                                }
                            }

                            @Override
                            public void onSuccess(Object response) {
                                SeleneProviderResponse providerResponse = (SeleneProviderResponse) response;
                                dialog.dismiss();
                                final String provider = providerResponse.getProvider();
                                final String account_type = providerResponse.getAccount_type();
                                final String emailAddress = providerResponse.getEmail_address();
                                // The answer's auth field picks the path, and both oauth spellings
                                // go to the web sign-in.
                                if (TextUtils.equals(providerResponse.getAuth(), "oauth")
                                        || TextUtils.equals(providerResponse.getAuth(), "oauth2")) {
                                    String authUrl = providerResponse.getAuth_url();
                                    if (isAdded()) {
                                        startActivityForResult(SignInWebViewActivity.createIntent(getActivity(), authUrl,
                                                providerResponse.getProvider(), providerResponse.getEmail_address(), providerResponse.getClient_id(),
                                                providerResponse.getRedirect_uri()), 5);
                                    }
                                } else if (!TextUtils.equals(account_type, "custom")) {
                                    final EditText passwordField = (EditText) root.findViewById(R.id.password_input);
                                    passwordField.setVisibility(View.VISIBLE);
                                    // Replacing the listener makes the next tap send the password
                                    // instead of another lookup; the email used is the one in the
                                    // response, not the typed text.
                                    authButton.setOnClickListener(new PasswordLoginListener(LoginFragment.this, root, passwordField, emailAddress,
                                            account_type, providerResponse, provider));
                                }
                            }
                        };
                        // Look up the account's provider first.
                        SeleneProviderRequest request = new SeleneProviderRequest(email, callback);
                        request.addToQueue();
                    }
                } else {
                    if (isAdded()) {
                    Util.getSnackBarWithCustomizeColor(root, R.string.invalid_email_address).show();
                    }
                    // clearComposingText drops only the keyboard's composing state; the typed text
                    // stays for correction.
                    emailInput.clearComposingText();
                }
            }
        });
        root.findViewById(R.id.mailtime_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), VideoPlayerActivity.class));
            }
        });
        return root;
    }

    /**
     * provider2 becomes ProviderCallback's third constructor argument, which that class stores as
     * email and later passes to showError and AccountFoundCallback.
     */
    public static Callback createProviderCallback(LoginFragment loginFragment, String provider2, ProgressDialog dialog) {
        return new ProviderCallback(loginFragment, dialog, provider2);
    }

    /**
     * errorMessage reaches only the analytics event, sent when the fragment has a context; the
     * snackbar always shows the network error text, and only while attached.
     */
    public static void showError(LoginFragment loginFragment, String email, String errorMessage) {
        if (loginFragment.getContext() != null) {
            Analytics.trackLogin(loginFragment.getContext(), email, errorMessage);
        }
        if (loginFragment.isAdded()) {
            // The snackbar is anchored to the fragment's root view, like the other error paths.
            Util.getSnackBarWithCustomizeColor(loginFragment.rootView, R.string.network_error).show();
        }
    }
}
