/*
 * Once the media player is prepared, dismisses the progress dialog and starts the video view, so
 * playback begins only after preparation completes.
 */
package app.ui.callbacks;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.pelmezo.android.fullcloud.VideoPlayerActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final ProgressDialog dialog;
    private final VideoView view;

    public VideoPreparedListener(VideoPlayerActivity activity, ProgressDialog dialog, VideoView view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        dialog.dismiss();
        view.start();
    }
}
