/*
 * A launcher screen that shows nothing: it starts the consent screen and finishes at once, so Back
 * from the consent screen does not come here.
 */
package com.dranero.tea.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.check.AgreeActivity;

/**
 * The launcher: hands on to the consent screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AgreeActivity.class));
        finish();
    }
}
