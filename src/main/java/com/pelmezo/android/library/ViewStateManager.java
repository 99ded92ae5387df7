/*
 * Switches among a fixed set of views under one root so that only one is visible at a time. show
 * first sets every registered view to GONE and then makes the requested one VISIBLE.
 */
package com.pelmezo.android.library;

import android.view.View;

public final class ViewStateManager {
    private final View mRootView;
    private final int[] mViewIds;

    public ViewStateManager(View rootView, int... viewIds) {
        mRootView = rootView;
        mViewIds = viewIds;
    }

    public void show(int viewId) {
        // mViewIds is null only when null is passed explicitly as the varargs array; then nothing
        // changes.
        if (mViewIds == null) return;

        hideAll();

        // The id need not be among the registered ones; ids not found under the root are skipped.
        View v = mRootView.findViewById(viewId);
        show(v);
    }

    public boolean isShowing(int viewId) {
        if (mViewIds == null) return false;

        // The result is not null-checked, so the id must exist under the root.
        View v = mRootView.findViewById(viewId);

        return v.getVisibility() == View.VISIBLE;
    }

    private void hideAll() {
        for (final int viewId : mViewIds) {
            final View v = mRootView.findViewById(viewId);
            hide(v);
        }
    }

    private void show(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    private void hide(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }
}
