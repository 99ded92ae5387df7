/*
 * Shows a four-page swipeable welcome flow: three tutorial slides followed by a login page.
 * WelcomePagerAdapter builds each page on demand. The activity listens for page changes itself and
 * highlights the matching one of four bubble images, so the bubble count and the adapter's page
 * count must stay equal.
 */
package com.pelmezo.android.fullcloud;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmezo.android.R;

import app.conversation.ui.LoginFragment;
import app.conversation.ui.TutorialSlideFragment;

public class WelcomeActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    public ViewPager pager;

    public PagerAdapter pagerAdapter;

    public ImageView[] bubbles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("devuser", "welcome on createdd ......");
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the title bar is not removed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        pager = (ViewPager) findViewById(R.id.pager);

        // The adapter works with the support fragment manager, which creates and caches each
        // page's fragment.
        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Sized to 4 to match getCount(), because onPageSelected indexes this array by page
        // position.
        bubbles = new ImageView[4];
        bubbles[0] = (ImageView)findViewById(R.id.bubble1);
        bubbles[1] = (ImageView)findViewById(R.id.bubble2);
        bubbles[2] = (ImageView)findViewById(R.id.bubble3);
        bubbles[3] = (ImageView)findViewById(R.id.bubble4);

        // Sets the first highlight by hand, since the page-change listener only fires on later
        // changes; the current item here is 0.
        bubbles[pager.getCurrentItem()].setImageResource(R.drawable.dot1);

        pager.addOnPageChangeListener(this);
    }

    public void onPageScrolled(int i, float v, int i1) { }

    public void onPageSelected(int i) {
        // Resets every bubble to dot2, then marks the selected one. Example: selecting page 2
        // leaves bubbles 0, 1 and 3 as dot2 and bubble 2 as dot1.
        for (int k=0; k<4; k++)
            bubbles[k].setImageResource(R.drawable.dot2);
        bubbles[i].setImageResource(R.drawable.dot1);
    }

    public void onPageScrollStateChanged(int i) { }

    public class WelcomePagerAdapter extends FragmentPagerAdapter {
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Pages 0 to 2 are the tutorial slides; the last page is the login page.
        @Override
        public Fragment getItem(int position) {
            // With a count of 4, only position 3 returns the login page.
            if (position == getCount() - 1) {
                return new LoginFragment();
            }
            Fragment fragment = new TutorialSlideFragment();
            Bundle args = new Bundle();
            // The slide receives its zero-based position, so the three slides get 0, 1 and 2.
            args.putInt("section_number", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the length of the bubbles array, or onPageSelected would index past its
            // end.
            return 4;
        }
    }
}
