/*
 * Shows an invite-code entry screen and submits the code to the server. The OK button becomes
 * usable only once the SeparatedEditText reports complete input. A tap on OK sends the text
 * through ApiClient.bindCode. A 200 reply posts a JsEvent on the default EventBus, and a 500 reply
 * shows the server message as a toast. In every case the host activity then finishes, unless it is
 * already gone.
 */
package com.daltenor.trainmoney.ui.fragment;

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
import com.daltenor.trainmoney.ui.view.SeparatedEditText;
import com.webframe.data.JsEvent;
import com.webframe.data.JsResponse;

import org.greenrobot.eventbus.EventBus;

public class InviteCodeFragment extends Fragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView okButton;
    private SeparatedEditText inviteCodeEdit;

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The close id is registered in initViews, but the ok id is
        // registered only once onInputComplete has fired.
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;

            case R.id.ok:
                submitInviteCode();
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
        return inflater.inflate(R.layout.fragment_invite_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.close);
        okButton = view.findViewById(R.id.ok);

        closeButton.setOnClickListener(this);
        inviteCodeEdit = view.findViewById(R.id.edit_solid);
        // OK's click listener is attached only inside onInputComplete, so until the first complete
        // input a tap on OK does nothing. After that, incomplete input disables the button and
        // greys it rather than removing the listener.
        inviteCodeEdit.setTextChangedListener(new SeparatedEditText.TextChangeListener() {
            @Override
            public void onInputComplete(CharSequence text) {
                okButton.setEnabled(true);
                okButton.setBackgroundResource(R.drawable.draw_button_enable_bg);
                okButton.setOnClickListener(InviteCodeFragment.this);
            }

            @Override
            public void onInputIncomplete(CharSequence text) {
                okButton.setEnabled(false);
                okButton.setBackgroundResource(R.drawable.draw_button_gray_bg);
            }
        });
    }

    /**
     * 提交邀请码
     */
    private void submitInviteCode() {
        ApiClient.bindCode(inviteCodeEdit.getText().toString(), new ResponseCallback() {
            @Override
            public void onResult(JsResponse response) {
                // The reply can arrive after the user has left, so a null or finishing activity
                // stops the callback before it toasts or finishes.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response.getResultCode() == 200) {  //提交成功后关闭邀请界面,并发送通知
                    EventBus.getDefault().post(new JsEvent(JsEvent.EVT_CALLBACK, JsEvent.EVT_INVITE, null));
                } else if (response.getResultCode() == 500) {
                    AppUtils.showToast(getActivity(), response.getMessage());
                }
                // Reached for 200, 500 and any other code, so the screen closes even after a
                // failure that showed no toast.
                getActivity().finish();
            }
        });
    }

}
