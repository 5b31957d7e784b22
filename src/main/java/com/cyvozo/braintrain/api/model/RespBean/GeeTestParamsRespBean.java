/*
 * Response wrapper typing its data as GeeTestParamsInfo, adding no fields of its own.
 */
package com.cyvozo.braintrain.api.model.RespBean;

import com.cyvozo.braintrain.api.model.RespBean.item.GeeTestParamsInfo;
import com.cyvozo.netlib.RespBean.BaseRespBean;

public class GeeTestParamsRespBean extends BaseRespBean<GeeTestParamsInfo> {

}
