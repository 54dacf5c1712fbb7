/*
 * Subclasses override init to start up with a Context; here it does nothing.
 */
package org.cocos2dx.javascript.service;

import android.content.Context;

/**
 * Base of the project's SDK services; each is set going by init with the app's context.
 */
public class SDKClass {
    public void init(Context context) {
    }
}
