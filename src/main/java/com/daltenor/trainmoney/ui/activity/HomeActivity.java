/*
 * Runs the app's three-tab home screen: a ScrollViewPager driven by a SmartTabLayout whose tab
 * views come from this class, with tab highlighting and fragment visibility kept in step with the
 * selected page. onCreate wires the views and tabs, registers for EventBus messages, starts
 * TliveService, reports activity, and posts startupTask after 1.5 seconds. startupTask and
 * incoming TaskCode events both lead to the same chain of popups: safety notice, permission
 * request, new-user reward, login, or else an app update check. The update check first uses JSON
 * cached in preferences, then asks the server at most once per 24 hours through a stored
 * timestamp. currentPage, set by selectTab, tells onKeyDown which page fragment gets first pick of
 * key events.
 */
package com.daltenor.trainmoney.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.daltenor.trainmoney.bs.TliveService;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.task.TaskCode;
import com.daltenor.trainmoney.util.ActivityNavigator;
import com.daltenor.trainmoney.util.EventTracker;
import com.daltenor.trainmoney.util.JsonUtils;
import com.daltenor.trainmoney.util.ThreadUtils;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.daltenor.trainmoney.util.UserSession;
import com.daltenor.trainmoney.ui.fragment.BaseFragment;
import com.daltenor.trainmoney.ui.fragment.BaseUrlFragment;
import com.daltenor.trainmoney.ui.fragment.ProfileFragment;
import com.daltenor.trainmoney.ui.fragment.SportsFragment;
import com.daltenor.trainmoney.ui.fragment.TaskFragment;
import com.daltenor.trainmoney.ui.view.ScrollViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.webframe.data.JsResponse;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the TabProvider for tabLayout, so setupTabs passes this to setCustomTabView and every
 * tab view is built by createTabView.
 */
public class HomeActivity extends BaseActivity implements SmartTabLayout.TabProvider {
    private ScrollViewPager viewPager;
    private SmartTabLayout tabLayout;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Index of the selected page; starts at 0 to match the tab that createTabView draws as
     * selected, and is changed only in selectTab.
     */
    private int currentPage = 0;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity; it posts
     * startupTask, and onDestroy removes that task.
     */
    private Handler handler = new Handler();

    /**
     * Indexed by tab position in selectTab, so both icon arrays and tabTitles must keep the page
     * count and order used in setupTabs.
     */
    private int[] tabIconsNormal = new int[]{
            R.drawable.ic_tab_sports,
            R.drawable.ic_tab_money,
            R.drawable.ic_tab_me};
    private int[] tabIconsSelected = new int[]{
            R.drawable.ic_tab_sports_selected,
            R.drawable.ic_tab_money_selected,
            R.drawable.ic_tab_me_selected};

    /**
     * Used only for the analytics label in selectTab.
     */
    private int[] tabTitles = new int[]{R.string.tab_item_home,
            R.string.tab_item_task,
            R.string.tab_item_profile};


    // 更新时间周期
    private final long updateInterval = 1000L * 60L * 60L * 24L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and bindViews must run before setupTabs, which
        // uses viewPager and tabLayout.
        setContentView(R.layout.activity_home);
        setTransparentStatusBar(false);
        // Registered before any work that could post a TaskCode event; onDestroy undoes this.
        EventBus.getDefault().register(this);
        this.bindViews();
        this.setupTabs();
        this.startService(new Intent(this, TliveService.class));
        // Runs the startup popup chain 1500 ms later; onDestroy cancels it if the activity goes
        // away first.
        this.handler.postDelayed(startupTask, 1500);

        // Sends the active report on every onCreate; the stored next-report date is only written
        // here, not read.
        scheduleNextReport();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to UMShareAPI so its share and authorization flows get their
        // callbacks, whatever the request code.
        UMShareAPI.get(HomeActivity.this).onActivityResult(requestCode, resultCode, data);
        // CODE_199 returning RESULT_OK goes on to the install step; any other code or result is
        // left to UMShareAPI alone.
        if (requestCode == AppConstants.CODE_199
                && resultCode == Activity.RESULT_OK) {
            // 去安装
            AppUtils.launchInstall(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending startupTask so it cannot open popups on a destroyed activity.
        handler.removeCallbacks(startupTask);
        // The isRegistered check keeps unregister from running when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        UMShareAPI.get(this).release();
        // Clears the registration state held in UserSession when the home screen ends.
        UserSession.getInstance().resetRegister();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getSupportFragmentManager() != null) {
            // Picks the fragment by currentPage from the fragment manager's list, so the selected
            // page is the one offered the key first.
            Fragment fragment = getSupportFragmentManager().getFragments().get(this.currentPage);
            // 交给当前页面的BaseUrlFragment处理按键
            if (fragment instanceof BaseUrlFragment) {
                // A true result means the fragment consumed the key, for example by going back
                // inside its own content; false falls back to the activity's default handling.
                boolean backed = ((BaseUrlFragment) fragment).handleKeyEvent(keyCode, event);
                if (backed) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Delivered on the main thread, so the handler can open screens directly. The code field
     * selects a group and the progress field selects the case inside it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(TaskCode code) {
        int taskCode = code.getCode();
        int taskType = code.getProgress();

        if (taskCode == 100) {
            // Progress 1001 and 1002 are received and deliberately ignored.
            if (taskType == 1001
                    || taskType == 1002) {
                // 这两种结果无需处理
            } else if (taskType == 1003) {
                // Repeats the tail of startupTask: new user, then pending bind, then update check,
                // first match wins.
                if (UserSession.getInstance().isNewUser()) {
                    // Opens the new-user popup 1200 ms after the event rather than at once.
                    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityNavigator.openNoviceHongbaoPop(HomeActivity.this);
                        }
                    }, 1200L);
                } else if (UserSession.getInstance().isPendingBind()) {
                    // 打开登陆界面
                    ActivityNavigator.openLogin(this);
                } else {
                    //允许检查app更新
                    checkAppUpdate();
                }


            } else if (taskType == 1004) {
                // 打开登陆界面
                if (UserSession.getInstance().isPendingBind()) {
                    ActivityNavigator.openLogin(this);
                } else {
                    checkAppUpdate();
                }
            } else if (taskType == 1005) {
                ActivityNavigator.openLoginConfirmPop(this);
            }


        } else if (taskCode == 200) {
            // Under code 200, only progress 2003 is handled; it removes the WEIXIN authorization,
            // and the listener ignores every outcome.
            if (taskType == 2003) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both extras have defaults, so an intent without them leaves the page alone and does not
        // finish.
        int page = intent.getIntExtra("page", -1);
        int type = intent.getIntExtra(AppConstants.TYPE_EXTRA, 0);
        // Only pages from 0 up are applied, so the default -1 never moves the pager through this
        // intent.
        if (page >= 0) {
            // When the item changes, the listener set in setupTabs fires and selectTab updates
            // icons, colors and currentPage.
            viewPager.setCurrentItem(page);
        }

        // Finishes this activity when the caller asks for LoginActivity.TYPE_HOME.
        if (type == LoginActivity.TYPE_HOME) {
            finish();
        }

    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        Resources resources = container.getContext().getResources();

        View tabView = inflater.inflate(R.layout.home_tab_item, container,
                false);
        ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
        TextView tabText = tabView.findViewById(R.id.tab_text);

        switch (position) {
            case 0:
                tabIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_tab_sports_selected));
                tabText.setText(getString(R.string.tab_item_home));
                // Only tab 0 sets a color here; the others get tab_text_color the first time
                // selectTab runs.
                tabText.setTextColor(getResources().getColor(R.color.tab_text_active_color));
                break;
            case 1:
                tabIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_tab_money));
                tabText.setText(getString(R.string.tab_item_task));
                break;
            case 2:
                tabIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_tab_me));
                tabText.setText(getString(R.string.tab_item_profile));
                break;
        }

        return tabView;
    }


    /**
     * Checks in a fixed order and acts on the first that applies: safety notice, missing
     * permissions, new user, pending bind, else update check. Example: permissions all granted,
     * not a new user, no pending bind, so only checkAppUpdate runs. loadUserInfo is called before
     * any check.
     */
    private Runnable startupTask = new Runnable() {
        @Override
        public void run() {
            loadUserInfo();
            if (AppUtils.shouldShowSafeModeNotice(HomeActivity.this)) {
                //如果首次安全模式,提示安全提醒
                ActivityNavigator.openPolicyPop(HomeActivity.this);
            } else {
                if (!AppUtils.hasAllPermissions(HomeActivity.this)) {
                    // 权限未全部获取OK，则打开权限申请界面
                    ActivityNavigator.openGrantTipPop(HomeActivity.this);
                } else {
                    if (UserSession.getInstance().isNewUser()) {
                        // 新用户注册
                        ActivityNavigator.openNoviceHongbaoPop(HomeActivity.this);
                    } else {
                        if (UserSession.getInstance().isPendingBind()) {
                            // 打开登陆界面
                            ActivityNavigator.openLogin(HomeActivity.this);
                        } else {
                            //允许检查app更新
                            checkAppUpdate();
                        }
                    }
                }
            }
        }
    };


    /**
     * Repaints every tab: the chosen one gets its selected icon and active color, the rest normal
     * ones. For position 1, tab 1 shows ic_tab_money_selected while tabs 0 and 2 show their normal
     * icons.
     */
    private void selectTab(int position) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (position == i) {
                ((ImageView) tabLayout.getTabAt(i).findViewById(
                        R.id.tab_icon)).setImageResource(tabIconsSelected[i]);
                ((TextView) tabLayout.getTabAt(i).findViewById(
                        R.id.tab_text)).setTextColor(
                        getResources().getColor(R.color.tab_text_active_color));
            } else {
                ((ImageView) tabLayout.getTabAt(i).findViewById(
                        R.id.tab_icon)).setImageResource(tabIconsNormal[i]);
                ((TextView) tabLayout.getTabAt(i).findViewById(
                        R.id.tab_text)).setTextColor(
                        getResources().getColor(R.color.tab_text_color));
            }
        }

        this.currentPage = position;
        // Uses the new currentPage, so the fragment at the same index becomes the user-visible
        // one.
        setFragmentSelected(this.currentPage);
        // 统计
        EventTracker.onEventWithOptionalLabel(this, "Home_clickBotton", getString(tabTitles[currentPage]));

    }

    /**
     * A cached update that needs installing is shown at once, with no throttle check; otherwise
     * the server is asked only when shouldCheckUpdate allows it.
     */
    private void checkAppUpdate() {
        final CAppUpdate appUpdate = this.loadCachedUpdate();
        if (appUpdate != null && appUpdate.isNeedUpdate()) {
            // 缓存中已有需要的更新，直接弹出升级提示
            ActivityNavigator.openAppUpdatePop(HomeActivity.this, appUpdate);
        } else {
            // shouldCheckUpdate stores the current time before the request is sent, so a failed
            // request still uses up that day's check.
            if (shouldCheckUpdate()) {
                ApiClient.checkSelfUpdate(new ResponseCallback() {
                    @Override
                    public void onResult(JsResponse resp) {
                        // The response can arrive after the activity starts finishing; it is then
                        // dropped without caching or showing a popup.
                        if (HomeActivity.this.isFinishing()) {
                            return;
                        }

                        // Any result code other than 200 is ignored and leaves the cache and
                        // throttle time as they are.
                        if (resp.getResultCode() == 200) {
                            // 可能有更新
                            CAppUpdate update = JsonUtils.parseObjectAs(resp.getData(), CAppUpdate.class);
                            // Only a parseable payload is cached, and shown only when it reports
                            // isNeedUpdate; a 200 with unparseable data leaves the previous cache
                            // untouched.
                            if (update != null) {
                                // 缓存更新信息
                                PrefsHelper.putString(HomeActivity.this, AppConstants.SELF_UPDATE_INFO_KEY,
                                        resp.getData());
                                if (update.isNeedUpdate()) {
                                    // 弹出升级提示
                                    ActivityNavigator.openAppUpdatePop(HomeActivity.this, update);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Parses the JSON stored by checkAppUpdate; a missing key passes null into parseObjectAs, and
     * checkAppUpdate treats a null result as no cached update.
     */
    private CAppUpdate loadCachedUpdate() {
        String json = PrefsHelper.getString(this, AppConstants.SELF_UPDATE_INFO_KEY, null);
        return JsonUtils.parseObjectAs(json, CAppUpdate.class);
    }

    private void setupTabs() {
        // Page order sports, money, me must match the icon and title arrays; only the money page
        // gets a url argument in its Bundle.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of("sports", SportsFragment.class));
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://tasks.example/app/#/earn");
        pages.add(FragmentPagerItem.of("money", TaskFragment.class, bundle));
        pages.add(FragmentPagerItem.of("me", ProfileFragment.class));

        this.pagerAdapter = new FragmentPagerItemAdapter(this.getSupportFragmentManager(), pages);
        // Set before setViewPager so that the tabs it builds come from createTabView.
        tabLayout.setCustomTabView(this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
        // Sets the limit to the page count so no page's fragment is torn down when off-screen,
        // keeping all of them in the fragment manager's list.
        viewPager.setOffscreenPageLimit(pages.size());

        // Every page change, by swipe, tab tap or onNewIntent, goes through selectTab.
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position);
            }
        });
    }

    private void bindViews() {
        this.viewPager = findViewById(R.id.viewpager);
        this.tabLayout = findViewById(R.id.viewpagertab);
    }


    /**
     * Among fragments that are BaseFragment, marks only the one whose list index equals position
     * as user-visible and every other one as not visible.
     */
    protected void setFragmentSelected(int position) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        List<Fragment> fragmentList = fm.getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) instanceof BaseFragment) {
                ((BaseFragment) fragmentList.get(i)).setUserVisible(i == position);
            }
        }
    }


    /**
     * Returns true at most once per updateInterval (86,400,000 ms) and saves the current time
     * whenever it does. A stored 0 on first run passes; a check 23 hours ago gives 82,800,000,
     * under the limit, so false.
     */
    private boolean shouldCheckUpdate() {
        long time = System.currentTimeMillis();

        long lastUpdate = PrefsHelper.getLong(MyApp.getContext(), AppConstants.UPDATE_LAST_TIME_KEY, 0L);
        // 距离上次升级时间小于一天则不检查
        if ((time - lastUpdate) < updateInterval) {
            return false;
        } else {
            PrefsHelper.putLong(MyApp.getContext(), AppConstants.UPDATE_LAST_TIME_KEY, time);
            return true;
        }
    }

    private void scheduleNextReport() {
        try {
            // Any exception thrown while starting the request is caught and dropped, so onCreate
            // carries on.
            ApiClient.reportActive(this.getApplicationContext(), new ResponseCallback() {
                @Override
                public void onResult(JsResponse resp) {
                    // Only a 200 result stores the next-report date and sets the active-report
                    // flag; other results write nothing.
                    if (resp.getResultCode() == 200) {
                        // 保存next_report字段,到第二天
                        Calendar tomorrow = Calendar.getInstance();
                        // Adding one day rolls over month and year ends, so the last day of a
                        // month gives the first day of the next.
                        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                        String nextReport = AppUtils.formatDate(tomorrow.getTime());

                        PrefsHelper.putString(MyApp.getContext(),
                                AppConstants.NEXT_REPORT_KEY, nextReport);
                        PrefsHelper.putBoolean(MyApp.getContext(), AppConstants.ACTIVE_REPORT_KEY, true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
