package com.cyvozo.netlib.RespBean;

/**
 * data 为 Boolean 的返回结构
 */
public class BooleanRespBean extends BaseRespBean<Boolean> {
}
