/*
 * Keeps three lifecycle flags (created, view created and visible to the user) so that subclasses
 * can ask shouldLazyLoad whether to load their content, which it allows once. It also reports each
 * resume and pause to the Umeng MobclickAgent as the start and end of a page, keyed by the class's
 * canonical name. Visibility is set through setUserVisibleHint or setUserVisible, and onLazyLoad
 * is an empty hook for subclasses.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    protected boolean userVisible;

    protected boolean created;

    protected boolean viewCreated;

    /**
     * Set by the first successful shouldLazyLoad call, which makes every later call return false.
     */
    protected boolean lazyLoaded;

    protected boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Both branches lay the content out under the status bar; passing true also asks for dark
     * status bar icons suited to a light background. Needs an attached activity.
     */
    protected void setFullscreen(boolean shouldFull) {
        if (shouldFull) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }


    protected void markHidden() {
        this.userVisible = false;
    }


    protected void markVisible() {
        this.userVisible = true;
    }

    // Returns true only once, when the fragment is created, visible and has its view.
    protected boolean shouldLazyLoad() {
        // Example: a visible hint that arrives before the view exists gives false here; after
        // onViewCreated the next call passes all four checks, sets lazyLoaded and returns true.
        if (lazyLoaded || !created || !userVisible || !viewCreated) {
            return false;
        }

        lazyLoaded = true;
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page end on pause pairs with page start on resume under the same name, so each resumed
        // stretch counts as one page view.
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Subclasses that override this must call super, or shouldLazyLoad never sees the view as
        // created.
        viewCreated = true;
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            markVisible();
        } else {
            markHidden();
        }
    }

    protected void onLazyLoad() {
        ;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

}
