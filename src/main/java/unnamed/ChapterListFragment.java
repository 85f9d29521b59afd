/*
 * Lists the chapters of one book and lets the user either play a downloaded chapter or start
 * downloading one that is missing. onCreateView reads the calling screen, the app version and an
 * optional highlighted chapter from the activity's intent, picks the full or demo book name, and
 * loads the chapters from ChapterStore; when the caller is the download manager, only chapters
 * with status 0 are listed. A tap on a chapter goes through the shared MusicPlayerService to
 * MusicPlayerActivity, or to showDownloadDialog, which hands off to DownloadManagerNewActivity.
 * Two broadcast receivers, registered in onResume and removed in onDestroy, redraw or reload the
 * list when the app broadcasts an update.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.DownloadManagerNewActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.MainActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.musicplayer.MusicPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ChapterListFragment extends BaseFragment {

    private ListView chapterListView;
    ArrayList<Chapter> chapters;
    Chapter[] chapterArray;
    /**
     * Static, so the receivers of every instance notify whichever adapter was created last; both
     * onCreateView and reloadChapters replace it.
     */
    public static ChapterAdapter chapterAdapter;
    ChapterStore chapterStore;
    Boolean chapterOpened;
    Intent intent;
    RelativeLayout hiddenLayout;
    /**
     * Must be non-null by the time a downloaded chapter is tapped, because the click handler calls
     * it directly.
     */
    private MusicPlayerService musicPlayer= MainActivity.musicPlayerService  ;
    String callingActivity;
    /**
     * -1 means the intent named no chapter, and only then does a tap check whether the tapped
     * chapter is already loaded in the player.
     */
    int highlightedChapterId=-1;
    /**
     * Static, so the chapter picked for a single download outlives this instance; it is set only
     * by the download-only-this-chapter button.
     */
    private static Chapter currentChapter;
    int appVersion;
    String bookName;
    /**
     * Kept so that onDestroy can dismiss a dialog that is still showing instead of leaking its
     * window.
     */
    Dialog downloadDialog;
    String downloadMode;
    /**
     * Used only to test whether the device is offline before a download screen is opened.
     */
    DownloadChecker connectivityChecker;

    /**
     * Redraws the existing rows, such as their play/pause icons, without reading the chapters
     * again.
     */
    BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            Log.e("ChapterListFragment", "Received a broadcast to update UI");

            chapterAdapter.notifyDataSetChanged();
            chapterListView.setAdapter(chapterAdapter);
        }
    };

    /**
     * Unlike uiUpdateReceiver, this one reads ChapterStore again: notifyDataSetChanged reaches the
     * old adapter, reloadChapters builds a new one, and setAdapter then attaches that new one once
     * more.
     */
    BroadcastReceiver downloadUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            Log.e("ChapterListFragment", "Received a broadcast to update Download UI");

            chapterAdapter.notifyDataSetChanged();
            reloadChapters();
            chapterListView.setAdapter(chapterAdapter);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_song_list, container, false);
        hiddenLayout=(RelativeLayout)v.findViewById(R.id.containerLayout);
        // The shared layout's container, control bar and index seek bar are hidden so that this
        // screen shows only the chapter list.
        hiddenLayout.setVisibility(View.GONE);

            //Hide controlBar
        Toolbar controlBar=(Toolbar)v.findViewById(R.id.musicPlayerBar);
        controlBar.setVisibility(View.GONE);

        //Hide indexSeekLayout
        LinearLayout indexSeekLayout=(LinearLayout)v.findViewById(R.id.indexSeekLayout);
        indexSeekLayout.setVisibility(View.GONE);

        chapters = new ArrayList<Chapter>();
        connectivityChecker=new DownloadChecker();
        // The activity's intent must carry a callingActivity extra, because that value is
        // dereferenced below without a null check.
        intent=getActivity().getIntent();
        chapterStore=new ChapterStore(getActivity());

        highlightedChapterId=intent.getIntExtra(AppConstants.IntentExtras.highlightedChapterIdKey,-1);
        callingActivity=intent.getStringExtra(AppConstants.IntentExtras.callingActivityKey);
        appVersion=intent.getIntExtra(AppConstants.IntentExtras.appVersionKey,0);
        bookName=appVersion==0?getResources().getString(R.string.book_name):getResources().getString(R.string.book_name_demo);
        // The query here must match the one in reloadChapters so that a reload shows the same
        // filtered set.
        chapterArray=callingActivity.equalsIgnoreCase("DownloadManagerActivity")?chapterStore.getChaptersByStatus(bookName,0):chapterStore.getChapters(bookName);

        // A null array means there are no chapters, so the else branch finishes the activity with
        // a message instead of showing an empty list.
        if(chapterArray!=null)
        {
            chapters.addAll(Arrays.asList(chapterArray));
            chapterAdapter = new ChapterAdapter(getActivity(), R.layout.list_item_chapter, chapters);
            chapterListView = (ListView) v.findViewById(R.id.listView);
            chapterListView.setAdapter(chapterAdapter);

            chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    chapterOpened=true;


                    if(chapterOpened)
                    {
                        try{

                            // The status is read fresh from ChapterStore rather than from the
                            // loaded Chapter, so a chapter downloaded since the list was built
                            // counts as playable.
                            if(chapterStore.getChapterStatus(chapters.get(position).getId())!=0)
                            {

                                Log.d("ChapterListFragment", "chapter status" + chapterStore.getChapterStatus(chapters.get(position).getId()));

                                //Skip Next if buffering
                                try {
                                    if(musicPlayer.isBuffering()) {
                                            musicPlayer.setShuffle(false);
                                            musicPlayer.skipNext();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                                //Check if the selected chapter is already loaded in the player
                                boolean sameChapter=false;
                                if (highlightedChapterId == -1)
                                    if(musicPlayer.hasNext() && musicPlayer.isPrepared()){

                                        // chapterArray and chapters hold the same chapters in the
                                        // same order, because chapters is filled from
                                        // chapterArray, so a list position indexes both. In the
                                        // playlist, index 2 must match the book and index 1 the
                                        // chapter name, ignoring case; for example, book "A" and
                                        // tapped chapter "B" match the entries {…, "B", "A"}.
                                        String trackDetails[] = musicPlayer.getPlaylist();

                                        if (trackDetails != null
                                                && bookName.equalsIgnoreCase(trackDetails[2]) && chapterArray[position].getName().equalsIgnoreCase(trackDetails[1]))
                                            sameChapter = true;
                                    }

                                //Update track information in service
                                if(musicPlayer.updateTrackInfo(bookName,chapterArray[position].getName(),0,0,0,0))
                                {
                                    //Open MusicPlayerActivity
                                    intent = new Intent(getActivity().getApplicationContext(), MusicPlayerActivity.class);
                                    // MusicPlayerActivity receives the tapped position and the
                                    // book name, and isSameChapterOpened tells it whether this
                                    // chapter was already loaded.
                                    intent.putExtra(AppConstants.IntentExtras.selectedChapterIndexKey, position);
                                    intent.putExtra(AppConstants.IntentExtras.selectedBookNameKey,bookName);
                                    intent.putExtra(AppConstants.IntentExtras.callingActivityKey,"ChapterListFragment");
                                    intent.putExtra(AppConstants.IntentExtras.isSameChapterOpenedKey,sameChapter);


                                    // When this screen was opened from the player's menu, the
                                    // intent is returned as the result with code 1 and this screen
                                    // finishes, instead of starting another MusicPlayerActivity.
                                    if(callingActivity.equals(AppConstants.IntentExtras.musicPlayerMenuKey)) {
                                        //Pass data to MusicPlayerActivity
                                        getActivity().setResult(1, intent);
                                        getActivity().finish();
                                    }
                                    else
                                        startActivity(intent);

                                }
                                else
                                    Toast.makeText(getActivity().getApplicationContext(),R.string.unable_to_load_chapter,Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Only one download at a time: while DownloadManagerNewActivity has
                                // a task, a message is shown instead of the dialog.
                                if(DownloadManagerNewActivity.downloadTask==null)
                                    showDownloadDialog(position);
                                else
                                    Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.download_dialog_message),Toast.LENGTH_SHORT).show();

                            }
                        }catch (RemoteException e){e.printStackTrace();Toast.makeText(getActivity().getApplicationContext(),R.string.unable_to_load_chapter,Toast.LENGTH_SHORT).show();}
                    }
                    else
                        Toast.makeText(getActivity().getApplicationContext(),R.string.chapterList_Swipe_Hint,Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            String toastMessage;
            // From the download manager, an empty list means nothing is left to download, so the
            // message differs by caller.
            if(callingActivity.equalsIgnoreCase("DownloadManagerActivity"))
                toastMessage="All Tracks are up-to-date.";
            else
                toastMessage="No Tracks found. Please use 'Download' menu to download data.";

            Toast.makeText(getActivity().getApplicationContext(), toastMessage,Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        return v;
    }

    /**
     * Reload Chapters
     */
    public void reloadChapters()
    {
        // Clears this instance's own list; the static adapter may belong to another instance.
        chapters.clear();
        // A null result leaves the list empty and keeps the previous adapter attached.
        chapterArray=callingActivity.equalsIgnoreCase("DownloadManagerActivity")?chapterStore.getChaptersByStatus(bookName,0):chapterStore.getChapters(bookName);

        if(chapterArray!=null) {
            for(int i=0;i<chapterArray.length;i++)
                chapters.add(chapterArray[i]);

            // A fresh adapter replaces the static one, so later notifications from either receiver
            // reach this list.
            chapterAdapter = new ChapterAdapter(getActivity(), R.layout.list_item_chapter, chapters);
            chapterListView.setAdapter(chapterAdapter);
        }
    }

    public Chapter getCurrentChapter()
    {
        return currentChapter;
    }

    /**
     * Ask user for chapter download
     */
    public void showDownloadDialog(final int chapterIndex)
    {
        // A new dialog is built on every call, and only the latest one is remembered in
        // downloadDialog at the end.
        final Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        TextView header=(TextView)dialog.findViewById(R.id.header);
        TextView message=(TextView)dialog.findViewById(R.id.message);

        header.setText("This Track is not downloaded.");
        message.setText("Do you want to download it?");

        Button downloadChapter=(Button)dialog.findViewById(R.id.positiveButton);
        Button downloadBook=(Button)dialog.findViewById(R.id.neutralButton);
        Button cancel=(Button)dialog.findViewById(R.id.negativeButton);

        downloadChapter.setText(R.string.download_only_this_chapter);
        downloadBook.setText(R.string.download_book);
        cancel.setText(R.string.cancel);

        downloadChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, the user is told, and the whole activity finishes, not just the
                // dialog.
                if(connectivityChecker.isOffline(getActivity()))
                {
                    Toast.makeText(getActivity().getApplicationContext(),R.string.no_internet_conn,Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                else
                {
                    Intent intent = new Intent(getActivity().getApplicationContext(), DownloadManagerNewActivity.class);
                    intent.putExtra(AppConstants.IntentExtras.downloadOnlySelectedChapterKey, true);
                    intent.putExtra(AppConstants.IntentExtras.appVersionKey, appVersion);
                    intent.putExtra(AppConstants.IntentExtras.callingActivityKey, "ChapterListFragment");
                    // currentChapter is set before startActivity, so getCurrentChapter returns the
                    // chosen chapter from then on.
                    currentChapter=chapters.get(chapterIndex);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        downloadBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // downloadMode stays on the fragment; the intent below carries only the whole-book
                // flag and the book name.
                downloadMode = AppConstants.DownloadModes.updateMode;

                if(connectivityChecker.isOffline(getActivity()))
                {
                    Toast.makeText(getActivity().getApplicationContext(),R.string.no_internet_conn,Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                else
                {
                    Intent intent = new Intent(getActivity().getApplicationContext(), DownloadManagerNewActivity.class);
                    // false requests the whole book named under selectedBookNameKey rather than a
                    // single chapter; unlike the single-chapter case, no appVersion or caller
                    // extra is sent.
                    intent.putExtra(AppConstants.IntentExtras.downloadOnlySelectedChapterKey, false);
                        intent.putExtra(AppConstants.IntentExtras.selectedBookNameKey, bookName);

                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        downloadDialog=dialog;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both receivers listen for the same action string. They stay registered while paused,
        // so the list follows a download on the screen above it, and go in onDestroy.
        getActivity().registerReceiver(uiUpdateReceiver, new IntentFilter("com.sonicoctaves.baal_sanskar_marathi_demo.updateui"));
        getActivity().registerReceiver(downloadUpdateReceiver, new IntentFilter("com.sonicoctaves.baal_sanskar_marathi_demo.updateui"));

        // The rows are refreshed on every return to this screen, so the play icons reflect what
        // the player did in the meantime.
        chapterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DESTROYED", "ChapterList Destroyed");
        // A dialog still on screen is dismissed so that its window does not outlive the activity.
        if(downloadDialog!=null && downloadDialog.isShowing())
            downloadDialog.dismiss();
        // Without a list the activity finished before onResume, so nothing was registered.
        if(chapterListView!=null) {
            getActivity().unregisterReceiver(uiUpdateReceiver);
            getActivity().unregisterReceiver(downloadUpdateReceiver);
        }
    }
}
