/*
 * Adapter that builds a square, disabled cell for each tutorial logo. Each new cell holds one
 * ImageView tagged "logo", which starts fully transparent. The first view made for each position
 * is recorded in the activity's providerViews array.
 */
package app.ui.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmezo.android.fullcloud.TutorialActivity;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.setup.SquareRelativeLayout;

public class TutorialLogoAdapter extends BaseAdapter {
   private final int[] logos;
   private final TutorialActivity.TutorialPagerAdapter owner;

   public TutorialLogoAdapter(TutorialActivity.TutorialPagerAdapter tutorialPager, int[] logos) {
      this.owner = tutorialPager;
      this.logos = logos;
   }

   public int getCount() {
      // The count is fixed at 6, so logos and providerViews need at least six entries or lookups
      // throw ArrayIndexOutOfBoundsException.
      return 6;
   }

   public Object getItem(int position) {
      return Integer.valueOf(this.logos[position]);
   }

   public long getItemId(int position) {
      return 0L;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View result;
      ImageView logo;
      if(convertView == null) {
         logo = new ImageView(this.owner.activity);
         logo.setAlpha(0.0F);
         // An entry of -1 leaves the cell without an image.
         if(Integer.valueOf(this.logos[position]).intValue() != -1) {
            logo.setImageResource(this.logos[position]);
         }

         int padding = (int)Util.convertDpToPixel(12.0F, this.owner.activity);
         // Taking 12 dp as p, the logo gets p of padding on the sides and 2p on the top and
         // bottom.
         logo.setPadding(padding, padding * 2, padding, padding * 2);
         result = new SquareRelativeLayout(this.owner.activity);
         result.setEnabled(false);
         logo.setTag("logo");
         RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
         // Rule 13 is CENTER_IN_PARENT, and -1 is MATCH_PARENT for both dimensions.
         logoLayoutParams.addRule(13);
         logo.setLayoutParams(logoLayoutParams);
         ((RelativeLayout)result).addView(logo);
         // Only the first view built for a position is stored; later builds do not replace it.
         if(this.owner.activity.providerViews[position] == null) {
            this.owner.activity.providerViews[position] = logo;
         }
      } else {
         // A recycled cell is returned unchanged, and its image is not reset to the new position's
         // logo.
         result = (SquareRelativeLayout)convertView;
         logo = (ImageView)result.findViewWithTag("logo");
      }

      return result;
   }
}
