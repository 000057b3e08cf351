package com.daltenor.trainmoney.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CWebParam;
import com.daltenor.trainmoney.ui.fragment.H5Fragment;
import com.daltenor.trainmoney.util.AppConstants;

/**
 * Web page screen: shows H5Fragment built from the CWebParam sent under "h5query".
 */
public class H5Activity extends BaseActivity {

    private H5Fragment h5Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);

        // The h5query extra is required. Without it webParam is null and the next line throws.
        CWebParam webParam = getIntent().getParcelableExtra(AppConstants.H5_QUERY_EXTRA);
        // A full-screen page hides the fragment's title bar and runs under a transparent status
        // bar, with dark icons for the light theme; otherwise the usual white status bar is used.
        if (CWebParam.FULLSCREEN.equals(webParam.getFullscreen())) {
            setTransparentStatusBar(CWebParam.LIGHT.equals(webParam.getTheme()));
        } else {
            initStatusBar();
        }

        // replace runs on every onCreate, so a recreated activity gets a fresh fragment in place
        // of the restored one.
        h5Fragment = H5Fragment.newInstance(webParam);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, h5Fragment)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page goes back through its own history first, as on the home tabs.
        if (h5Fragment != null && h5Fragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
