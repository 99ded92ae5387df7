package com.pelmezo.android.fullcloud;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmezo.android.R;

import f.k.a.r_2;

public class WelcomeActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    public ViewPager pager;

    public PagerAdapter pagerAdapter;

    public ImageView[] bubbles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("devuser", "welcome on createdd ......");
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, which is the latest point the
        // feature request is accepted.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The size of 4 must match WelcomePagerAdapter.getCount and the loop in onPageSelected; a
        // page index outside 0..3 would overflow this array.
        bubbles = new ImageView[4];
        bubbles[0] = (ImageView)findViewById(R.id.bubble1);
        bubbles[1] = (ImageView)findViewById(R.id.bubble2);
        bubbles[2] = (ImageView)findViewById(R.id.bubble3);
        bubbles[3] = (ImageView)findViewById(R.id.bubble4);

        // Marks the initially selected page, because onPageSelected only fires on later changes.
        bubbles[pager.getCurrentItem()].setImageResource(R.drawable.dot1);

        pager.a(this);
    }

    public void onPageScrolled(int i, float v, int i1) { }

    public void onPageSelected(int i) {
        // Clear all dots, then highlight the selected one, so exactly one dot1 is shown.
        for (int k=0; k<4; k++)
            bubbles[k].setImageResource(R.drawable.dot2);
        bubbles[i].setImageResource(R.drawable.dot1);
    }

    public void onPageScrollStateChanged(int i) { }

    public class WelcomePagerAdapter extends r_2 {
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count; it must stay equal to the length of the bubbles array.
            return 4;
        }
    }
}
