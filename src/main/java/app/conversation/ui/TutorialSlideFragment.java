/*
 * Tutorial slide whose content is chosen by the "section_number" argument: 0, 1 and 2 pick one of
 * three image, title and detail sets, and any other value leaves the layout's defaults.
 * onCreateView binds the views and content, and onActivityCreated, which runs after it, resizes
 * the image. The skip link jumps the host's pager to its last page.
 */
package app.conversation.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.WelcomeActivity;
import com.pelmezo.android.fullcloud.library.Util;

import androidx.fragment.app.Fragment;

/**
 * One tutorial slide showing an image, a title and a detail text.
 */
public class TutorialSlideFragment extends Fragment {

    public ImageView slide_image;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        // The image is as wide as the screen and 60% as tall, with the fraction dropped. For
        // example, a 1080 by 1920 display gives 1080 by 1152.
        Double d = screenHeight * .6;
        screenHeight = d.intValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, screenHeight);
        // A 60 dp top margin, converted to pixels for the current display density.
        int margin = (int) Util.convertDpToPixel(60, getActivity());
        params.setMargins(0, margin, 0, 0);
        slide_image.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_slide, container, false);

        slide_image = (ImageView) rootView.findViewById(R.id.slide_photo);
        TextView title = (TextView) rootView.findViewById(R.id.slides_title);
        TextView detail = (TextView) rootView.findViewById(R.id.slides_detail);
        TextView skip = (TextView) rootView.findViewById(R.id.skip);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity activity = (WelcomeActivity) getActivity();
                // Pages are numbered from zero, so with four pages this selects item 3. The host
                // must be a WelcomeActivity.
                activity.pager.setCurrentItem(activity.pagerAdapter.getCount() - 1);
            }
        });

        // The arguments must be present, or reading the section number throws.
        Bundle bundle = getArguments();
        switch (bundle.getInt("section_number")) {
            case 0:
                slide_image.setImageResource(R.drawable.t1);
                title.setText(R.string.tutorial_page_1_title);
                detail.setText(R.string.tutorial_page_1_detail);
                break;
            case 1:
                slide_image.setImageResource(R.drawable.t2);
                title.setText(R.string.tutorial_page_2_title);
                detail.setText(R.string.tutorial_page_2_detail);
                break;
            case 2:
                slide_image.setImageResource(R.drawable.t3);
                title.setText(R.string.tutorial_page_3_title);
                detail.setText(R.string.tutorial_page_3_detail);
                break;
            default:
                break;
        }

        return rootView;
    }
}
