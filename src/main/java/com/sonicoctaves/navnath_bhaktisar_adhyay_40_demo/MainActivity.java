package com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import unnamed.AppConstants;
import unnamed.ChapterListFragment;
import unnamed.MusicPlayerService;

/**
 * The start: creates the shared player once, then hosts the chapter list. Its Download menu
 * opens the list again with only the chapters still to download.
 */
public class MainActivity extends Activity {

    /**
     * One player per process. It survives activity recreation and is built on the application
     * context.
     */
    public static MusicPlayerService musicPlayerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built only once, so later launches of this screen share the same player.
        if(musicPlayerService==null)
            musicPlayerService=new MusicPlayerService(getApplicationContext());

        // The list requires its caller's tag, so a plain launch is tagged as MainActivity.
        if(getIntent().getStringExtra(AppConstants.IntentExtras.callingActivityKey)==null)
            getIntent().putExtra(AppConstants.IntentExtras.callingActivityKey,AppConstants.IntentExtras.mainActivityKey);

        // On recreation the fragment manager restores the list, so adding it again would make a
        // second copy.
        if(savedInstanceState==null)
            getFragmentManager().beginTransaction().add(android.R.id.content,new ChapterListFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.download);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The single menu item reopens this screen, tagged with the download manager key, so the
        // list shows only chapters still to download.
        Intent intent=new Intent(this,MainActivity.class);
        intent.putExtra(AppConstants.IntentExtras.callingActivityKey,AppConstants.IntentExtras.downloadManagerActivityKey);
        startActivity(intent);
        return true;
    }
}
