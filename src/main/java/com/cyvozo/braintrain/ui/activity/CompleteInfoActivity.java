/*
 * Lets the user fill in a nickname, sex, birthday and avatar, then submits them to the account
 * service. Each field starts from the stored user info, and three flags track whether name, sex
 * and birthday are set. refreshSubmitState enables the complete button only when all three are
 * set, and it copies the current inputs into the fields that the submit click sends. The avatar is
 * cropped locally, shown at once and uploaded in the background. Server replies arrive on the main
 * thread through the two @Subscribe handlers: one stores the new avatar URL, the other merges the
 * returned profile into the session and opens the main screen.
 */
package com.cyvozo.braintrain.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.AvatarImgRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CompleteInfoRespBean;
import com.cyvozo.braintrain.api.presenter.AccountPresenter;
import com.cyvozo.braintrain.util.KeyboardHelper;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util.UserDatabase;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.listener.ActionCallback;
import com.cyvozo.braintrain.listener.TextWatcherAdapter;
import com.cyvozo.braintrain.token.AesCipher;
import com.cyvozo.braintrain.util2.AnalyticsUtil;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.braintrain.util2.StorageUtil;
import com.cyvozo.braintrain.util2.ValidatorUtil;
import com.cyvozo.braintrain.dialog.AvatarPickerDialog;
import com.cyvozo.braintrain.glide.GlideUtils;
import com.cyvozo.uikit.picker.image.ImagePicker;
import com.cyvozo.uikit.picker.image.PickerCallback;
import com.cyvozo.uikit.picker.date.builder.DatePickerBuilder;
import com.cyvozo.uikit.picker.date.listener.OnDateSelectListener;
import com.cyvozo.uikit.picker.date.listener.OnPickerLayoutListener;
import com.cyvozo.uikit.picker.date.view.DatePicker;
import com.cyvozo.utillib.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：
 * <p>
 * 完善信息界面
 */

public class CompleteInfoActivity extends BaseActivity implements PickerCallback {
    private ImageView avatarView;
    private TextView boyView;
    private TextView girlView;
    private TextView dateView;
    private EditText nameInput;
    private TextView completeButton;
    private ScrollView scrollView;
    private View seatView;
    /**
     * These four fields are what the complete click sends. refreshSubmitState refreshes them from
     * the inputs, so they can lag behind the views while any flag is still false.
     */
    private String avatarUrl;
    private String name;
    /**
     * Uses 0 for boy and 1 for girl, matching initData and refreshSubmitState.
     */
    private int sex;
    private String birthday;

    private ImagePicker imagePicker;
    private DatePicker datePicker;
    private AvatarPickerDialog avatarSelectDialog;

    /**
     * Flags for name (index 0), sex (index 1) and birthday (index 2). The avatar has no flag, so
     * it never blocks submission.
     */
    Boolean[] fieldsFilled = new Boolean[]{false, false, false};


    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        // initViews must run before initData, because initData writes into the views and calls
        // refreshSubmitState on completeButton.
        pageName = "login_data";
        initViews();
        initData();
    }

    @Override
    protected void setStatusBarColor(int colorId) {
        // The colorId argument is ignored, so the status bar is always this red.
        immersionBar.setFitsSystemWindows(true)
                .statusBarColor(R.color.red_ff6767)
                .init();
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_date).setOnClickListener(this);
        scrollView = findView(R.id.scrollview);
        seatView = findView(R.id.seat_view);
        // Re-runs the keyboard adjustment on every layout pass. onDestroy removes this listener.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        avatarView = findClickableView(R.id.iv_avatar);
        boyView = findClickableView(R.id.tv_boy);
        girlView = findClickableView(R.id.tv_girl);
        completeButton = findClickableView(R.id.tv_complete);
        dateView = findViewById(R.id.tv_date);
        nameInput = findViewById(R.id.et_name);
        nameInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // An all-whitespace name still counts as filled here, but the value copied later
                // is trimmed.
                fieldsFilled[0] = !TextUtils.isEmpty(s);
                refreshSubmitState();
            }
        });
    }

    private void initData() {
        // Crops to a 1:1 ratio and outputs a 200x200 JPEG. The result is delivered to this
        // activity's PickerCallback methods.
        imagePicker = new ImagePicker.Builder(this)
                .setAspectX(1)
                .setAspectY(1)
                .setCropEnabled(true)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setOutputX(200)
                .setOutputY(200)
                .setAuthority(getPackageName())
                .setCallback(this)
                .setSaveDir("/ZMBrainTrain" + File.separator + "avatar")
                .build();
        initDatePicker();
        // Clears the avatar directory when the screen opens.
        FileUtils.deleteRecursively(StorageUtil.getAvatarDir());
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        avatarUrl = userInfo.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            GlideUtils.loadImgFromUrl(mContext, avatarUrl, avatarView);
        }
        name = userInfo.getName();
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
            fieldsFilled[0] = true;
        }
        sex = userInfo.getSex();
        // Any sex value other than 0 or 1 leaves both options unselected and the sex flag false.
        if (sex == 0) {
            fieldsFilled[1] = true;
            boyView.setSelected(true);
        } else if (sex == 1) {
            fieldsFilled[1] = true;
            girlView.setSelected(true);
        }
        birthday = userInfo.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            dateView.setText(userInfo.getBirthday());
            fieldsFilled[2] = true;
        }
        // If all three values were already stored, the button is enabled straight away and the
        // fields are filled from the views.
        refreshSubmitState();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_complete:
                AnalyticsUtil.trackEvent(this, "login_data_click");
                // Checks the trimmed name from the last refreshSubmitState. When that name
                // contains characters outside Chinese, English and digits, a toast says so and
                // nothing is sent.
                if (!ValidatorUtil.containsValidChar(name)) {
                    AppUtil.showToast("仅支持中英文及数字");
                } else {
                    AccountPresenter.getInstance().onComplete(className, name, sex, birthday, avatarUrl);
                }
                break;
            case R.id.iv_avatar:
                // A dialog that exists and is hidden is shown again. In every other case a new
                // dialog is built and kept, cancelable only by touching outside it.
                if (avatarSelectDialog != null && !avatarSelectDialog.isShowing()) {
                    avatarSelectDialog.show();
                } else {
                    avatarSelectDialog = new AvatarPickerDialog(mContext).build()
                            .setListener(avatarSourceListener)
                            .setCancelable(false).setCanceledOnTouchOutside(true).show();
                }
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_boy:
                KeyboardHelper.hideKeyboard(this);
                girlView.setSelected(false);
                // Toggles the boy option and clears the girl option. Tapping an already selected
                // option deselects it, which makes the sex flag false and disables submission.
                boyView.setSelected(!boyView.isSelected() ? true : false);
                fieldsFilled[1] = boyView.isSelected();
                refreshSubmitState();
                break;
            case R.id.tv_girl:
                KeyboardHelper.hideKeyboard(this);
                boyView.setSelected(false);
                girlView.setSelected(!girlView.isSelected() ? true : false);
                fieldsFilled[1] = girlView.isSelected();
                refreshSubmitState();
                break;
            case R.id.ll_date:
                KeyboardHelper.hideKeyboard(this);
                datePicker.show();
                break;
        }
    }

    private void initDatePicker() {
        String birthday = UserSession.getInstance().getUserInfo().getBirthday();
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // If the birthday is empty or fails to parse as yyyy-MM-dd, the picker opens on today's
        // date.
        if (!TextUtils.isEmpty(birthday)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                selectedDate.setTime(format.parse(birthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at 0, so the earliest selectable date is 1 January 2000. The end
        // date is the current moment.
        startDate.set(2000, 0, 1);
        Calendar endDate = Calendar.getInstance();
        datePicker = new DatePickerBuilder(this, new OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View v) {/*选中事件回调*/
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // A picked date such as 3 May 2010 is shown as "2010-05-03". The same text later
                // becomes the submitted birthday.
                dateView.setText(format.format(date));
                fieldsFilled[2] = true;
                refreshSubmitState();
            }
        }).setDate(selectedDate).setRange(startDate, endDate).setLayout(R.layout.layout_date_picker, new OnPickerLayoutListener() {
            @Override
            public void onLayoutInflated(View v) {
                TextView finish = v.findViewById(R.id.tv_finish);
                TextView cancel = v.findViewById(R.id.tv_cancel);
                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // confirm comes before dismiss so the selection is delivered to
                        // onDateSelect before the picker closes.
                        datePicker.confirm();
                        datePicker.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.dismiss();
                    }
                });
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false,})
                .setCyclic(false)
                .setDividerColor(Color.parseColor("#eeeeee"))
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the layout listener added in initViews, so no adjustments run on a destroyed
        // screen.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        KeyboardHelper.reset();
        if (avatarSelectDialog != null) {
            // Dismissing the dialog here avoids leaking its window once the activity is gone.
            avatarSelectDialog.dismiss();
        }
    }

    @Override
    public void onGlobalLayout() {
        KeyboardHelper.adjustForKeyboard(scrollView, completeButton, seatView);
    }

    public void pickAvatarFromAlbum() {
        // When the work directory is ready, the avatar directory is requested before the album
        // opens.
        if (StorageUtil.initWorkDirectory()) {
            StorageUtil.getAvatarDir();
        }
        if (imagePicker != null) {
            imagePicker.openAlbum();
        }
    }

    public void takeAvatarPhoto() {
        if (StorageUtil.initWorkDirectory()) {
            StorageUtil.getAvatarDir();
        }
        if (imagePicker != null) {
            imagePicker.openCamera();
        }
    }

    private ActionCallback avatarSourceListener = new ActionCallback() {

        @Override
        public void onCameraClick() {
            // The choice dialog closes before the permission request, then camera permission is
            // requested for this activity.
            if (avatarSelectDialog != null) {
                avatarSelectDialog.dismiss();
            }
            CompleteInfoPermissionHelper.requestCameraPermission(CompleteInfoActivity.this);
        }

        @Override
        public void onAlbumClick() {
            if (avatarSelectDialog != null) {
                avatarSelectDialog.dismiss();
            }
            CompleteInfoPermissionHelper.requestStoragePermission(CompleteInfoActivity.this);
        }
    };

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission outcome is passed to the helper, keyed by request code.
        CompleteInfoPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            // Results for album, camera and crop requests go back to the picker, which reports
            // through onCropped or onError.
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCropped(final File file) {
        // Shows the cropped file at once. avatarUrl only changes after handleAvatarImg stores the
        // uploaded URL.
        Glide.with(this).load(file).into(avatarView);
        refreshSubmitState();
        //后台更新头像
        AccountPresenter.getInstance().onUploadAvatarImg(className, file);
    }

    @Override
    public void onError(Exception e) {
        AppUtil.showToast("获取头像失败");
    }

    @Override
    public void onPicked(File file) {

    }


    private void refreshSubmitState() {
        // Stops at the first false flag and disables the button. Example: name "Tom" with no sex
        // chosen gives flags {true, false, …}, so the loop returns at index 1.
        for (Boolean filled : fieldsFilled) {
            if (!filled) {
                completeButton.setEnabled(false);
                return;
            }
        }
        name = nameInput.getText().toString().trim();
        // The sex flag being true means one option is selected, so an unselected boy view here
        // implies girl (1).
        sex = boyView.isSelected() ? 0 : 1;
        birthday = dateView.getText().toString();
        UserInfo userInfo = UserDatabase.getInstance().loadUser();
        if (userInfo != null) {
            // avatarUrl comes from the stored user, which handleAvatarImg updates after an upload.
            avatarUrl = userInfo.getAvatar();
        }
        completeButton.setEnabled(true);
    }

    @Override
    public void finish() {
        // Hides the keyboard on every exit path, covering both the close button and a successful
        // submit.
        KeyboardHelper.hideKeyboard(this);
        super.finish();
    }

    /**
     * 更新头像图片响应
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAvatarImg(AvatarImgRespBean bean) {
        // Saves the returned URL into the stored user, then refreshes so avatarUrl picks it up
        // when all fields are filled.
        if (checkResponse(bean)) {
            if (!TextUtils.isEmpty(bean.getData().getUrl())) {
                UserInfo userInfo = UserDatabase.getInstance().loadUser();
                userInfo.setAvatar(bean.getData().getUrl());
                UserDatabase.getInstance().saveUser(userInfo);
            }
            refreshSubmitState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCompleteInfo(CompleteInfoRespBean bean) {
        // Continues only when handleAuthError returns false; a code of "0" means success, and any
        // other code shows the server message.
        if (!handleAuthError(bean)) {
            if (bean.getCode().equals("0")) {
                UserInfo localUserInfo = UserSession.getInstance().getUserInfo();
                UserInfo userInfo = bean.getData().getUserInfo();
                String avatar = userInfo.getAvatar();
                String name = userInfo.getName();
                int sex = userInfo.getSex();
                String birthday = userInfo.getBirthday();
                String birthdayFormat = userInfo.getBirthdayFormat();
                // Each non-empty server value overwrites the session copy. Sex is applied only
                // when it is 0 or more.
                if (!TextUtils.isEmpty(avatar)) {
                    localUserInfo.setAvatar(avatar);
                }
                if (!TextUtils.isEmpty(name)) {
                    localUserInfo.setName(name);
                }
                if (sex >= 0) {
                    localUserInfo.setSex(sex);
                }
                if (!TextUtils.isEmpty(birthday)) {
                    localUserInfo.setBirthday(birthday);
                }
                if (!TextUtils.isEmpty(birthdayFormat)) {
                    localUserInfo.setBirthdayFormat(birthdayFormat);
                }

                // Mobile, child id and user id come back encrypted and are decrypted with the
                // stored token origin. Each one only fills a local value that is empty, so
                // existing identities are kept.
                String tokenOrigin = PreferenceHelper.getTokenOrigin();
                String mobile = AesCipher.decryptWithKey(userInfo.getMobile(), tokenOrigin);
                String childId = AesCipher.decryptWithKey(userInfo.getChildId(), tokenOrigin);
                String userId = AesCipher.decryptWithKey(userInfo.getUserId(), tokenOrigin);
                if (TextUtils.isEmpty(localUserInfo.getMobile()) && !TextUtils.isEmpty(mobile)) {
                    localUserInfo.setMobile(mobile);
                }
                if (TextUtils.isEmpty(localUserInfo.getChildId()) && !TextUtils.isEmpty(childId)) {
                    localUserInfo.setChildId(childId);
                }
                if (TextUtils.isEmpty(localUserInfo.getUserId()) && !TextUtils.isEmpty(userId)) {
                    localUserInfo.setUserId(userId);
                }

                AppUtil.showToast("完善信息成功");
                UserSession.getInstance().setUserInfo(localUserInfo);
                // A first-login value of "0" asks the main screen to show its tip. The session is
                // updated before navigating.
                boolean showTip = "0".equals(userInfo.getFirstLogin());
                NavigationUtil.startMainActivity(mContext, showTip);
                finish();
            } else {
                AppUtil.showToast(bean.getMessage());
            }

        }
    }

}
