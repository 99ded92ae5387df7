package app.ui.callbacks;

import android.os.CountDownTimer;

import com.pelmezo.android.fullcloud.TutorialActivity;

public class TutorialCountdownTimer extends CountDownTimer {
   private final TutorialActivity.TutorialPager.autoAdvanceTimer adapter;

   public TutorialCountdownTimer(TutorialActivity.TutorialPager tutorialPager, long millisInFuture, long countDownInterval, TutorialActivity.TutorialPager.autoAdvanceTimer timerAdapter) {
      super(millisInFuture, countDownInterval);
      this.adapter = timerAdapter;
   }

   public void onFinish() {
      this.adapter.state = 3;
      this.adapter.notifyDataSetChanged();
   }

   public void onTick(long millisUntilFinished) {
      // State 2 is set once, within the last 800 ms. The state < 2 guard stops repeated refreshes
      // on later ticks.
      if(millisUntilFinished <= 800L && this.adapter.state < 2) {
         this.adapter.state = 2;
         this.adapter.notifyDataSetChanged();
      }

   }
}
