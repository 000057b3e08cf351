/*
 * Asks whether to bind a mobile number, showing a message whose tail, from the first full-width
 * comma on, is coloured. Bind starts BindMobileActivity and finishes the host activity, so leaving
 * the bind screen does not return here. Cancel only finishes the host activity. Neither path posts
 * an event.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.ui.activity.BindMobileActivity;

/**
 * 绑定手机号
 */
public class QueryBindMobileFragment extends Fragment implements View.OnClickListener {

    private TextView contentText;
    private TextView cancelButton;
    private TextView bindButton;

    private void initViews(View view) {
        contentText = view.findViewById(R.id.content);
        cancelButton = view.findViewById(R.id.cancel);
        bindButton = view.findViewById(R.id.bind);

        cancelButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        String contentString = getString(R.string.bind_mobile_tip);
        SpannableString spannableString = new SpannableString(contentString);
        // The same ARGB colour that LoginConfirmFragment uses for its highlight.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF34A2E0"));

        // Unlike the login prompt, the comma itself starts the coloured part. If the comma is
        // missing, colorStart is -1 and setSpan throws for a negative start.
        int colorStart = contentString.indexOf("，");
        // For "ab，cd", colorStart is 2 and the span covers indexes 2 to 5, "，cd". With
        // EXCLUSIVE_INCLUSIVE, text appended at the end takes the colour, while text inserted at
        // the start does not.
        spannableString.setSpan(colorSpan, colorStart, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan, colorStart, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        contentText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind:
                goBindMobile();
                break;

            case R.id.cancel:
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
        return inflater.inflate(R.layout.fragment_query_bindmobile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    private void goBindMobile() {
        // The bind screen is launched before this activity finishes, so it takes this activity's
        // place in the back stack.
        startActivity(new Intent(getActivity(), BindMobileActivity.class));
        getActivity().finish();
    }

}
