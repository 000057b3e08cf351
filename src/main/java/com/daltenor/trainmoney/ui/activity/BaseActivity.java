package com.daltenor.trainmoney.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CWeiXin;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's full screens: status bar set-up (ImmersionBar, window flags) and the shared title bar
 * (layout_title_bar: action_back finishes, page_title shows the title), and the user info load.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Lets the content reach under a transparent status bar. darkFont picks dark status bar icons
     * for light backgrounds, light icons otherwise.
     */
    protected void setTransparentStatusBar(boolean darkFont) {
        // Window flags, not ImmersionBar: ImmersionBar.with adds a fragment to the activity, and
        // HomeActivity finds its pages by their index in the fragment list.
        Window window = getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // LIGHT_STATUS_BAR exists only from Android 6.0 (M). Below it darkFont is ignored and the
        // icons stay light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // Before Lollipop there is no status bar colour to set, so a translucent system bar is
        // used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Only switches the status bar icons between dark (true) and light (false).
     */
    protected void setStatusBarMode(boolean darkFont) {
        ImmersionBar.with(this)
                .statusBarDarkFont(darkFont)
                .init();
    }

    /**
     * A white status bar with dark icons above the content, for screens with a white top.
     */
    protected void initStatusBar() {
        // fitsSystemWindows keeps the content below the status bar instead of under it.
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Sets up the status bar and the included title bar; call it after setContentView.
     */
    protected void initTitleBar(String title) {
        initStatusBar();
        // Both ids must be in the layout; otherwise findViewById returns null and this throws.
        View backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.page_title);
        titleView.setText(title);
    }

    /**
     * Puts the WeChat profile that the login screen saved under "wx_info" back into the session.
     */
    protected void loadUserInfo() {
        // A missing or empty value leaves the session's WeChat profile as it was.
        String wxInfo = PrefsHelper.getString(this, AppConstants.WX_INFO_KEY, null);
        if (!TextUtils.isEmpty(wxInfo)) {
            UserSession.getInstance().setWeixin(JsonUtils.parseObjectAs(wxInfo, CWeiXin.class));
        }
    }
}
