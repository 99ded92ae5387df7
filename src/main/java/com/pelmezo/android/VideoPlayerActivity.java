package com.pelmezo.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoPlayerActivity to play the start-up video in landscape orientation
 */
public class VideoPlayerActivity extends Activity {

    /**
     * Plays the video on open
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the system throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Locks landscape before the layout is set so the video opens already rotated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = (VideoView) findViewById(R.id.VideoView);
        initVideoView(this, videoView);

        // when the video is finished, end the activity
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The activity closes itself as soon as the video ends.
                VideoPlayerActivity.this.finish();
            }
        });

        videoView.start();
    }

    /**
     * Set the contents of the video window to the path of the file to play
     * @param context The context to grab the path from
     * @param videoView The videoview to play the video in
     */
    private void initVideoView(Context context, VideoView videoView) {
        if (videoView != null) {
            // An android.resource URI with the package name and raw resource id plays the video
            // bundled in the app.
            String path = "android.resource://" + getPackageName() + "/" + R.raw.mailtime_opening;
            videoView.setVideoURI(Uri.parse(path));
            MediaController mediaController = new MediaController(context);
            // The controller anchors to the video view so its playback controls show over the
            // video.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
    }
}
