/*
 * Moves a tutorial view in from the left with a spring on translationX, starting at −500 dp and
 * resting at −8 dp, while fading a second view. The stiffness of 200 and damping ratio of 0.75
 * match the slide-in animation.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Util;

public class SlideOutRunnable implements Runnable {
   private final TutorialActivity.TutorialPagerAdapter owner;
   private final View secondaryView;
   private final View view;

   public SlideOutRunnable(TutorialActivity.TutorialPagerAdapter tutorialPager, View view, View secondaryView) {
      this.owner = tutorialPager;
      this.view = view;
      this.secondaryView = secondaryView;
   }

   public void run() {
      SpringAnimation animator = new SpringAnimation(this.view, DynamicAnimation.TRANSLATION_X);
      animator.setStartValue(Util.convertDpToPixel(-500.0F, this.owner.activity));
      animator.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
         public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            SlideOutRunnable.this.view.setTranslationX(value);
            // The formula is alpha = value × 0.2 / −500 + 0.8. A value of −500 gives 1.0, −250
            // gives 0.9, and 0 gives 0.8.
            float alpha = value * 0.19999999F / -500.0F + 0.8F;
            // Alpha only ever decreases, so the secondary view fades and never brightens again
            // while the spring overshoots.
            if(alpha < SlideOutRunnable.this.secondaryView.getAlpha()) {
               SlideOutRunnable.this.secondaryView.setAlpha(alpha);
            }

         }
      });
      this.view.setVisibility(View.VISIBLE);
      // getSpring is used only after animateToFinalPosition has created the spring.
      animator.animateToFinalPosition(Util.convertDpToPixel(-8.0F, this.owner.activity));
      animator.getSpring().setStiffness(200.0F);
      animator.getSpring().setDampingRatio(0.75F);
   }
}
