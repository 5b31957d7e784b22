/*
 * Signs a user in with a phone number and an SMS code. Tapping tv_count checks the phone and
 * requests captcha init parameters from GeePresenter. handleGeeTestInit then opens the captcha
 * dialog through startGeetest. A passed captcha starts a 60-second countdown and asks
 * AccountPresenter for the code, and handleVerifCode later finishes or closes the dialog. tv_login
 * checks both fields and calls onLogin. handleLogin then decrypts the returned user fields, stores
 * the session and request id, and opens the next screen. Every server reply arrives as a
 * main-thread event-bus event, so the handlers run in response order rather than call order.
 */
package com.cyvozo.braintrain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.GeeTestParamsRespBean;
import com.cyvozo.braintrain.api.model.RespBean.LoginRespBean;
import com.cyvozo.braintrain.api.model.RespBean.item.GeeTestParamsInfo;
import com.cyvozo.braintrain.api.presenter.AccountPresenter;
import com.cyvozo.braintrain.api.presenter.GeePresenter;
import com.cyvozo.braintrain.api.service.GeeService;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.listener.TextWatcherAdapter;
import com.cyvozo.braintrain.token.AesCipher;
import com.cyvozo.braintrain.token.TokenUtils;
import com.cyvozo.braintrain.ui.view.LoginToast;
import com.cyvozo.braintrain.util.KeyboardHelper;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AnalyticsUtil;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.CountDownHelper;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.braintrain.util2.ValidatorUtil;
import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.netlib.RespBean.BooleanRespBean;
import com.cyvozo.netlib.ServiceGenerator;
import com.cyvozo.netlib.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements CountDownHelper.Listener {

    private ScrollView scrollView;
    private View phoneLine;
    private View verifLine;
    private EditText phoneInput;
    private EditText verifInput;
    private TextView countText;
    private TextView loginButton;

    /**
     * Last keyboard state seen by onGlobalLayout. It lets the "keyboard shown" adjustment run once
     * per appearance.
     */
    private boolean keyboardVisible = false;
    /**
     * Non-null only while a countdown runs. onFinish clears it and onDestroy cancels it.
     */
    private CountDownHelper countDownTimer;
    private GT3GeetestUtilsBind geetestUtils;

    /**
     * Cached by checkPhone and read later by the captcha callback, which runs after the check made
     * in onClick.
     */
    private String phone;
    private String verifCode;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActivity();
        setContentView(R.layout.activity_login);
        pageName="login";
        initViews();
        initGeetest();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);

        scrollView = findView(R.id.scrollview);
        // The activity itself is the layout listener. It is removed again in onDestroy.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        phoneInput = findViewById(R.id.et_phone);
        phoneLine = findViewById(R.id.line_phone);
        // Both watchers highlight their underline while the field is non-empty and recompute the
        // login button. The phone field reacts in onTextChanged, and the code field reacts in
        // afterTextChanged.
        phoneInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneLine.setSelected(!TextUtils.isEmpty(s));
                updateLoginButton();
            }
        });

        loginButton = findClickableView(R.id.tv_login);
        countText = findClickableView(R.id.tv_count);
        findClickableView(R.id.tv_agreement);

        verifLine = findViewById(R.id.line_verif);
        verifInput = findViewById(R.id.et_verif);
        verifInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                verifLine.setSelected(!TextUtils.isEmpty(s));
                updateLoginButton();
            }
        });
    }

    /**
     * 初始化极验
     */
    private void initGeetest() {
        // Timeouts are in milliseconds: 15 s for the SDK and 10 s for its web view.
        geetestUtils = new GT3GeetestUtilsBind(this);
        geetestUtils.setDebug(false);
        geetestUtils.setTimeout(15000);
        geetestUtils.setWebviewTimeout(10000);
    }

    /**
     * 开启极验验证
     * <p>
     * 自定义api1实现方式
     */
    private void startGeetest(JSONObject geetestInfo) {
        //设置api1 数据，如果不设置api1数据，默认使用getGeetest(final Activity activity, final String captchaUrl,
        // final String validateUrl, final JSONObject api1Json,GT3GeetestBindListener listener) 的参数url去请求数据
        geetestUtils.gtSetApi1Json(geetestInfo);
        //设置自定义监听
        geetestUtils.getGeetest(this, GeeService.URL_INIT, GeeService.URL_VERIF, null, new GT3GeetestBindListener() {
            // Passing null for the api1 JSON here is paired with the data set by gtSetApi1Json
            // above, so the SDK uses the parameters from handleGeeTestInit.
            @Override
            public void gt3CloseDialog(int num) {
                Log.i(className, "gt3CloseDialog-->num: " + num);
            }

            @Override
            public Map<String, String> gt3CaptchaApi1() {
                Log.i(className, "gt3CaptchaApi1");
                //api1 接口增加额外参数
                Map<String, String> params = new HashMap<>();
                params.put("time", System.currentTimeMillis() + "");
                return params;
            }

            @Override
            public void gt3FirstResult(JSONObject jsonObject) {
                Log.i(className, "gt3FirstResult-->" + jsonObject);
            }

            @Override
            public void gt3DialogReady() {
                Log.i(className, "gt3DialogReady");
            }

            @Override
            public void gt3GeetestStatisticsJson(JSONObject statisticsJson) {
                Log.i(className, "gt3GeetestStatisticsJson-->" + statisticsJson);
            }

            @Override
            public boolean gt3SetIsCustom() {
                Log.i(className, "gt3SetIsCustom");
                return true;
            }


            @Override
            public void gt3GetDialogResult(String result) {
                Log.i(className, "gt3GetDialogResult-->" + result);
            }

            // On success, the three captcha fields are read. A missing key throws, gets logged,
            // and then neither the countdown nor the code request happens. The countdown starts
            // before the code request is answered.
            @Override
            public void gt3GetDialogResult(boolean status, String result) {
                Log.i(className, "gt3GetDialogResult-->status: " + status + "result: " + result);
                if (status) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        final String geetest_challenge = jsonObj.getString("geetest_challenge");
                        final String geetest_seccode = jsonObj.getString("geetest_seccode");
                        final String geetest_validate = jsonObj.getString("geetest_validate");
                        // 开始倒计时
                        startCountDown();
                        // 获取验证码
                        AccountPresenter.getInstance().getVerificationCode(className,
                                phone, geetest_challenge, geetest_seccode, geetest_validate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 验证未通过，关闭验证框
                    geetestUtils.gt3TestClose();
                }
            }

            @Override
            public Map<String, String> gt3SecondResult() {
                Log.i(className, "gt3SecondResult");
                Map<String, String> params = new HashMap<>();
                params.put("test", "test");
                return params;
            }

            @Override
            public void gt3DialogSuccessResult(String result) {
            }

            @Override
            public void gt3DialogOnError(String error) {

                Log.i(className, "gt3DialogOnError-->" + error);
            }

        });
    }


    /**
     * Enabled only while both fields are non-empty. The format of the input is checked only when
     * the button is tapped.
     */
    private void updateLoginButton() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            loginButton.setEnabled(false);
        } else if (TextUtils.isEmpty(verifInput.getText())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Runs 60000 ms with a 1000 ms tick, so about 60 ticks. tv_count stays disabled until
        // onFinish.
        countDownTimer = new CountDownHelper(60 * 1000, 1000, this);
        countDownTimer.start();
        // Disabling tv_count blocks new code requests until onFinish enables it again.
        countText.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // scrollView is always set by initViews in onCreate, so the listener can be removed
        // without a null check.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        KeyboardHelper.reset();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 取消客户端请求
        geetestUtils.cancelUtils();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_agreement:
                // The agreement page URL is the H5 host followed by "agreement".
                NavigationUtil.startWebViewActivity(mContext, HttpUtil.getH5Host() + "agreement");
                break;
            case R.id.tv_count:
                // Only a valid phone moves focus to the code field and fetches captcha parameters.
                // The SMS code itself is requested only after the captcha passes.
                if (checkPhone()) {
                    // 聚焦到验证码输入框
                    focusInput(verifInput);
                    // 拉取极验初始化参数
                    GeePresenter.getInstance().getGeeTestInit(className);
                }
                break;
            case R.id.tv_login:
                // 用户这里点击登录，记录一个用户行为
                AnalyticsUtil.trackEvent(this, "login_button_click");
                // The && short-circuits, so an invalid phone skips the code check and keeps focus
                // on the phone field.
                if (checkPhone() && checkVerifCode()) {
                    AccountPresenter.getInstance().onLogin(className, phone, verifCode);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through the overridden finish, so the keyboard is hidden as well.
        finish();
    }


    /**
     * 校验手机号码
     */
    private boolean checkPhone() {
        // Spaces are stripped. For example, "123 4567 8901" becomes the 11-character "12345678901"
        // before the length and ValidatorUtil checks.
        phone = phoneInput.getText().toString().trim();
        phone = phone.replaceAll(" ", "");
        if (TextUtils.isEmpty(phone) || phone.length() < 11 || !ValidatorUtil.isPhoneNumber(phone)) {
            AppUtil.showToast(getString(R.string.toast_input_correct_phone_num));
            focusInput(phoneInput);
            return false;
        }
        return true;
    }

    /**
     * 校验验证码
     */
    private boolean checkVerifCode() {
        // Only emptiness is checked, after spaces are removed.
        verifCode = verifInput.getText().toString().trim();
        verifCode = verifCode.replaceAll(" ", "");
        if (TextUtils.isEmpty(verifCode)) {
            AppUtil.showToast(getString(R.string.toast_verif_code_empty));
            focusInput(verifInput);
            return false;
        }
        return true;
    }

    /**
     * 聚焦到输入框
     */
    public void focusInput(EditText edittext) {
        // Focusability is set first so requestFocus can succeed even if the layout turned it off.
        // showSoftInput is called with flags 0.
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) edittext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edittext, 0);
    }

    @Override
    public void onFinish(boolean finish) {
        // Resets the button to "obtain again" in red and re-enables it. The timer is dropped so
        // startCountDown can create a new one.
        countText.setText(R.string.obtain_again);
        countText.setTextColor(getResources().getColor(R.color.red_ff6767));
        countText.setEnabled(true);
        countDownTimer = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows 59.
        countText.setText(getString(R.string.remain_seconds, millisUntilFinished / 1000));
        countText.setTextColor(getResources().getColor(R.color.gray_ccc));
    }

    @Override
    public void onGlobalLayout() {
        // 当键盘弹出隐藏的时候会 调用此方法。
        if (scrollView != null) {
            Rect r = new Rect();
            scrollView.getWindowVisibleDisplayFrame(r);
            final int screenHeight = scrollView.getRootView().getHeight();
            // The part of the root view hidden below the visible frame. For example, a root height
            // of 1920 with a visible bottom of 1100 gives 820, which is over 120 and counts as the
            // keyboard being shown.
            final int heightDiff = screenHeight - r.bottom;
            if (heightDiff > 120) {
                // 软键盘显示
                if (!keyboardVisible) {
                    // Adjusts once when the keyboard appears. The hidden branch below adjusts on
                    // every layout pass while the keyboard stays hidden.
                    KeyboardHelper.adjustForKeyboard(scrollView, loginButton, null);
                }
                keyboardVisible = true;
            } else {
                // 软键盘隐藏
                KeyboardHelper.adjustForKeyboard(scrollView, loginButton, null);
                keyboardVisible = false;
            }

        }
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing, so it does not stay open over the next screen.
        KeyboardHelper.hideKeyboard(this);
        super.finish();
    }

    /**
     * 设置极验参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGeeTestInit(GeeTestParamsRespBean respBean) {
        if (checkResponse(respBean)) {
            try {
                // The loading dialog is shown and outside touches are turned off before the
                // captcha itself starts.
                geetestUtils.showLoadingDialog(this, null);
                geetestUtils.setDialogTouch(false);
                GeeTestParamsInfo data = respBean.getData();
                // Rebuilds the server's success, challenge and gt values as the api1 JSON that
                // startGeetest passes to the SDK.
                JSONObject info = new JSONObject();
                info.put("success", data.getSuccess());
                info.put("challenge", data.getChallenge());
                info.put("gt", data.getGt());
                // 加载资源并开启极验验证
                startGeetest(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置验证码
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVerifCode(BooleanRespBean respBean) {
        // The dialog is always ended. It is finished when a code was sent, and closed when the
        // server says no or the request failed.
        if (checkResponse(respBean)) {
            if (respBean.getData()) {
                AppUtil.showToast(getString(R.string.toast_verif_code_send));
                // 发送成功,完成验证过程
                geetestUtils.gt3TestFinish();
            } else {
                // 未发送，关闭验证框
                geetestUtils.gt3TestClose();
            }
        } else {
            // 网络请求失败，仍然需要关闭验证框
            geetestUtils.gt3TestClose();
        }
    }

    /**
     * 登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogin(LoginRespBean respBean) {
        // Code "0" means success. Any other code shows the server's message.
        if (respBean.getCode().equals("0")) {
            // 存储用户数据
            if (!TextUtils.isEmpty(respBean.getData().getAccessToken())) {
                UserInfo info = respBean.getData().getUserInfo();
                String accessToken = respBean.getData().getAccessToken();
                // The mobile number, child id and user id are decrypted with the access token as
                // the key. The decrypted user id, padded by TokenUtils.padToKeyLength, then
                // becomes the key for decrypting the token itself, so the user id must be
                // decrypted first.
                String decryptMobile = AesCipher.decryptWithKey(info.getMobile(), accessToken);
                String decryptChildId = AesCipher.decryptWithKey(info.getChildId(), accessToken);
                String userIdKey = AesCipher.decryptWithKey(info.getUserId(), accessToken);
                String keyword = TokenUtils.padToKeyLength(userIdKey);
                String tokenOrigin = AesCipher.decryptWithKey(accessToken, keyword);
                PreferenceHelper.saveString("key_token_origin", tokenOrigin);
                // The request id is the decrypted token, ":" and 8 random alphanumeric characters,
                // encrypted. The same encrypted value goes to ServiceGenerator and into the user
                // info.
                String requestId = tokenOrigin + ":" + TokenUtils.randomAlphanumeric(8);
                String encryptRequestId = EncryptUtils.encrypt(requestId);
                ServiceGenerator.setRequestId(encryptRequestId);
                // The decrypted values replace the encrypted ones before the info is stored in the
                // session.
                info.setAccessToken(tokenOrigin);
                info.setChildId(decryptChildId);
                info.setMobile(decryptMobile);
                info.setRequestId(encryptRequestId);
                info.setFirstLogin(respBean.getData().getFirstLogin());
                // 存储用户信息
                UserSession.getInstance().setUserInfo(info);
                LoginToast.showWithLogo(BTApplication.getContext(), getString(R.string.login_success), Toast.LENGTH_SHORT, R.drawable.icon_success);
                // 判断宝宝信息是否补充完善
                if (TextUtils.isEmpty(info.getChildId())) {
                    startActivity(new Intent(mContext, CompleteInfoActivity.class));
                } else {
                    NavigationUtil.startMainActivity(mContext, false);
                }
                finish();
            } else {
                // A success code without an access token is treated as a failed login.
                LoginToast.showWithLogo(BTApplication.getContext(), getString(R.string.login_fail), Toast.LENGTH_SHORT, R.drawable.icon_fail);
            }
        } else {
            AppUtil.showToast(respBean.getMessage());
        }
    }

}
