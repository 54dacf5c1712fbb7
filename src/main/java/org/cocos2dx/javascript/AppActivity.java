/*
 * Android creates this activity; onCreate runs the framework's own setup first, then passes the
 * activity to a fresh SysTools instance's init.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher activity: it sets SysTools going with itself, so the game's scripts can
 * call SysTools' static methods.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SysTools().init(this);
    }
}
