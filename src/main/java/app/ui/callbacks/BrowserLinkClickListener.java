/*
 * Dialog button handler that opens the stored URL in whichever app accepts a view intent, then
 * closes the activity. The activity finishes whether or not any app accepted the intent.
 */
package app.ui.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;

public class BrowserLinkClickListener implements DialogInterface.OnClickListener {
  public final MainActivity activity;
  public final String url;

  public BrowserLinkClickListener(MainActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override public void onClick(DialogInterface p1, int p2) {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    try {
      activity.startActivity(i);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, R.string.browser_not_found,
          Toast.LENGTH_SHORT).show();
    }
    activity.finish();
  }
}
