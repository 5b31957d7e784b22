/*
 * Shows the user panel, redrawn by updateUserInfo from the UserSession's current UserInfo in one
 * of three states: logged out (no mobile number), logged in without a child name, or a full
 * profile with avatar, age and sex. The redraw runs on each resume through lazyLoad, when a
 * UserInfoEvent requesting refresh arrives on the main thread, and after logout is confirmed in a
 * dialog. Clicks route to login, profile completion, or web pages for the course description and
 * privacy protocol. updateUserInfo relies on the view fields set in initViews.
 */
package com.cyvozo.braintrain.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.event.UserInfoEvent;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.dialog.CustomLayoutDialog;
import com.cyvozo.braintrain.glide.GlideUtils;
import com.cyvozo.braintrain.ui.activity.CompleteInfoActivity;
import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.netlib.utils.HttpUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment {
    /**
     * Set in onAttach and used to start activities and build the logout dialog.
     */
    private Context mContext;

    private ImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    private ImageView sexIconView;
    private TextView sexView;
    private TextView loginOutView;
    private LinearLayout infoLayout;
    private TextView tipView;
    private View splitView;

    private ImageView completeView;
    private RelativeLayout completeLayout;

    /**
     * Snapshot taken by each updateUserInfo; onClick branches on it, so it can lag behind the
     * session until the next redraw.
     */
    private UserInfo userInfo;

    @Override
    protected boolean usesEventBus(){
        // Returning true makes the base class register this fragment so handleRefreshUserInfo
        // receives events.
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Calling lazyLoad here redraws the panel every time the fragment comes back into view,
        // picking up logins or profile edits made elsewhere.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();

        pageName = "tool";
        updateUserInfo();
    }

    @Override
    public void initViews(View view) {
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        nameView.setOnClickListener(this);
        ageView = view.findViewById(R.id.tv_age);
        sexIconView = view.findViewById(R.id.iv_sex);
        sexView = view.findViewById(R.id.tv_sex);
        loginOutView = view.findViewById(R.id.tv_login_out);
        loginOutView.setOnClickListener(this);
        infoLayout = view.findViewById(R.id.layout_info);
        tipView = view.findViewById(R.id.tv_tip);
        // The protocol rows only need click wiring, so their views are not kept.
        findClickableView(view, R.id.layout_protocol_bt);
        findClickableView(view, R.id.layout_protocol_privacy);

        splitView = view.findViewById(R.id.view_split);

        // Long press on the name logs build information
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringBuilder sb = new StringBuilder();
                sb.append("1.0.0").append("\n")
                        .append("100").append("\n")
                        .append(BTApplication.getInstance().getDebugInfo());

                Log.d(tag, sb.toString());
                // Returning false leaves the long press unconsumed, so a normal click on the name
                // can still fire afterwards.
                return false;
            }
        });

        completeView = findView(view, R.id.iv_complete);
        completeLayout = findClickableView(view, R.id.layout_complete);

        TextView versionView = findView(view, R.id.tv_version);
        // The version_name format string receives the installed version name.
        versionView.setText(String.format(getString(R.string.version_name), AppUtil.getVersionName()));
    }

    protected void updateUserInfo(){
        // The session must return a non-null UserInfo, since it is dereferenced immediately.
        userInfo = UserSession.getInstance().getUserInfo();
        // An empty mobile number marks the logged-out state: default avatar, login prompt, and
        // profile details, split line, logout and completion icon all hidden.
        if(TextUtils.isEmpty(userInfo.getMobile())){
            avatarView.setImageResource(R.drawable.ic_user_pho);
            nameView.setText(getString(R.string.login_and_regist));
            tipView.setText("登录后获取专属学习计划");
            infoLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.GONE);
            loginOutView.setVisibility(View.GONE);
            completeView.setVisibility(View.GONE);
        }else{
            completeView.setVisibility(View.VISIBLE);
            // Logged in but without a name: placeholder nickname and completion tip are shown, the
            // info row is hidden, and the avatar is left as it was.
            if(TextUtils.isEmpty(userInfo.getName())){
                nameView.setText("宝宝昵称");
                tipView.setText("完善宝贝信息，获取专属学习计划");
                tipView.setVisibility(View.VISIBLE);
                splitView.setVisibility(View.VISIBLE);
                loginOutView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }else{
                // Empty avatar, name or birthday fields leave whatever the views showed before.
                if(!TextUtils.isEmpty(userInfo.getAvatar())){
                    GlideUtils.loadImgByTargetFromUrl(activity, userInfo.getAvatar(), avatarView, R.drawable.home_img_zxm);
                }

                if(!TextUtils.isEmpty(userInfo.getName())){
                    nameView.setText(userInfo.getName());
                }

                if(!TextUtils.isEmpty(userInfo.getBirthdayFormat())){
                    ageView.setText(userInfo.getBirthdayFormat());
                }

                // Sex 0 shows the boy icon and label, 1 the girl icon and label, and any other
                // value hides both views.
                if(userInfo.getSex() == 0){
                    sexView.setVisibility(View.VISIBLE);
                    sexIconView.setVisibility(View.VISIBLE);
                    sexIconView.setImageResource(R.drawable.ic_user_boy);
                    sexView.setText("男宝宝");
                }else if(userInfo.getSex() == 1){
                    sexView.setVisibility(View.VISIBLE);
                    sexIconView.setVisibility(View.VISIBLE);
                    sexIconView.setImageResource(R.drawable.ic_user_girl);
                    sexView.setText("女宝宝");
                }else{
                    sexView.setVisibility(View.GONE);
                    sexIconView.setVisibility(View.GONE);
                }

                infoLayout.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
                splitView.setVisibility(View.VISIBLE);
                loginOutView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_name:
                // The null check covers a click arriving before the first updateUserInfo has run.
                if(userInfo == null || TextUtils.isEmpty(userInfo.getMobile())){
                    startActivity(new Intent(mContext, LoginActivity.class));
                }else if(TextUtils.isEmpty(userInfo.getName())){
                    startActivity(new Intent(mContext, CompleteInfoActivity.class));
                }
                break;

            case R.id.layout_complete:
                startActivity(new Intent(mContext, CompleteInfoActivity.class));
                break;
            case R.id.layout_protocol_bt:
                // The course page URL is the H5 host followed by "courseinfo".
                NavigationUtil.startWebViewActivity(mContext, HttpUtil.getH5Host() + "courseinfo");
                break;
            case R.id.layout_protocol_privacy:
                NavigationUtil.startWebViewActivity(mContext, "https://static.app.example/protocol.html");
                break;
            case R.id.tv_login_out:
                // A new dialog is built per click; confirming logs out, redraws into the
                // logged-out state, then dismisses.
                final CustomLayoutDialog dialog = new CustomLayoutDialog(mContext, R.layout.dialog_login_out);
                dialog.show();
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSession.getInstance().logout();
                        updateUserInfo();

                        dialog.dismiss();
                    }
                });
                break;

        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // This screen uses a red status bar instead of the white one BaseActivity sets.
        immersionBar.statusBarColor(R.color.red_ff6767).statusBarDarkFont(true, 0.2F).init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshUserInfo(UserInfoEvent event){
        // Events without the refresh flag are ignored.
        if(event.isRefreshUserInfo()){
            updateUserInfo();
        }
    }
}
