/*
 * Shows a device tip screen whose single OK button opens LoginActivity in its home mode and then
 * closes the activity hosting this fragment.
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
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.ui.activity.LoginActivity;

public class DeviceTipFragment extends Fragment implements View.OnClickListener {
    /**
     * Runs from onViewCreated, after the layout is inflated, so the OK button can be found and
     * wired.
     */
    private void bindViews(View view) {
        okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    private TextView okButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                goToLogin();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    /**
     * Login is started first and the host activity finished afterwards, so going back from login
     * does not return to this tip. The check skips finish when the activity is gone or already
     * closing.
     */
    private void goToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra(AppConstants.TYPE_EXTRA, LoginActivity.TYPE_HOME);
        startActivity(intent);
        if(getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
