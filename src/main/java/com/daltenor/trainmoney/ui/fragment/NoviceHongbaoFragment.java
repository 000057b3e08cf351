/*
 * Shows a first screen with a spinning image, a close button and a takeMoney button. takeMoney
 * swaps a NoviceFragment into the host's fl_container, which then makes the reward report. Close
 * finishes the host activity and posts TaskCode(100, 1004), the same event NoviceFragment sends
 * from its close and start buttons. The animator is built in initViews and cancelled in
 * onDestroyView, which also runs when the replace transaction removes this view.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.task.TaskCode;

import org.greenrobot.eventbus.EventBus;

/**
 * 新手红包
 */
public class NoviceHongbaoFragment extends Fragment implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView takeMoneyButton;
    private ImageView animView;
    private ObjectAnimator rotateAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_novice_hb, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        takeMoneyButton = view.findViewById(R.id.takeMoney);
        animView = view.findViewById(R.id.anim);
        takeMoneyButton.setOnClickListener(this);

        // Same spin as NoviceFragment: 0 to 359 degrees every 4000 ms, linear, repeating without
        // end.
        rotateAnimator = ObjectAnimator.ofFloat(animView, "rotation", 0f, 359f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(4000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void openNoviceFragment() {
        // The host activity must contain fl_container. commitAllowingStateLoss lets the replace go
        // through even after the activity has saved its state, though the change may then be
        // missing if that state is restored.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, new NoviceFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                closeWithEvent();
                break;

            case R.id.takeMoney:
                openNoviceFragment();
                break;
        }
    }

    private void closeWithEvent() {
        // Here finish comes before the post. finish only schedules the teardown, so the event is
        // still posted within this call.
        getActivity().finish();
        EventBus.getDefault().post(new TaskCode(100, 1004, null));
    }

}
