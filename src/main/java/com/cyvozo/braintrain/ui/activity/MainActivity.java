/*
 * Hosts the three-tab main screen and handles the network replies requested at startup. onCreate
 * builds the tab bar, sends requests for the public key (only if none is stored), the upgrade
 * check and the user info, then shows tab 0. switchTab creates each fragment lazily under a tag
 * and hides the others in one transaction. Replies arrive over EventBus on the main thread: user
 * info is merged into UserSession, an upgrade reply starts a VersionChecker download with a custom
 * dialog, and the key is stored. forceUpdate is set while the dialog is built and is read by the
 * key listener, the download callback, the upgrade event handler and onResume, each of which can
 * exit the app.
 */
package com.cyvozo.braintrain.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.event.UserInfoEvent;
import com.cyvozo.braintrain.api.model.RespBean.UpgradeAppRespBean;
import com.cyvozo.braintrain.api.model.RespBean.UserInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.item.UpgradeAppInfo;
import com.cyvozo.braintrain.api.presenter.AccountPresenter;
import com.cyvozo.braintrain.api.presenter.UpgradeAppPresenter;
import com.cyvozo.braintrain.bean.TabEntity;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.checkversion.callback.DownloadCallback;
import com.cyvozo.braintrain.checkversion.v2.VersionChecker;
import com.cyvozo.braintrain.checkversion.v2.builder.NotificationBuilder;
import com.cyvozo.braintrain.checkversion.v2.builder.VersionData;
import com.cyvozo.braintrain.checkversion.v2.event.CommonEvent;
import com.cyvozo.braintrain.checkversion.v2.listener.DialogCreator;
import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.braintrain.token.AesCipher;
import com.cyvozo.braintrain.token.TokenPresenter;
import com.cyvozo.braintrain.ui.homework.CourseFragment;
import com.cyvozo.braintrain.ui.homework.HomeFragment;
import com.cyvozo.braintrain.ui.homework.UserFragment;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AnalyticsUtil;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.dialog.ContentDialog;
import com.cyvozo.braintrain.dialog.PrepareOkDialogBuilder;
import com.cyvozo.netlib.RespBean.StringRespBean;
import com.cyvozo.uikit.tab.CommonTabLayout;
import com.cyvozo.uikit.tab.item.TabItem;
import com.cyvozo.uikit.tab.item.TabSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, TabSelectListener {

    /**
     * -1 means no tab is shown yet, so the first switchTab(0) is not skipped by its same-index
     * check. onDestroy resets it to -1.
     */
    public int currentTabIndex = -1;
    private FragmentManager fragmentManager;
    private CommonTabLayout tabLayout;

    private Fragment homeFragment;
    private Fragment courseFragment;
    private Fragment userFragment;

    /**
     * This and selectedIconIds are indexed by tab position. Each needs at least as many entries as
     * R.array.tabName, or initTabs throws ArrayIndexOutOfBoundsException.
     */
    private int[] normalIconIds = new int[]{
            R.drawable.icon_home_nor,
            R.drawable.icon_course_nor,
            R.drawable.icon_personal_nor};

    private int[] selectedIconIds = new int[]{
            R.drawable.icon_home_selected,
            R.drawable.icon_course_selected,
            R.drawable.icon_personal_selected};

    private ArrayList<TabItem> tabEntities = new ArrayList<>();

    private UpgradeAppInfo upgradeAppInfo;
    private StringBuilder updateLogBuilder;
    /**
     * Set to true in createDialog when getMinForceUpdate() is at least 100. While true, the app is
     * made to exit on several paths.
     */
    private boolean forceUpdate = false;

    /**
     * Time of the previous back press in milliseconds. Starting at 0 makes the first press always
     * show the toast, since the difference is huge.
     */
    private long lastBackPressTime = 0;

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * The color argument is ignored; the status bar is always white with non-dark font.
     */
    @Override
    protected void setStatusBarColor(int color) {
        immersionBar.statusBarDarkFont(false)
                .statusBarColor(R.color.white)
                .init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initTabs, so the optional dialog appears while the layout is still being
        // set.
        showPrepareDialog();

        // Must run before anything touches tabLayout, because initTabs calls setContentView and
        // looks up the tab view.
        initTabs();

        requestStartupData();

        // The fragment manager must be assigned before switchTab, which begins its transaction on
        // it.
        fragmentManager = getSupportFragmentManager();
        // After a re-creation the restored tabs are found by their tags, so none is added twice.
        homeFragment = fragmentManager.findFragmentByTag("home");
        courseFragment = fragmentManager.findFragmentByTag("course");
        userFragment = fragmentManager.findFragmentByTag("user");
        tabLayout.setCurrentTab(0);
        switchTab(0);
    }

    private void showPrepareDialog() {
        // The dialog is non-cancelable and appears only when the launching intent sets this extra
        // to true.
        boolean isShow = getIntent().getBooleanExtra("extra_show_prepare_ok_dialog", false);
        if (isShow) {
            new PrepareOkDialogBuilder(mContext).build().setCancelable(false).show();
        }
    }

    private void initTabs() {
        setContentView(R.layout.activity_main);
        tabLayout = findView(R.id.tab);

        String[] tabNames = getResources().getStringArray(R.array.tabName);
        // One TabEntity per name, with the selected and normal icons taken from the same index.
        for (int i = 0; i < tabNames.length; i++) {
            tabEntities.add(new TabEntity(tabNames[i], selectedIconIds[i], normalIconIds[i]));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    private void requestStartupData() {
        // The key is fetched only when none is stored. The reply reaches handlePubKey, matched by
        // className.
        if (TextUtils.isEmpty(PreferenceHelper.getRsaPubKey())) {
            // className is the tag the reply carries back, so only this activity's handlePubKey
            // acts on it.
            TokenPresenter.getInstance().fetchPubKey(className);
        }
        UpgradeAppPresenter.getInstance().postUpdateApp();
        AccountPresenter.getInstance().getUserInfo(className);
    }

    /**
     * Hides every existing tab fragment, then shows or first adds the one for the index, all in
     * one transaction. A new fragment is added under its tag so that onCreate can find it after
     * re-creation. An index outside 0–2 leaves all fragments hidden and currentTabIndex unchanged.
     */
    private void switchTab(int index) {
        if (currentTabIndex == index) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // The hide followed by show in the same transaction leaves the new fragment
                    // visible.
                    transaction.add(R.id.content, homeFragment, "home")
                            .hide(homeFragment)
                            .show(homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                currentTabIndex = 0;
                break;
            case 1:
                if (courseFragment == null) {
                    courseFragment = new CourseFragment();
                    transaction.add(R.id.content, courseFragment, "course")
                            .hide(courseFragment)
                            .show(courseFragment);
                } else {
                    transaction.show(courseFragment);
                }
                currentTabIndex = 1;
                break;
            case 2:
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.content, userFragment, "user")
                            .hide(userFragment)
                            .show(userFragment);
                } else {
                    transaction.show(userFragment);
                }
                currentTabIndex = 2;
                break;
            default:
                break;
        }
        // Allowing state loss keeps this from throwing if it runs after the state was saved, but
        // such a change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null fields are fragments not created yet and are skipped.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (courseFragment != null) {
            transaction.hide(courseFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Keeps the tab bar's highlight in step with the fragment shown by switchTab.
        tabLayout.setCurrentTab(index);
        switchTab(index);
        trackTabClick(index);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Index 0 maps to the home event and 1 to the class event; any other index reports the user
     * tab.
     */
    private void trackTabClick(int index) {
        AnalyticsUtil.trackEvent(this, index == 0 ? "home_tab_click"
                : index == 1 ? "class_tab_click" : "user_tab_click");
    }

    /**
     * Two back presses within 2000 ms finish the activity. For example, a press at 10000 stores
     * 10000; a press at 11500 gives 1500, which is under 2000, so the activity finishes. A press
     * at 12500 instead gives 2500, shows the toast again and restarts the window. Returning true
     * consumes the back key so the default handling never runs; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long curTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curTime - lastBackPressTime < 2000) {
                finish();
            } else {
                AppUtil.showToast("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Does nothing when the upgrade reply has no APK URL. Otherwise VersionChecker gets a dialog
     * factory, a notification style and a download callback, and all three read forceUpdate.
     */
    private void showUpgradeDialog() {


        if (!TextUtils.isEmpty(upgradeAppInfo.getApkUrl())) {

            VersionChecker.getInstance()
                    .download(VersionData
                            .create()
                            .setDownloadUrl(upgradeAppInfo.getApkUrl()))
                    .setForceDownload(true)
                    .setDialogCreator(new DialogCreator() {
                        @Override
                        public Dialog createDialog(Context context, VersionData versionInfo) {

                            final ContentDialog contentDialog = new ContentDialog(context, R.style.UpgradeDialog, R.layout.dialog_upgrade_app);

                            TextView cancel = contentDialog
                                    .findViewById(R.id.versionchecklib_version_dialog_cancel);
                            TextView commit = contentDialog
                                    .findViewById(R.id.versionchecklib_version_dialog_commit);
                            TextView tvMsg = contentDialog.findViewById(R.id.tv_msg);

                            List<String> updateLogs = upgradeAppInfo.getUpdateLogs();

                            // A threshold of 100: for example, 100 gives a forced update and 99 an
                            // optional one.
                            forceUpdate = (upgradeAppInfo.getMinForceUpdate() >= 100);

                            // Both branches join the update logs with a newline between entries
                            // and none at the end, so ["a","b"] becomes "a\nb". A null or empty
                            // list falls back to a prompt. The forced branch also hides the cancel
                            // button and uses a statement rather than a question as its fallback.
                            if (forceUpdate) {
                                cancel.setVisibility(View.GONE);

                                updateLogBuilder = new StringBuilder();
                                if (updateLogs != null && !updateLogs.isEmpty()) {
                                    for (int index = 0; index < updateLogs.size(); index++) {
                                        updateLogBuilder.append(updateLogs.get(index));
                                        if (index < updateLogs.size() - 1) {
                                            updateLogBuilder.append("\n");
                                        }
                                    }
                                }
                                tvMsg.setText(TextUtils.isEmpty(updateLogBuilder.toString()) ?
                                        "立刻升级"
                                        : updateLogBuilder.toString());
                            } else {
                                updateLogBuilder = new StringBuilder();
                                if (updateLogs != null && !updateLogs.isEmpty()) {
                                    for (int index = 0; index < updateLogs.size(); index++) {
                                        updateLogBuilder.append(updateLogs.get(index));
                                        if (index < updateLogs.size() - 1) {
                                            updateLogBuilder.append("\n");
                                        }
                                    }
                                }
                                tvMsg.setText(TextUtils.isEmpty(updateLogBuilder.toString()) ?
                                        "是否立刻升级"
                                        : updateLogBuilder.toString());
                            }

                            // When forced, back and home key events are consumed, so the dialog
                            // cannot be left with the back key.
                            contentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (forceUpdate && (keyCode == KeyEvent.KEYCODE_BACK
                                            || keyCode == KeyEvent.KEYCODE_HOME)){
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            return contentDialog;
                        }
                    })
                    .setShowDownloadingDialog(false)
                    .setNotificationBuilder(NotificationBuilder
                            .create()
                            .setRingtone(true)
                            .setIcon(R.mipmap.ic_launcher))

                    .setDownloadCallback(new DownloadCallback() {
                        @Override
                        public void onStart() {
                            // When forced, the app exits as soon as the download starts.
                            if (forceUpdate) {
                                BTApplication.getInstance().exitApp();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onFinish(File file) {
                        }

                    })
                    .execute(getApplicationContext());
        }

    }

    /**
     * Merges the reply into the session user. Text fields are copied only when non-empty, and sex
     * only when it is 0 or more, so empty or negative values keep the stored ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserInfo(UserInfoRespBean response) {
        if (checkResponse(response)) {
            // This object is edited in place and then written back with setUserInfo.
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            UserInfo result = response.getData();

            String avatar = result.getAvatar();
            String name = result.getName();
            int sex = result.getSex();
            String birthday = result.getBirthday();
            String birthdayFormat = result.getBirthdayFormat();
            if (!TextUtils.isEmpty(avatar)) {
                userInfo.setAvatar(avatar);
            }
            if (!TextUtils.isEmpty(name)) {
                userInfo.setName(name);
            }
            if (sex >= 0) {
                userInfo.setSex(sex);
            }
            if (!TextUtils.isEmpty(birthday)) {
                userInfo.setBirthday(birthday);
            }
            if (!TextUtils.isEmpty(birthdayFormat)) {
                userInfo.setBirthdayFormat(birthdayFormat);
            }

            // decode
            String tokenOrigin = PreferenceHelper.getTokenOrigin();
            // Mobile, child id and user id arrive encrypted and are decrypted with the stored
            // token origin.
            String mobileDec = AesCipher.decryptWithKey(result.getMobile(), tokenOrigin);
            String childIdDec = AesCipher.decryptWithKey(result.getChildId(), tokenOrigin);
            String userIdDec = AesCipher.decryptWithKey(result.getUserId(), tokenOrigin);

            // Decrypted ids only fill empty session fields, so values already in the session are
            // never overwritten by a reply.
            if (TextUtils.isEmpty(userInfo.getMobile()) && !TextUtils.isEmpty(mobileDec)) {
                userInfo.setMobile(mobileDec);
            }
            if (TextUtils.isEmpty(userInfo.getChildId()) && !TextUtils.isEmpty(childIdDec)) {
                userInfo.setChildId(childIdDec);
            }
            if (TextUtils.isEmpty(userInfo.getUserId()) && !TextUtils.isEmpty(userIdDec)) {
                userInfo.setUserId(userIdDec);
            }

            UserSession.getInstance().setUserInfo(userInfo);
            // Posted after the session is updated, so subscribers read the merged info.
            EventBus.getDefault().post(new UserInfoEvent(true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpgradeApp(UpgradeAppRespBean response) {
        // Only code "0" opens the upgrade flow; any other code is ignored without feedback.
        if (response.getCode().equals("0")) {
            upgradeAppInfo = response.getData();
            showUpgradeDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpgradeEvent(CommonEvent upgradeEvent) {

        // Handles only type 99 while an update is forced. Data that is not a Boolean counts as
        // still running (true), so it never triggers an exit.
        if (forceUpdate && upgradeEvent.getEventType() == 99) {
            boolean threadRunning = (upgradeEvent.getData() instanceof Boolean)
                    ? (boolean) upgradeEvent.getData() : true;
            if (forceUpdate && !threadRunning) {
                BTApplication.getInstance().exitApp();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePubKey(StringRespBean response) {
        // Only replies tagged with this activity's className are handled; SplashActivity fetches
        // under its own tag.
        if (response.getTag().equals(className)) {
            // On code "0" the key is applied to EncryptUtils and persisted, but only when it is
            // non-empty. Any other code shows a network-error toast.
            if (response.getCode().equals("0")) {
                if (!TextUtils.isEmpty(response.getData())) {
                    EncryptUtils.setPubkey(response.getData());
                    PreferenceHelper.saveString("key_rsa_pub_key", response.getData());
                }
            } else {
                AppUtil.showToast("网络异常，请检查网络设置");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        currentTabIndex = -1;
        // Clears the forced-update state so a later instance does not start out exiting.
        forceUpdate = false;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // If a forced update was started and the user returns to this screen, the app exits
        // instead of staying usable.
        if (forceUpdate) {
            BTApplication.getInstance().exitApp();
        }

    }
}
