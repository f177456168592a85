package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for Unity's game activity: a plain view is shown where the engine would draw the game.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
