package com.pelmezo.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows tutorial photos in order after signing in
 */
public class TutorialFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionId;

    private ImageView mImageView;
    private TextView mTitle;
    private TextView mDetail;
    private TextView mSkip;

    /**
     * Create a new instance of a tutorial fragment
     * @param sectionNumber which tutorial to show
     * @return the new fragment
     */
    public static TutorialFragment newInstance(int sectionNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public TutorialFragment() { }

    /**
     * When creating the view, set up how the tutorial slides are shown
     * @param inflater Layout inflater
     * @param container The viewgroup container
     * @param savedInstanceState A saved instance of the app
     * @return The inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_tutorial_slide, container, false);

        mImageView = (ImageView)rootView.findViewById(R.id.slide_photo);
        mTitle = (TextView)rootView.findViewById(R.id.slides_title);
        mDetail = (TextView)rootView.findViewById(R.id.slides_detail);
        // Skip asks the host to end the tutorial, so the host must be a WelcomeActivity.
        mSkip = (TextView)rootView.findViewById(R.id.skip);
        mSkip.setOnClickListener(new View.OnClickListener() {

            /** When somebody skips the tutorial, end the activity & go to the app
             *
             * @param v View of the skip button
             */
            @Override
            public void onClick(View v) {
                ((WelcomeActivity)getActivity()).goEnd();
            }
        });

        // Section numbers 0 to 2 pick a slide; any other number leaves the image and texts as the
        // layout defines them.
        mSectionId = getArguments().getInt(ARG_SECTION_NUMBER);
        switch (mSectionId) {
            case 0:
                mImageView.setImageResource(R.drawable.t1);
                mTitle.setText(R.string.tutorial_page_1_title);
                mDetail.setText(R.string.tutorial_page_1_detail);
                break;
            case 1:
                mImageView.setImageResource(R.drawable.t2);
                mTitle.setText(R.string.tutorial_page_2_title);
                mDetail.setText(R.string.tutorial_page_2_detail);
                break;
            case 2:
                mImageView.setImageResource(R.drawable.t3);
                mTitle.setText(R.string.tutorial_page_3_title);
                mDetail.setText(R.string.tutorial_page_3_detail);
                break;
        }

        return rootView;
    }
}
