/*
 * Shows feedback when looking up an account's provider fails, first trying to parse the HTTP error
 * body as a GeneralError.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.widget.Toast;

import modules.platform.analytics.common.ChannelUtils;
import app.account.callbacks.Analytics;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;

import rx.functions.Action1;

public class ProviderErrorHandler implements Action1 {
    private final MainActivity activity;
    private final String accountType;

    public ProviderErrorHandler(MainActivity activity, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
    }

    @Override
    public void call(Object o) {
        Throwable e = (Throwable) o;
        e.getMessage();

        int status = ChannelUtils.getHttpErrorCode(e);

        GeneralError generalError = (GeneralError) ChannelUtils.parseHttpErrorBody(e, GeneralError.class);

        // Without a parsed body, an error log entry is written. Gateway statuses 502 to 504 then
        // show a retry toast, and any other status shows the exception's localized message.
        if (generalError == null) {
            Analytics.logErrorLog(5, "cannot handle error when getting provider!");

            switch (status) {
                case 504:
                case 503:
                case 502:
                    Toast.makeText(activity, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            int code = generalError.getStatusCode();

            // Example: a 404 with code 40401 opens the custom error dialog. Any other parsed error
            // shows its message as a toast, and an empty message shows nothing.
            if (status == 404 && code == 40401) {
                MainActivity.showCustomErrorDialog(activity, accountType, null);
            } else if (!TextUtils.isEmpty(generalError.getMessage())) {
                Toast.makeText(activity, generalError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
