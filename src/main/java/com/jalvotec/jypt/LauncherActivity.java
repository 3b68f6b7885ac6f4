package com.jalvotec.jypt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvotec.jypt.activity.LoginActivity;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.constant.MyApp;

/**
 * The launcher: opens the main screen when signed in, else sign-in, and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MyApp.isLogin(this) ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
