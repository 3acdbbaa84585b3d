// Stand-in for the Cocos engine's JS bridge: keeps and logs each script the game is given.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        Log.i("JSBridge", script);
        scripts.add(script);
        return 0;
    }
}
