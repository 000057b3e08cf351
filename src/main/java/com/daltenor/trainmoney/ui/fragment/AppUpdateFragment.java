/*
 * Presents an app update prompt for a CAppUpdate that newInstance stores in the arguments under
 * "data" and onCreate reads back. Once the view exists, bindViews fills in the HTML release notes.
 * For a forced update it hides the cancel and update rows and the close icon, leaving only the
 * force button. Either update button starts an UpdateTask in the background when the network is
 * up. A normal update then closes the host activity, while a forced one keeps the prompt open.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.UpdateTask;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.ThreadUtils;

import app.bridge.HttpClient;

public class AppUpdateFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when the fragment was created without arguments; bindViews then finishes the host
     * activity instead of showing anything.
     */
    CAppUpdate update;

    private TextView contentView;

    private TextView nowUpdateButton;

    private TextView cancelButton;

    private TextView forceUpdateButton;

    private ImageView closeButton;

    private LinearLayout updateLayout;
    private LinearLayout cancelLayout;
    /**
     * The key "data" must match the one onCreate reads; passing the update through the arguments
     * lets it come back when the framework recreates the fragment.
     */
    public static AppUpdateFragment newInstance(CAppUpdate query) {
        AppUpdateFragment fragment = new AppUpdateFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Close and cancel share one branch that just ends the host activity without updating; the
        // close icon only gets this listener when the update is optional.
        switch (v.getId()) {
            case R.id.nowUpdate:
                doUpdate(false);
                break;
            case R.id.close:
            case R.id.cancelUpdate:
                getActivity().finish();
                break;
            case R.id.forceUpdate:
                doUpdate(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            update = getArguments().getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_update, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.update_content);
        forceUpdateButton = view.findViewById(R.id.forceUpdate);
        cancelButton = view.findViewById(R.id.cancelUpdate);
        nowUpdateButton = view.findViewById(R.id.nowUpdate);
        closeButton = view.findViewById(R.id.close);
        // The close icon is deliberately not registered here; bindViews wires it only in the
        // non-forced branch.
        nowUpdateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        forceUpdateButton.setOnClickListener(this);
        cancelLayout = view.findViewById(R.id.ll_cancel);
        updateLayout = view.findViewById(R.id.ll_update);
        if (update != null) {
            // The version content is parsed as HTML, so markup in the update data appears as
            // styled text rather than raw tags.
            contentView.setText(Html.fromHtml(update.getVersionContent()));
            // Forced update: with both button rows and the close icon gone, the force button is
            // the only control left on screen.
            if (update.isForce()) {
                cancelLayout.setVisibility(View.GONE);
                updateLayout.setVisibility(View.GONE);
                forceUpdateButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setOnClickListener(this);
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * isforce only decides whether the screen closes afterwards; both paths start the same
     * UpdateTask on the background executor.
     */
    private void doUpdate(boolean isforce) {
        // With no network a toast is shown and nothing starts, and the prompt stays open so the
        // user can try again.
        if (!HttpClient.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.tip_network_error));
            return;
        }
        ThreadUtils.executeInBackground(new UpdateTask(update));
        // A forced update leaves this prompt on screen while the task runs; an optional one closes
        // it right after starting.
        if (!isforce) {
            getActivity().finish();
        }
    }

}
