// Stand-in for the Cocos engine's game activity: no engine; a plain placeholder where the game would draw.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("GAME");
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(0xFF2E7D32);
        game.setGravity(Gravity.CENTER);
        setContentView(game);
    }

    /** The stand-in has no GL thread: the task runs on the UI thread. */
    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
