package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Util;

public class SlideOutRunnable implements Runnable {
   private final TutorialActivity.TutorialPager owner;
   private final View secondaryView;
   private final View view;

   public SlideOutRunnable(TutorialActivity.TutorialPager tutorialPager, View view, View secondaryView) {
      this.owner = tutorialPager;
      this.view = view;
      this.secondaryView = secondaryView;
   }

   public void run() {
      f.j.a.d animator = new f.j.a.d(this.view, f.j.a.b.m);
      // The view starts 500 dp to the left.
      animator.b = Util.convertDpToPixel(-500.0F, this.owner.activity);
      animator.c = true;
      animator.a(new f.j.a.b.j_2() {
         public void a(f.j.a.b animation, float value, float velocity) {
            SlideOutRunnable.this.view.setTranslationX(value);
            // Alpha goes from 0.8 at value 0 to about 1.0 at -500. For example, -250 gives 0.9.
            float alpha = value * 0.19999999F / -500.0F + 0.8F;
            // The secondary view's alpha is only ever lowered here, never raised.
            if(alpha < SlideOutRunnable.this.secondaryView.getAlpha()) {
               SlideOutRunnable.this.secondaryView.setAlpha(alpha);
            }

         }
      });
      this.view.setVisibility(0);
      animator.b(Util.convertDpToPixel(-8.0F, this.owner.activity));
      animator.t.b(200.0F);
      animator.t.a(0.75F);
   }
}
