/*
 * Only two platforms are kept; the SDK's enum lists many more, such as QQ and SINA.
 */
package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK (a share service, not served): the platforms this app shares to.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
