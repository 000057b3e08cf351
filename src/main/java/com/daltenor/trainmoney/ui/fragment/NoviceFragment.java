/*
 * Shows a screen with an endlessly spinning image and reports a reward through
 * ApiClient.reportGold(2000, 10) as soon as the view is created. A 200 reply is parsed into
 * CReportResult. Its exchange and gold totals are stored in the UserSession singleton, and then
 * TaskCode(200, 2004) is posted. ProfileFragment, for one, refreshes on any code-200 TaskCode.
 * Both close and start post TaskCode(100, 1004) and finish the host activity. The animator is kept
 * in a field so onDestroyView can cancel it.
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
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.data.model.CReportResult;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.UserSession;
import com.webframe.data.JsResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * 新手任务
 */
public class NoviceFragment extends Fragment implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView startButton;
    private ImageView animView;

    private ObjectAnimator rotateAnimator;

    private void startRotation(View roll) {
        // One turn goes from 0 to 359 degrees in 4000 ms with a linear interpolator, so the speed
        // stays constant. Because 360 and 0 show the same angle, stopping at 359 means the loop's
        // last frame does not repeat the first.
        rotateAnimator = ObjectAnimator.ofFloat(roll, "rotation", 0f, 359f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(4000);
        // Infinite repeats, so the animation must be cancelled in onDestroyView or it keeps
        // running.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void initViews(View view) {
        animView = view.findViewById(R.id.anim);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        startButton = view.findViewById(R.id.start);
        startButton.setOnClickListener(this);

        startRotation(animView);

        // The report is sent from initViews, so every creation of this fragment's view sends it
        // again, including re-creation after a configuration change.
        ApiClient.reportGold(2000, 10, new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                // Non-200 replies and data that does not parse into CReportResult are dropped
                // silently: the session is not updated and no event is posted.
                if (response.getResultCode() == 200) {
                    CReportResult result = JsonUtils.parseObjectAs(response.getData(), CReportResult.class);
                    if (result != null) {
                        // The session is written before the event is posted, so handlers that read
                        // UserSession on receipt see the new totals.
                        UserSession.getInstance().setExchange(result.getExchange());
                        UserSession.getInstance().setUserGoldCoin(result.getUserGoldSum());

                        EventBus.getDefault().post(new TaskCode(200, 2004, null));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                closeWithEvent();
                break;

            case R.id.start:
                finishWithEvent();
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
        return inflater.inflate(R.layout.fragment_novice, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before initViews assigned the animator.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    /**
     * Close and start post the same TaskCode(100, 1004) and both finish, so subscribers cannot
     * tell which button was used.
     */
    private void closeWithEvent() {
        EventBus.getDefault().post(new TaskCode(100, 1004, null));
        getActivity().finish();
    }

    private void finishWithEvent() {
        EventBus.getDefault().post(new TaskCode(100, 1004, null));
        getActivity().finish();
    }
}
