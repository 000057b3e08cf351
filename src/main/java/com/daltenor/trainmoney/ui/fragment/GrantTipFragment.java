/*
 * Explains why permissions are needed and, when OK is pressed, asks at runtime through
 * AndPermission for phone state and external storage read and write access. Whatever the user
 * answers, finishWithResult posts the same TaskCode on EventBus and closes the host activity, so
 * the flow carries on either way.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GrantTipFragment extends Fragment implements View.OnClickListener {

    private TextView contentView;

    private TextView okButton;

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content);
        okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // The highlight runs from index 3 through the first full-width comma "，" in the tip text.
        // The resource must contain that comma at index 2 or later: without it, indexOf gives -1,
        // the end becomes 0, and setSpan throws because the end lies before the start. Example: a
        // comma at index 10 gives the range 3 to 11.
        String tips = getString(R.string.grant_tip_content);
        SpannableString spannable = new SpannableString(tips);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FF34A2E0"));
        spannable.setSpan(highlightSpan, 3, tips.indexOf("，") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(highlightSpan, 3, tips.indexOf("，") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        contentView.setText(spannable);
    }

    private void requestPermissions() {
        AndPermission.with(getActivity())
                .runtime()
                .permission("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        finishWithResult();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    // Denial takes the same path as a grant, so receivers of the posted TaskCode
                    // cannot tell the two apart from it.
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        finishWithResult();
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                requestPermissions();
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
        return inflater.inflate(R.layout.fragment_grant_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    private void finishWithResult() {
        // Needs the fragment to be attached, since the host activity is finished right after
        // posting.
        EventBus.getDefault().post(new TaskCode(100, 1003, null));
        getActivity().finish();
    }

}
