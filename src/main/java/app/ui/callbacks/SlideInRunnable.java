package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Util;

public class SlideInRunnable implements Runnable {
   private final TutorialActivity.TutorialPager owner;
   private final View view;

   public SlideInRunnable(TutorialActivity.TutorialPager tutorialPager, View view) {
      this.owner = tutorialPager;
      this.view = view;
   }

   public void run() {
      f.j.a.d animator = new f.j.a.d(this.view, f.j.a.b.m);
      // The view starts 500 dp to the right, off screen.
      animator.b = Util.convertDpToPixel(500.0F, this.owner.activity);
      animator.c = true;
      animator.a(new f.j.a.b.j_2() {
         public void a(f.j.a.b animation, float value, float velocity) {
            SlideInRunnable.this.view.setTranslationX(value);
         }
      });
      // The view is made visible just before the animation starts so it does not flash in place.
      this.view.setVisibility(0);
      // The 7 dp argument is passed as a pixel value.
      animator.b(Util.convertDpToPixel(7.0F, this.owner.activity));
      animator.t.b(200.0F);
      animator.t.a(0.75F);
   }
}
