package com.cyvozo.netlib.RespBean;

/**
 * data 为 String 的返回结构
 */
public class StringRespBean extends BaseRespBean<String> {
}
