/*
 * On tap, opens the bind settings in the auth-code activity and then hides its next button, which
 * also gives up its layout space.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthCloseClickListener implements View.OnClickListener {
    private final QQAuthCodeExtractionActivity activity;

    public QQAuthCloseClickListener(QQAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        QQAuthCodeExtractionActivity.openBindSettings(activity);
        activity.nextButton.setVisibility(View.GONE);
    }
}
