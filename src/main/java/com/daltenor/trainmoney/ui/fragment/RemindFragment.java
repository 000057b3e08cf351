/*
 * Shows a tip screen that offers to add a calendar reminder. The close button only finishes the
 * host activity. The ok button first makes sure calendar read and write permissions are granted,
 * then replaces any earlier reminder event with a new one. Next it calls ApiClient.openSign and
 * finishes the activity once that call answers. The permission request and the server call are
 * both asynchronous, so the method that does this work is re-entered or completed from their
 * callbacks.
 */
package com.daltenor.trainmoney.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.CalendarHelper;
import com.webframe.data.JsEvent;
import com.webframe.data.JsResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RemindFragment extends Fragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Inflates fragment_sign_tip without attaching it to the container, because the fragment
     * manager attaches the returned view itself; the click targets are wired later in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    /**
     * The layout must contain views with ids close and ok of these types, or the casts or
     * setOnClickListener calls fail here.
     */
    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        okButton = (TextView) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this fragment as listener, so the view id decides the action; other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.ok:
                scheduleRemind();
                break;
            default:
                break;
        }
    }

    /**
     * Both READ_CALENDAR and WRITE_CALENDAR are passed, because the event is first deleted and
     * then inserted.
     */
    private boolean hasCalendarPermission(Context context) {
        return AppUtils.hasPermissions(context, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * With permissions missing, this asks for them and returns; on grant it calls itself again,
     * and this time the check passes and the rest runs. On denial nothing happens and the tip
     * screen stays open.
     */
    private void scheduleRemind() {
        if (!hasCalendarPermission(getActivity())) {
            AndPermission.with(getActivity())
                    .runtime()
                    .permission(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            scheduleRemind();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                        }
                    })
                    .start();
            return;
        }
        // Today's date is kept and only hour and minute change, so seconds and milliseconds carry
        // over from now; at 14:05:12 this yields today at 08:30:12, a time already past.
        Calendar remindTime = Calendar.getInstance();
        remindTime.set(Calendar.HOUR_OF_DAY, 8);
        remindTime.set(Calendar.MINUTE, 30);
        // Remove any existing reminder with the same title before adding a new one
        CalendarHelper.deleteCalendarEvent(getActivity(), getString(R.string.tip_remind_title));
        // The start time is passed as epoch milliseconds taken from the Calendar.
        CalendarHelper.addCalendarEvent(getActivity(), getString(R.string.tip_remind_title),
                getString(R.string.tip_remind_content), remindTime.getTime().getTime(), 0);
        AppUtils.showToast(getActivity(), getString(R.string.tip_remind_success));
        // The toast has already been shown, so the local event exists whatever the server answers.
        ApiClient.openSign(new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                // Only a 200 result code tells EventBus listeners that the remind step succeeded;
                // any other code still closes the screen, but posts no event.
                if (response.getResultCode() == 200) {
                    EventBus.getDefault().post(new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_REMIND, null));
                }
                // The answer can arrive after the fragment has left its activity, so a detached or
                // finishing activity is not finished again.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        });
    }
}
