/*
 * Countdown that reveals tutorial chat bubbles by raising the bubble adapter's item count. The
 * count goes to 2 once at most 800 ms remain, and to 3 when the timer finishes.
 */
package app.ui.callbacks;

import android.os.CountDownTimer;

import com.pelmezo.android.fullcloud.TutorialActivity;

public class TutorialCountdownTimer extends CountDownTimer {
   private final TutorialActivity.TutorialPagerAdapter.ConversationBubbleAdapter adapter;

   public TutorialCountdownTimer(TutorialActivity.TutorialPagerAdapter tutorialPager, long millisInFuture, long countDownInterval, TutorialActivity.TutorialPagerAdapter.ConversationBubbleAdapter timerAdapter) {
      super(millisInFuture, countDownInterval);
      this.adapter = timerAdapter;
   }

   public void onFinish() {
      this.adapter.itemCount = 3;
      this.adapter.notifyDataSetChanged();
   }

   public void onTick(long millisUntilFinished) {
      // The itemCount < 2 check makes the change and refresh happen on only one tick. For example,
      // with 500 ms ticks, the tick at about 500 ms left does it.
      if(millisUntilFinished <= 800L && this.adapter.itemCount < 2) {
         this.adapter.itemCount = 2;
         this.adapter.notifyDataSetChanged();
      }

   }
}
