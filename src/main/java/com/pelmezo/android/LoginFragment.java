/*
 * Builds the sign-in screen: a preview view that opens VideoPlayerActivity, a note filled from a
 * string resource, and a button that hands sign-in to the hosting activity.
 */
package com.pelmezo.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class LoginFragment extends Fragment {

    private Button mAuth;

    public LoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login_layout, container, false);

        rootView.findViewById(R.id.mailtime_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VideoPlayerActivity.class));
            }
        });

        TextView tvNote = (TextView) rootView.findViewById(R.id.login_note);
        tvNote.setText(getText(R.string.short_terms));

        mAuth = (Button) rootView.findViewById(R.id.auth);
        // The host activity is cast to WelcomeActivity on each click, so this fragment can only be
        // shown inside a WelcomeActivity, or the cast throws.
        mAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WelcomeActivity)getActivity()).signIn();
            }
        });

        return rootView;
    }
}
