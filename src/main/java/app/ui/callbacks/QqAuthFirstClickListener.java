/*
 * Click handler that runs the activity's IMAP/SMTP settings check through a static helper. It then
 * hides nextButton with GONE, so the button no longer takes layout space.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QqAuthFirstClickListener implements View.OnClickListener {
    public final QQAuthCodeExtractionActivity activity;

    public QqAuthFirstClickListener(QQAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        QQAuthCodeExtractionActivity.checkImapSmtpSettings(activity);
        activity.nextButton.setVisibility(View.GONE);
    }
}
