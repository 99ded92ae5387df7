/*
 * Click handler that runs the activity's password tip step through a static helper. It then hides
 * nextButton with GONE after that step has started.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QqAuthSecondClickListener implements View.OnClickListener {
    public final QQAuthCodeExtractionActivity activity;

    public QqAuthSecondClickListener(QQAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        QQAuthCodeExtractionActivity.checkPasswordTip(activity);
        activity.nextButton.setVisibility(View.GONE);
    }
}
