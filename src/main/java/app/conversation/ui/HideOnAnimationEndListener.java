/*
 * Animation listener that reacts only to the end of an animation, then sets the contact picker's
 * control panel to GONE, which removes it from layout; start and repeat events are ignored.
 */
package app.conversation.ui;

import android.view.View;
import android.view.animation.Animation;

public class HideOnAnimationEndListener implements Animation.AnimationListener {

    public final ContactPickerFragment fragment;

    public HideOnAnimationEndListener(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.controlPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
