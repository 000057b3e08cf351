/*
 * Concrete web screen: the CWebParam from the arguments supplies the address, the title and
 * whether the title bar is hidden. The page is built as soon as the view exists, without waiting
 * for shouldLazyLoad. onViewCreated first runs the base setup, which finds the web container, then
 * bindViews, which sets url and title, then onLazyLoad, which builds the AgentWeb. This order is
 * required because initAgentWeb loads url at once.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.just.agentweb.AgentWeb;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CWebParam;

public class H5Fragment extends BaseUrlFragment implements View.OnClickListener {

    /**
     * Read in onCreate; bindViews relies on it, so the fragment must be created through
     * newInstance.
     */
    CWebParam webParam;

    public static H5Fragment newInstance(CWebParam query) {
        H5Fragment fragment = new H5Fragment();
        Bundle args = new Bundle();
        args.putParcelable("h5query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // back() steps back in page history; with no history left the activity closes.
                // When agentWeb is missing the click does nothing.
                if (agentWeb != null && !agentWeb.back()) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            webParam = getArguments().getParcelable("h5query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        onLazyLoad();
    }

    @Override
    protected void onLazyLoad() {
        // Marked visible so that onResume relays onPageResume to the page.
        userVisible = true;
        initAgentWeb();
        setupExtras();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
    }

    private void bindViews(View view) {
        loadingView = view.findViewById(R.id.lottie_loading);
        titleLayout = view.findViewById(R.id.rl_layout_title);
        backButton = view.findViewById(R.id.action_back);
        titleView = view.findViewById(R.id.page_title);

        // A fullscreen value of "1" hides the whole title bar and leaves the back button unwired;
        // any other value, null included, shows the title and wires back.
        if ("1".equals(webParam.getFullscreen())) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(webParam.getTitle());
            backButton.setOnClickListener(this);
        }
        url = webParam.getUrl();
        // Taking the param's title means titles from the page fill the bar only when the param
        // title is empty.
        title = webParam.getTitle();
    }

    private void setupExtras() {

    }
}
