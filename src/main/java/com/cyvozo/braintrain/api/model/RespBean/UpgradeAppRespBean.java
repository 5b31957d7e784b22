/*
 * Response wrapper typing its data as UpgradeAppInfo, adding no fields of its own.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.api.model.RespBean.item.UpgradeAppInfo;
import com.cyvozo.netlib.RespBean.BaseRespBean;

public class UpgradeAppRespBean extends BaseRespBean<UpgradeAppInfo> {
}
