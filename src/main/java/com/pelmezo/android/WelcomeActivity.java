/*
 * Runs a four-page swipeable welcome flow whose last page is a login screen, then completes an
 * authorization-code sign-in. A ViewPager is fed by an inner FragmentStatePagerAdapter, and the
 * activity listens to its page changes to keep a row of four dot images in step with the current
 * page. Sign-in starts a web view activity for a result. On success the activity exchanges the
 * code held in the Session singleton for an access token over Volley, stores the token in Session,
 * and replaces itself with MainActivity.
 */
package com.pelmezo.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelmezo.android.datastructure.RequestAuthResponse;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.network.VolleyCallback;
import com.pelmezo.android.network.VolleyRequest;

public class WelcomeActivity extends FragmentActivity  implements ViewPager.OnPageChangeListener {
    /**
     * Must match both the four dot views bound in onCreate and the adapter's page count; page 3,
     * the last, is the login page.
     */
    private static final int NUM_PAGES = 4;



    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    private ImageView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_welcome);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        dots = new ImageView[NUM_PAGES];

        dots[0] = (ImageView)findViewById(R.id.bubble1);
        dots[1] = (ImageView)findViewById(R.id.bubble2);
        dots[2] = (ImageView)findViewById(R.id.bubble3);
        dots[3] = (ImageView)findViewById(R.id.bubble4);

        // Highlights the starting page's dot; later changes are handled in onPageSelected.
        dots[mPager.getCurrentItem()].setImageResource(R.drawable.dot1);

        mPager.addOnPageChangeListener(this);

    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Jumps straight to the last page, the login fragment, by using the adapter's count rather
     * than a fixed index.
     */
    public void goEnd() {
        mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
    }

    public void signIn() {
        Intent intent = SignInWebViewActivity.createIntent(this, "https://www.nylas.com/oauth/authorize?redirect_uri=in-YOUR_CLIENT_ID://app/auth-response&response_type=code&client_id=YOUR_CLIENT_ID&scope=email");
        // Request code 5 is matched in onActivityResult to start the token exchange.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request code 5 triggers the token request; every result still
        // reaches the superclass afterwards.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                requestToken();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestToken() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Contacting Google ...");
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);

        final Session session = Session.getInstance();
        // The authorization code is read from Session before the request is sent and passed as one
        // of its parameters.
        final String code = session.getCode();
        // The dialog stays up until one of the callbacks dismisses it; because it is cancelable,
        // the user can also close it while the request continues.
        dialog.show();
        VolleyRequest.getToken(new VolleyCallback<RequestAuthResponse>() {
            @Override
            public void onSuccess(RequestAuthResponse result) {
                Session session = Session.getInstance();
                session.setAccessToken(result.getAccessToken());
                dialog.dismiss();

                Intent intent = new Intent(
                        WelcomeActivity.this,
                        MainActivity.class
                );

                startActivity(intent);
                // Finishing removes the welcome flow from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            }

            @Override
            public void onError(VolleyError volleyError) {
                // On failure the user stays on the welcome flow and can start sign-in again.
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }, "https://www.nylas.com/oauth/token", code, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                "in-YOUR_CLIENT_ID://app/auth-response", "authorization_code");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot to the inactive image before marking the selected one, so exactly one
        // dot is highlighted.
        for(int i = 0; i < NUM_PAGES; i++){
            dots[i].setImageResource(R.drawable.dot2);
        }

        dots[position].setImageResource(R.drawable.dot1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 3 is the final page and shows the login form; positions 0 to 2 get tutorial
            // pages built from their index.
            if (position == 3) {
                fragment = new LoginFragment();
            } else {
                fragment = TutorialFragment.newInstance(position);
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
