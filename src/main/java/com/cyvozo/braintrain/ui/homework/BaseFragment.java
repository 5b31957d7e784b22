/*
 * Shared lifecycle behaviour for the app's fragments. It inflates the subclass layout and can wrap
 * it in a load-state layout. It holds back the subclass's lazyLoad until the view exists and the
 * fragment is visible. Visibility arrives through setUserVisibleHint or onHiddenChanged, and both
 * paths call tryLoad, which runs lazyLoad once per created view and then sets up the status bar.
 * Attach and detach pair the EventBus registration, resume and pause report page start and end to
 * analytics, and checkResponse gives subclasses one filter for server replies.
 */
package com.cyvozo.braintrain.ui.homework;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.dialog.CustomLayoutDialog;
import com.cyvozo.braintrain.ui.activity.BaseActivity;
import com.cyvozo.braintrain.ui.view.CustomToast;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.netlib.RespBean.BaseRespBean;
import com.cyvozo.uikit.loadstate.callback.ErrorStateCallback;
import com.cyvozo.uikit.loadstate.callback.StateCallback;
import com.cyvozo.uikit.loadstate.core.LoadStateManager;
import com.cyvozo.uikit.loadstate.core.LoadStateService;

import org.greenrobot.eventbus.EventBus;

/**
 * Base fragment:
 * lazy loading on the first visible call, optional EventBus registration,
 * optional load-state layout and status bar setup.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected LoadStateService stateLayout;

    /**
     * true once the fragment has been detached
     */
    protected boolean detached = false;
    /**
     * checkResponse matches this value against each response's tag, so a reply passes only when it
     * carries this class's simple name.
     */
    protected String tag = getClass().getSimpleName();
    /**
     * Only onHiddenChanged and setUserVisibleHint change this flag, and it starts false, so
     * lazyLoad waits until one of them reports the fragment visible.
     */
    private boolean visible = false;
    private boolean needLazyLoad = false;

    /**
     * set in onCreateView when lazy loading is armed
     */
    protected boolean initialized = false;
    /**
     * Initialised after tag, so it starts as the class's simple name (for example "HomeFragment")
     * until a subclass overwrites it, usually in lazyLoad.
     */
    protected String pageName = tag;
    /**
     * onAttach fills this by casting the host, so every host activity must be a BaseActivity or
     * attach throws ClassCastException.
     */
    protected BaseActivity activity;
    protected ImmersionBar immersionBar;

    protected abstract boolean usesEventBus();
    protected abstract int layoutId();
    protected void initViews(View v) {
    }
    protected void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout_ attributes are not applied as
        // layout params.
        View v = inflater.inflate(layoutId(), null);
        initViews(v);
        // Arming here covers a setUserVisibleHint(true) that arrived before the view existed. That
        // earlier tryLoad did nothing because needLazyLoad was still false, so this call now runs
        // lazyLoad. Each new view re-arms the flag, so lazyLoad runs again after the view is
        // recreated.
        if (isInitOnCreate()) {
            needLazyLoad = true;
            initialized = true;
            tryLoad();
        }
        if (useStateLayout()) {
            stateLayout = LoadStateManager.getDefault().register(v, new StateCallback.OnReloadListener() {
                @Override
                public void onReload(View view) {
                    onRetry(view);
                }
            });
            // The state manager's wrapper replaces the inflated view as the fragment's root, and
            // reload clicks inside it are routed to onRetry.
            v = stateLayout.getLoadLayout();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired across onResume and onPause using the current pageName; if
        // pageName changes between them, the two calls carry different names.
        MobclickAgent.onPageStart(pageName);
        TCAgent.onPageStart(activity, pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        TCAgent.onPageEnd(activity, pageName);
    }

    /**
     * whether lazy loading is armed in onCreateView; override to change
     */
    protected boolean isInitOnCreate() {
        return true;
    }

    /**
     * whether the status bar is set up when the page becomes visible; override to change
     */
    protected boolean shouldSetStatusBar() {
        return true;
    }

    /**
     * if adding loading layout, override this method and return true;
     */
    protected boolean useStateLayout() {
        return false;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        detached = false;
        activity = (BaseActivity) getActivity();

        // usesEventBus must return the same value here and in onDetach, or register and unregister
        // are unpaired. With EventBus 3 a registered class also needs at least one @Subscribe
        // method.
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onVisible() {
        //override to react when the page becomes visible
        tryLoad();
    }

    protected void onInvisible() {
        //override this method
    }

    protected void tryLoad() {
        // The flag is cleared before lazyLoad is called, which makes the load one-shot: later
        // visibility changes reach only the status-bar branch.
        if (needLazyLoad && visible) {
            needLazyLoad = false;
            lazyLoad();
        }

        // This runs on every transition to visible once initialized, so the status bar is
        // reapplied each time the page is shown, not only on the first load.
        if (visible && initialized && shouldSetStatusBar()) {
            initImmersionBar();
        }
    }

    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false).statusBarDarkFont(true, 0.2f).navigationBarWithKitkatEnable(false).init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from super rather than taken from the argument. Pager adapters
        // drive this path, while show/hide transactions drive onHiddenChanged.
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void onRetry(View v) {
        //if using reloading layout and if there is a reload button, override this method
    }

    protected boolean handleUnauthorized(BaseRespBean resp) {
        boolean ret = false;
        // getCode must not be null here. On the matching code the session is logged out and the
        // login screen opened, and true tells checkResponse to stop there.
        if (resp.getCode().equals("app_non_authentication")) {
            AppUtil.showToast(getString(R.string.non_authentication));
            UserSession.getInstance().logout();
            NavigationUtil.startLoginActivity(activity);
            ret = true;
        }
        return ret;
    }

    /**
     * returns true only for a successful response tagged for this fragment;
     * if needed, override this method
     */
    protected boolean checkResponse(BaseRespBean resp) {
        //firstly, check if is an Unauthorized response
        //then, code " -1001" shows the error state
        //last, check the tag
        boolean ret = false;
        // Worked cases: code "0" with this fragment's tag returns true. Any other code with this
        // tag shows resp.getMessage as a toast and returns false. Any code with a different tag
        // returns false silently, so replies posted for other fragments on the shared EventBus are
        // ignored. The " -1001" code shows the error state whatever the tag.
        if (!handleUnauthorized(resp)) {
            if (" -1001".equals(resp.getCode())) {
                if (stateLayout != null)
                    stateLayout.showState(ErrorStateCallback.class);
            } else if (tag.equals(resp.getTag())) {
                if ("0".equals(resp.getCode()))
                    ret = true;
                else
                    CustomToast.show(activity, resp.getMessage(), Toast.LENGTH_SHORT);
            }
        }
        return ret;
    }

    public void showLoginDialog() {
        final CustomLayoutDialog dialog = new CustomLayoutDialog(activity, R.layout.dialog_tologin, true);
        dialog.show();

        // Only the confirm button is wired; it closes the dialog before opening the login screen.
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NavigationUtil.startLoginActivity(activity);
            }
        });
    }

    protected <T extends View> T findView(View rootView, int id) {
        // The cast is unchecked, so the caller's declared type must match the view at that id, or
        // a ClassCastException surfaces at the assignment.
        return (T) rootView.findViewById(id);
    }

    protected <T extends View> T findClickableView(View rootView, int id) {
        // Clicks on this view go to this fragment's onClick, which subclasses override and switch
        // on the view id. A missing id throws NullPointerException here.
        View v = rootView.findViewById(id);
        v.setOnClickListener(this);
        return (T) v;
    }

    protected boolean redirectIfNotLogin() {
        // Returns true for a logged-out user after showing the login dialog, so callers can return
        // early.
        boolean notLogin = !UserSession.getInstance().isLoggedIn();
        if (notLogin)
            showLoginDialog();
        return notLogin;
    }

    @Override
    public void onClick(View v) {
        //override this method
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // immersionBar stays null if the page never became visible after initialization, because
        // only initImmersionBar assigns it.
        if (immersionBar != null)
            immersionBar.destroy();
    }
}
