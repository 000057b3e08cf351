/*
 * Shows a login confirmation prompt with OK, cancel and close controls, and colours the opening
 * part of its message. OK posts a TaskCode(300, 3001) event on the default EventBus and then
 * finishes the host activity. Cancel and close only finish it, so subscribers hear nothing on
 * those paths. The views are looked up in initViews from onViewCreated, before any click can
 * arrive.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录确认
 */
public class LoginConfirmFragment extends Fragment implements View.OnClickListener {

    private TextView contentText;
    private TextView cancelButton;
    private TextView okButton;
    private ImageView closeButton;

    private void initViews(View view) {
        contentText = view.findViewById(R.id.content);
        cancelButton = view.findViewById(R.id.cancel);
        okButton = view.findViewById(R.id.ok);
        closeButton = view.findViewById(R.id.close);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The coloured prefix depends on where the first full-width comma falls in the localized
        // string, so changing the translation changes which words are highlighted.
        String contentString = getString(R.string.confirm_login_content);
        SpannableString spannableString = new SpannableString(contentString);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF34A2E0"));

        // indexOf returns -1 when the comma is absent, so colorEnd becomes 0 and the span covers
        // nothing; for "ab，cd" colorEnd is 3 and "ab，" is coloured.
        int colorEnd = contentString.indexOf("，") + 1;
        spannableString.setSpan(colorSpan, 0, colorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan, 0, colorEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        contentText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                confirmLogin();
                break;

            // Cancel and close share one branch; both leave without posting any event.
            case R.id.cancel:
            case R.id.close:
                getActivity().finish();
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
        return inflater.inflate(R.layout.fragment_login_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    private void confirmLogin() {
        // The event is posted before finish. The 300/3001 pair is what subscribers match on, so
        // changing it silently disconnects them.
        EventBus.getDefault().post(new TaskCode(300, 3001, null));
        getActivity().finish();
    }

}
