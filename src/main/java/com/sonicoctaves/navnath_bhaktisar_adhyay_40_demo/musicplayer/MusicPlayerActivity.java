package com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.musicplayer;

import android.app.Activity;

/**
 * The player screen that the chapter list and the download toast open; its screen lies outside
 * this project's files.
 */
public class MusicPlayerActivity extends Activity {
}
