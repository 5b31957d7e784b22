/*
 * Supplies the shared lifecycle plumbing for the app's screens. onCreate attaches a tracker
 * observer, optionally registers with the default EventBus and styles the status bar through
 * ImmersionBar, and onDestroy undoes each of these. onResume and onPause bracket TCAgent and
 * MobclickAgent page events under pageName, which subclasses may reassign before resume.
 * Subclasses wanting a single live instance call registerActivity, which records them in a static
 * map keyed by simple class name. Helpers cover a loading dialog, view lookup with click wiring,
 * response checking and looping SVGA playback.
 */
package com.cyvozo.braintrain.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Slide;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.dialog.LoadingDialog;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.braintrain.util2.NetworkUtil;
import com.cyvozo.netlib.RespBean.BaseRespBean;
import com.cyvozo.tracker2.am.base.ZMTrackerActivityObserver;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Static, so one map is shared by every subclass; an entry stays until that exact instance
     * reaches onDestroy.
     */
    protected static final HashMap<String, Activity> activityMap = new HashMap<>();

    /**
     * getClass() yields the concrete subclass, so a subclass named LoginActivity gets
     * "LoginActivity" here.
     */
    protected String className = getClass().getSimpleName();
    protected Context mContext;
    protected long resumeTimestamp;
    protected ImmersionBar immersionBar;
    protected ZMTrackerActivityObserver trackerObserver;

    /**
     * Field initialisers run in order, so this copies className; subclasses overwrite it before
     * onResume to report a different page.
     */
    protected String pageName = className;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // Must exist before onResume, which dereferences it without a null check.
        trackerObserver = new ZMTrackerActivityObserver(this);
        getLifecycle().addObserver(trackerObserver);
        // usesEventBus() must return the same value in onDestroy so that register and unregister
        // stay paired.
        if(usesEventBus()){
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        if(isImmersionEnabled()){
            // Only set when immersion is enabled; setStatusBarColor dereferences it, so subclasses
            // that return false must not call that method.
            immersionBar = ImmersionBar.with(this);
            setStatusBarColor(R.color.white);
        }
    }

    protected boolean isImmersionEnabled(){
        return true;
    }

    protected void setFullScreen(){
        // Android requires window features to be requested before setContentView, so subclasses
        // must call this first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setSlideTransition(){
        getWindow().setEnterTransition(new Slide().setDuration(500));
        getWindow().setExitTransition(new Slide().setDuration(500));
    }

    protected void setStatusBarColor(int colorId){
        immersionBar.setFitsSystemWindows(true).statusBarColor(colorId).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen; the super call still runs afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer's page event starts after this, under the name the subclass has set.
        trackerObserver.setPageName(pageName);
        TCAgent.onPageStart(mContext, pageName);
        // Classes whose names end in "Fragment" skip the MobclickAgent page start; the
        // session-level onResume below still runs for them.
        if(!className.endsWith("Fragment")){
            MobclickAgent.onPageStart(pageName);
        }
        MobclickAgent.onResume(this);

        resumeTimestamp = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(mContext, pageName);
        if(!className.endsWith("Fragment")) {
            MobclickAgent.onPageEnd(pageName);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if(usesEventBus()){
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        if(immersionBar != null){
            immersionBar.destroy();
        }

        // Recomputed the same way registerActivity builds its key, so both address the same entry.
        String key = getClass().getSimpleName();
        Activity ac = activityMap.get(key);
        // The identity check matters because registerActivity may already have replaced this
        // instance with a newer one, and removing blindly would drop the newer entry.
        if (ac != null && ac == this) {
            activityMap.remove(key);
        }

        if(trackerObserver != null){
            getLifecycle().removeObserver(trackerObserver);
            trackerObserver = null;
        }
        super.onDestroy();
    }

    // Keeps a single running instance per activity class, finishing the older one
    protected synchronized void registerActivity() {
        String tag = getClass().getSimpleName();
        synchronized (activityMap) {
            Activity activity = activityMap.get(tag);
            if (activity != null) {
                activity.finish();
                activityMap.remove(tag);
            }
            // The older instance is finished first; when its onDestroy later runs, the identity
            // check leaves this new entry in place.
            activityMap.put(tag, this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onGlobalLayout() {

    }

    public void showLoading() {
        // The dialog is created lazily once and reused, and a second showLoading while visible
        // does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * The id must exist in the current layout, since the result is dereferenced without a null
     * check.
     */
    protected <T extends View> T findClickableView(int id) {
        T view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    protected abstract boolean usesEventBus();

    /**
     * Returns true after showing the server message, logging out and opening the login screen, so
     * callers should stop handling this response.
     */
    protected boolean handleAuthError(BaseRespBean respBean) {
        boolean isLoginError = false;
        if(respBean.getCode().equals("app_non_authentication")){
            AppUtil.showToast(respBean.getMessage());
            UserSession.getInstance().logout();
            NavigationUtil.startLoginActivity(mContext);
            isLoginError = true;
        }

        return isLoginError;
    }

    /**
     * True only for code "0" whose tag matches this activity's className; for example a success
     * bean tagged for another screen returns false without a toast, while other unknown codes show
     * their message.
     */
    protected boolean checkResponse(BaseRespBean respBean){
        if(handleAuthError(respBean)){
            return false;
        }

        if(" -1001".equals(respBean.getCode())){
            return false;
        }

        if("0".equals(respBean.getCode())){
            return className.equals(respBean.getTag());
        }else{
            AppUtil.showToast(respBean.getMessage());
        }
        return false;
    }

    protected void loadSvgaAnimation(final SVGAImageView imageView, String filePath){
        imageView.stopAnimation();
        // Integer.MAX_VALUE loops makes playback effectively endless.
        imageView.setLoops(Integer.MAX_VALUE);
        SVGAParser parser = new SVGAParser(this);
        // Parsing finishes asynchronously; errors are ignored, leaving the view stopped by the
        // earlier stopAnimation.
        parser.parse(filePath, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable imageDrawable = new SVGADrawable(videoItem);
                imageView.setImageDrawable(imageDrawable);
                imageView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 2017 trigger the hook, and only while the network is
        // connected.
        if(requestCode == 2017 && NetworkUtil.isNetworkConnected(getApplicationContext())){
            onLoginResult();
        }
    }

    protected void onLoginResult(){

    }

    // Swallows touch-downs while AppUtil reports a repeated click
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN ) {
            if(AppUtil.isDoubleClick()){
                // Returning true consumes the down event, so no child view sees the start of the
                // tap.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Applies the default configuration to the returned resources on every call
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults resets font scale to 1.0, so the system font-size setting does not resize
        // text on these screens.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res ;
    }



}
