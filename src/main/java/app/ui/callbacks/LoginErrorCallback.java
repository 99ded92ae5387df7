/*
 * Handles the outcome of a reauthorization login on the main activity. A success result whose
 * second value reads "Authorization success" shows a toast; any other result is tracked as a
 * failure and opens the custom error dialog for custom accounts, or the password dialog otherwise.
 * Errors are first mapped from the server's error code for the "eas", "_autoconfig" and "custom"
 * account types, then from the HTTP status.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.widget.Toast;

import modules.platform.analytics.common.ChannelUtils;
import app.mail.model.StringPair;
import app.sync.request.Callback;
import app.account.callbacks.Analytics;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;

public class LoginErrorCallback implements Callback {
    private final MainActivity activity;
    private final String accountType;
    private final String email;
    private final String provider;

    public LoginErrorCallback(MainActivity activity, String accountType, String email, String provider) {
        this.activity = activity;
        this.accountType = accountType;
        this.email = email;
        this.provider = provider;
    }

    @Override
    public void onSuccess(Object result) {
        StringPair translatedResult = (StringPair) result;

        // TextUtils.equals is null-safe, so a missing second value counts as a failure rather than
        // throwing.
        if (TextUtils.equals("Authorization success", translatedResult.second)) {
            MainActivity.showReauthorizationSuccessToast(activity);
        } else {
            Analytics.trackLoginFailure(activity, accountType, true, "Authorization Failed", 1);

            if ("custom".equals(accountType)) {
                MainActivity.showCustomErrorDialog(activity, email, null);
            } else {
                MainActivity.showPasswordRequestDialog(activity, email, provider, accountType, translatedResult.second);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        int status = ChannelUtils.getHttpErrorCode(e);

        boolean handled = false;

        // The empty check also guards the string switch, which would throw on a null account type.
        if (!TextUtils.isEmpty(accountType)) {
            switch (accountType) {
                case "eas":
                case "_autoconfig":
                case "custom":
                    GeneralError error = activity.gmailAuthHelper.parseAutoConfigError(e);
                    // The code stays -1 when no error body can be parsed, so the code switch is
                    // skipped and the HTTP status decides.
                    int code = -1;
                    if (error != null) {
                        code = error.getStatusCode();
                    }

                    if (code > 0) {
                        switch (code) {
                            case 40011:
                                Analytics.logErrorLog(5, e.getMessage());
                                MainActivity.showCustomErrorDialog(activity, email, error);
                                handled = true;
                                break;
                            case 40012:
                                MainActivity.showCustomErrorDialog(activity, email, error);
                                handled = true;
                                break;
                            case 40013:
                            case 40014:
                                // Example: code 40013 shows the app password message and 40014 the
                                // follow-the-instructions message, both in the password dialog.
                                int resId = code == 40013
                                        ? R.string.dialog_message_app_password_required
                                        : R.string.dialog_message_follow_the_instruction;
                                String errorMessage = activity.getString(resId);
                                MainActivity.showPasswordRequestDialog(activity, email, provider, accountType, errorMessage);
                                handled = true;
                                break;
                            // Other positive codes stay unhandled and fall through to the status
                            // check below.
                            default:
                                handled = false;
                                break;
                        }
                    }
                    break;
                default:
                    break;

            }
        }

        // Example: an unhandled 503 shows a retry toast, while a 401 or any other non-gateway
        // status reopens the password dialog with the exception's localized message.
        if (!handled) {
            switch (status) {
                case 504:
                case 503:
                case 502:
                    Toast.makeText(activity, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    MainActivity.showPasswordRequestDialog(activity, email, provider, accountType, e.getLocalizedMessage());
            }
        }
    }
}
