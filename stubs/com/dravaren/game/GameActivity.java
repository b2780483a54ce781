// Stand-in for the game engine's activity that SPARK_GAME_ACTIVITY names: an empty Activity.
package com.dravaren.game;

import android.app.Activity;

public class GameActivity extends Activity {}
