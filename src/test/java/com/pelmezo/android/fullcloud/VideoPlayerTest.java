/*
 * Builds the video screen once per locale and reads the URI its VideoView was given, so each
 * assertion pairs a resource qualifier with the address the screen picks for that language.
 */
package com.pelmezo.android.fullcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.pelmezo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video screen plays the product video for the device's language. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * setQualifiers has to come before buildActivity, because the activity resolves its resources
     * under the configuration current when it is created. The returned string is the URI the
     * VideoView shadow recorded.
     */
    static String playedFor(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        VideoView video = player.findViewById(R.id.VideoView);
        return shadowOf(video).getVideoURIString();
    }

    @Test
    public void theVideoScreenPlaysTheAddressForTheDevicesLanguage() {
        // Each call builds a new activity, so every pair reflects only the qualifiers set for it.
        assertEquals("https://videos-us.example/tutorial/en.mp4", playedFor("en-rUS"));
        assertEquals("https://videos-asia.example/tutorial/ja.mp4", playedFor("ja"));
        assertEquals("https://videos-cn.example/tutorial/chs.mp4", playedFor("zh-rCN"));
        assertEquals("https://videos-asia.example/tutorial/cht.mp4", playedFor("zh-rTW"));
    }
}
