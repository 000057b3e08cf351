/*
 * Asks the user to accept the user agreement and privacy policy. The two link texts open those
 * documents through ActivityNavigator. Disagree only shows a toast and keeps the screen open.
 * Agree stores USER_POLICY_KEY = true in preferences. If AppUtils.isPopFlowDone then reports the
 * pop flow unfinished, PopActivity starts with TYPE_GRANT_TIP; otherwise the host activity
 * finishes and TaskCode(100, 1003) is posted.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.ui.activity.PopActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 政策
 */
public class PolicyFragment extends Fragment implements View.OnClickListener {

    private TextView disagreeButton;
    private TextView agreeButton;
    private TextView userAgreementText;
    private TextView userPolicyText;

    private void initViews(View view) {
        disagreeButton = view.findViewById(R.id.disagree);
        agreeButton = view.findViewById(R.id.agree);
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        userAgreementText = view.findViewById(R.id.user_agreement);
        userPolicyText = view.findViewById(R.id.user_policy);
        userAgreementText.setOnClickListener(this);
        userPolicyText.setOnClickListener(this);
    }

    /**
     * Disagreeing never finishes the screen, so agree is the only button here that moves the flow
     * on.
     */
    private void showDisagreeTip() {
        AppUtils.showToast(getActivity(), getString(R.string.policy_tip_disagree));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:
                acceptPolicy();
                break;

            case R.id.disagree:
                showDisagreeTip();
                break;

            case R.id.user_agreement:
                ActivityNavigator.openUserAgreement(getActivity());
                break;

            case R.id.user_policy:
                ActivityNavigator.openPrivacyPolicy(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_policy_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    private void acceptPolicy() {
        // The flag is written before branching, so it is saved on both paths, including the one
        // that starts PopActivity.
        PrefsHelper.putBoolean(getActivity(), AppConstants.USER_POLICY_KEY, true);
        if (!AppUtils.isPopFlowDone(getActivity())) {
            // This branch neither finishes the host activity nor posts an event; this screen stays
            // underneath PopActivity.
            Intent intent = new Intent(getActivity(), PopActivity.class);
            intent.putExtra(AppConstants.TYPE_EXTRA, PopActivity.TYPE_GRANT_TIP);
            startActivity(intent);
        } else {
            getActivity().finish();
            EventBus.getDefault().post(new TaskCode(100, 1003, null));
        }
    }

}
