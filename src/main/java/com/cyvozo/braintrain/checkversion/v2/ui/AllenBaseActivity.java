package com.cyvozo.braintrain.checkversion.v2.ui;

import android.app.Activity;

/**
 * 版本检查各页面（权限申请、升级弹窗）的基类
 */
public abstract class AllenBaseActivity extends Activity {
}
