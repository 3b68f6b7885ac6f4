/*
 * Subclasses JPush's JCommonService unchanged, giving the app its own service class for that SDK.
 */
package com.jalvotec.jypt.service;

import cn.jpush.android.service.JCommonService;

public class XService  extends JCommonService{

}
