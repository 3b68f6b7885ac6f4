/*
 * Uses Umeng's WeChat callback activity unchanged as the app's WeChat entry activity.
 */
package com.jalvotec.jypt.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity {

}
