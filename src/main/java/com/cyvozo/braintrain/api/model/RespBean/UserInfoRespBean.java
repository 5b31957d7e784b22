/*
 * Response wrapper whose data is a UserInfo object, with nothing added.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.netlib.RespBean.BaseRespBean;

public class UserInfoRespBean extends BaseRespBean<UserInfo> {
}
