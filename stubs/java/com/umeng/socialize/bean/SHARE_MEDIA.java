// Stand-in for UMeng social's SHARE_MEDIA: the sign-in / share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
