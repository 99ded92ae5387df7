/*
 * Among a fixed set of view ids under one root, keeps only the requested view visible. show(id)
 * sets every listed view to GONE and then makes the requested one VISIBLE. Ids with no matching
 * view are skipped, and a null id array makes show a no-op and isShowing return false.
 */
package com.pelmezo.android.fullcloud.library;

import android.view.View;

public final class ViewStateManager {
    public final View mRootView;
    public final int[] mViewIds;

    public ViewStateManager(View rootView, int... ids) {
        this.mRootView = rootView;
        this.mViewIds = ids;
    }

    private void hide(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    private void hideAll() {
        for (int id : mViewIds) {
            hide(mRootView.findViewById(id));
        }
    }

    public boolean isShowing(int id) {
        if (mViewIds == null) {
            return false;
        }
        return mRootView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public void show(int id) {
        if (mViewIds == null) {
            return;
        }
        hideAll();
        show(mRootView.findViewById(id));
    }

    private void show(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }
}
