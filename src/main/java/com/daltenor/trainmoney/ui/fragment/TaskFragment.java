/*
 * Hosts a web page inside a pull-to-refresh layout, loading the url given in the fragment
 * arguments. onCreate reads the url, onViewCreated binds the refresh layout and loading view and
 * attempts lazy setup, and that setup builds the web view through the base class before wiring
 * pull-to-refresh. Every time the fragment becomes visible, the page's onPageResume function is
 * called.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.daltenor.trainmoney.R;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class TaskFragment extends BaseUrlFragment {

    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, url keeps the value the base class holds.
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        onLazyLoad();
    }

    private void bindViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        loadingView = (LottieAnimationView) view.findViewById(R.id.lottie_loading);
    }

    @Override
    public void setUserVisible(boolean isvisible) {
        super.setUserVisible(isvisible);
        if (isvisible) {
            setFullscreen(false);
            onLazyLoad();
            if (agentWeb != null) {
                // Called on every switch to visible once agentWeb exists, not only on first load.
                agentWeb.getJsAccessEntrace().quickCallJs("onPageResume");
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        if (shouldLazyLoad()) {
            // initRefresh uses agentWeb and bridgeWebView, so it runs after initAgentWeb.
            initAgentWeb();
            initRefresh();
        }
    }

    private void initRefresh() {
        MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeResources(R.color.color_blue);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (agentWeb != null) {
                    // Reloads the page and closes the spinner after 1 s, whether or not loading
                    // has finished.
                    agentWeb.getUrlLoader().reload();
                }
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });

        bridgeWebView.setOnScrollListener(new BridgeWebView.b() {
            @Override
            public void a(int status) {
                // Pull-to-refresh is enabled only while the listener reports status 0; any other
                // status disables it.
                if (status == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

}
