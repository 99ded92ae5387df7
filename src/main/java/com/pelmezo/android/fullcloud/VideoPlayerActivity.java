/*
 * Plays a tutorial video full screen in landscape, streamed from an address chosen by the device
 * locale. A non-cancelable buffering dialog is shown first and is handed, with the VideoView, to
 * VideoPreparedListener, which runs once the stream is prepared. A completion listener closes the
 * activity when playback ends.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelmezo.android.R;

import app.ui.callbacks.VideoPreparedListener;

import java.util.Locale;

public class VideoPlayerActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_video_player);

        VideoView vidview = (VideoView)findViewById(R.id.VideoView);
        if (vidview != null)
        {
            final ProgressDialog pDialog;
            pDialog = new ProgressDialog(VideoPlayerActivity.this);
            pDialog.setTitle("Postlark Tutorial Streaming");
            pDialog.setMessage("Buffering...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so Back cannot dismiss it while buffering; dismissal is left to the
            // prepared listener it is passed to.
            pDialog.setCancelable(false);
            pDialog.show();

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(vidview);

            Locale locale = getResources().getConfiguration().locale;
            Uri video = null;
            // Matching uses Locale.equals, so language and country must both agree: zh_CN takes
            // the first branch, zh_TW the second, and every unmatched locale takes the last.
            if (locale.equals(Locale.SIMPLIFIED_CHINESE))
                video = Uri.parse("https://videos-cn.example/tutorial/chs.mp4");
            else if (locale.equals(Locale.TRADITIONAL_CHINESE))
                video = Uri.parse("https://videos-asia.example/tutorial/cht.mp4");
            else if (locale.equals(Locale.JAPANESE))
                video = Uri.parse("https://videos-asia.example/tutorial/ja.mp4");
            else if (locale.equals(Locale.KOREAN))
                video = Uri.parse("https://videos-asia.example/tutorial/kr.mp4");
            else
                video = Uri.parse("https://videos-us.example/tutorial/en.mp4");

            {
                vidview.setMediaController(mediaController);
                vidview.setVideoURI(video);
                vidview.requestFocus();
                // The listener gets the dialog and the view so it can act on both once preparation
                // finishes.
                vidview.setOnPreparedListener(new VideoPreparedListener(this, pDialog, vidview));
            }

            vidview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer player) {
                    // Closing on completion returns the user to the screen that launched the
                    // player.
                    finish();
                }
            });
        }

        vidview.start();
    }
}
