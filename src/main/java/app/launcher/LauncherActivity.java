/*
 * Creates the launcher screen from its layout and passes control to the MainController singleton,
 * which drives every update stage from here on.
 */
package app.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.game.hotupdate.core.MainController;

import my.alvinex.common.R;

/**
 * The app's launcher: shows the update screen and hands it to MainController, which runs the hot
 * update and then starts MainActivity.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        MainController.getInstance().start(this);
    }
}
