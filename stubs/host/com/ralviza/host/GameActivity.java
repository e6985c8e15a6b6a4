/*
 * Stand-in (stubs/) for the game that embeds the SDK, which is not rebuilt: it starts
 * GameControl as the game does and has the two buttons that the game's native code
 * would turn into GameControl.callPlatformMoreGame() and callPlatformQuitGame().
 */
package com.ralviza.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralviza.api.GameControl;
import com.ralviza.api.IGameControlInterface;

public class GameActivity extends Activity implements IGameControlInterface {

    private GameControl mGameControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        Button moreGames = new Button(this);
        moreGames.setText("More games");
        moreGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameControl.callPlatformMoreGame();
            }
        });
        layout.addView(moreGames);
        Button quit = new Button(this);
        quit.setText("Quit");
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameControl.callPlatformQuitGame();
            }
        });
        layout.addView(quit);
        setContentView(layout);

        mGameControl = GameControl.createInstance(this, this);
        mGameControl.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameControl.onResume();
    }

    @Override
    protected void onPause() {
        mGameControl.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mGameControl.onDestory();
        super.onDestroy();
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        // With no GL thread, the task goes to the UI thread: it runs at once when called there,
        // and otherwise when the main looper is next idled.
        runOnUiThread(runnable);
    }
}
