/*
 * Slides a tutorial view in from the right. A spring animation on translationX starts 500 dp to
 * the right and settles at 7 dp, with stiffness 200 and damping ratio 0.75.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Util;

public class SlideInRunnable implements Runnable {
   private final TutorialActivity.TutorialPagerAdapter owner;
   private final View view;

   public SlideInRunnable(TutorialActivity.TutorialPagerAdapter tutorialPager, View view) {
      this.owner = tutorialPager;
      this.view = view;
   }

   public void run() {
      SpringAnimation animator = new SpringAnimation(this.view, DynamicAnimation.TRANSLATION_X);
      animator.setStartValue(Util.convertDpToPixel(500.0F, this.owner.activity));
      // Each frame also writes the spring's current value to translationX directly.
      animator.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
         public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            SlideInRunnable.this.view.setTranslationX(value);
         }
      });
      this.view.setVisibility(View.VISIBLE);
      animator.animateToFinalPosition(Util.convertDpToPixel(7.0F, this.owner.activity));
      // getSpring is read only after animateToFinalPosition, because that call creates the spring
      // this constructor leaves unset. These settings then apply to the running animation.
      animator.getSpring().setStiffness(200.0F);
      animator.getSpring().setDampingRatio(0.75F);
   }
}
