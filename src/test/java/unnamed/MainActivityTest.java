/*
 * Robolectric tests drive MainActivity's chapter list against a real ChapterStore and the shadow
 * media player. setUp clears the static player service and installs a media provider that records,
 * in call order, each data source the player opens. The download helper marks a chapter as
 * downloaded by creating its file and setting status 1. It must run before launch, because the
 * list reads chapter status when the activity starts. Each test then taps rows or menus and checks
 * the started intents, toasts, results, row views or player state.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.MainActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.musicplayer.MusicPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

/**
 * The chapter list as MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Field initialisers run for each test instance, before setUp, so every test resolves the
     * application and the book name afresh.
     */
    Application app=RuntimeEnvironment.getApplication();
    String book=app.getString(R.string.book_name);
    ChapterStore store;
    /**
     * Filled by the provider below in the order the player asks for sources;
     * aTrackStillBufferingIsSkippedInOrder compares it with the expected file paths.
     */
    ArrayList<DataSource> played=new ArrayList<DataSource>();

    @Before
    public void setUp() {
        // The service is a static field and outlives an activity, so it is cleared here; otherwise
        // a player from an earlier test would leak into the next one.
        MainActivity.musicPlayerService=null;
        store=new ChapterStore(app);
        // The host's media: every file is a second long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // The shadow calls this once for each data source it is given, which is why recording
            // here captures load order.
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(1000,0);
            }
        });
    }

    /** Gives the chapter at this index its file and status 1, as a download does. */
    static Chapter download(Application app,ChapterStore store,int index) throws Exception {
        // The index goes into the book's chapter array, so an index outside the five chapters
        // throws.
        Chapter chapter=store.getChapters(app.getString(R.string.book_name))[index];
        File file=MusicPlayerService.getChapterFile(app,app.getString(R.string.book_name),chapter.getName());
        // The parent directory must exist first, or createNewFile throws an IOException.
        file.getParentFile().mkdirs();
        file.createNewFile();
        store.setChapterStatus(chapter.getId(),1);
        return chapter;
    }

    static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class,intent).setup().get();
    }

    static ListView list(MainActivity activity) {
        return (ListView)activity.findViewById(R.id.listView);
    }

    @Test
    public void launchListsEveryChapterColouredByStatus() throws Exception {
        download(app,store,1);
        ListView listView=list(launch(null));

        // Only chapter index 1 is downloaded, so row 0 keeps the status-0 dark grey and row 1
        // takes the status-1 red.
        assertEquals(5,listView.getAdapter().getCount());
        TextView first=(TextView)listView.getAdapter().getView(0,null,listView).findViewById(R.id.chapterId);
        TextView second=(TextView)listView.getAdapter().getView(1,null,listView).findViewById(R.id.chapterId);
        assertEquals("Chapter 1",first.getText().toString());
        assertEquals(Color.DKGRAY,first.getCurrentTextColor());
        assertEquals(Color.rgb(182,54,54),second.getCurrentTextColor());
    }

    @Test
    public void downloadMenuListsOnlyChaptersStillToDownload() throws Exception {
        download(app,store,0);
        MainActivity main=launch(null);
        // This clicks the menu item whose id is 0, and the intent it starts is then launched as a
        // second activity.
        shadowOf(main).clickMenuItem(0);

        ListView listView=list(launch(shadowOf(main).getNextStartedActivity()));
        // With chapter 0 downloaded, 4 of the 5 chapters remain, and the first of them is the
        // second chapter.
        assertEquals(4,listView.getAdapter().getCount());
        assertEquals("Adhyay 2",((Chapter)listView.getAdapter().getItem(0)).getName());
    }

    @Test
    public void downloadMenuWithNothingLeftSaysUpToDateAndCloses() throws Exception {
        for(int i=0;i<5;i++)
            download(app,store,i);
        Intent intent=new Intent().putExtra(AppConstants.IntentExtras.callingActivityKey,AppConstants.IntentExtras.downloadManagerActivityKey);
        // The lifecycle stops short of resume, so the toast and finish() must come from create or
        // start.
        MainActivity main=Robolectric.buildActivity(MainActivity.class,intent).create().start().destroy().get();

        assertEquals("All Tracks are up-to-date.",ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aClosedListNoLongerTakesTheUpdateBroadcast() {
        // Pausing and resuming again re-registers the update receiver, and destroy must still
        // leave none registered.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume().destroy();

        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.sonicoctaves.baal_sanskar_marathi_demo.updateui")));
    }

    @Test
    public void bookWithoutChaptersSaysNoneFoundAndCloses() {
        // With appVersionKey set to 1, the book yields no chapters here, so the activity shows a
        // toast and finishes during create or start.
        MainActivity main=Robolectric.buildActivity(MainActivity.class,new Intent().putExtra(AppConstants.IntentExtras.appVersionKey,1)).create().start().get();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Tracks found"));
        assertTrue(main.isFinishing());
    }

    static void idle() {
        // This runs the work posted to the main thread, such as the player finishing preparation,
        // which the tap tests need before they check the player intent or playing state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingADownloadedChapterPlaysItAndOpensThePlayer() throws Exception {
        Chapter chapter=download(app,store,2);
        MainActivity main=launch(null);
        list(main).performItemClick(null,2,0);
        idle();

        Intent opened=shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(),opened.getComponent().getClassName());
        assertEquals(2,opened.getIntExtra(AppConstants.IntentExtras.selectedChapterIndexKey,-1));
        assertEquals(book,opened.getStringExtra(AppConstants.IntentExtras.selectedBookNameKey));
        assertEquals("ChapterListFragment",opened.getStringExtra(AppConstants.IntentExtras.callingActivityKey));
        assertFalse(opened.getBooleanExtra(AppConstants.IntentExtras.isSameChapterOpenedKey,true));
        assertEquals(chapter.getId(),MainActivity.musicPlayerService.getLoadedChapterId());
        assertTrue(MainActivity.musicPlayerService.isPlaying());
    }

    @Test
    public void tappingTheLoadedChapterAgainSaysItIsTheSame() throws Exception {
        download(app,store,0);
        download(app,store,1);
        MainActivity main=launch(null);
        list(main).performItemClick(null,0,0);
        idle();
        // The first tap's intent is drained, so the next call returns the intent from the second
        // tap.
        shadowOf(main).getNextStartedActivity();
        list(main).performItemClick(null,0,0);

        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(AppConstants.IntentExtras.isSameChapterOpenedKey,false));
    }

    @Test
    public void aTrackStillBufferingIsSkippedInOrder() throws Exception {
        ArrayList<DataSource> expected=new ArrayList<DataSource>();
        for(int i=0;i<3;i++)
            expected.add(DataSource.toDataSource(MusicPlayerService.getChapterFile(app,book,download(app,store,i).getName()).getPath()));
        MainActivity main=launch(null);
        // There is no idle between the two taps, so chapter 0 is still preparing when row 2 is
        // tapped; with shuffle on, the player is still expected to open files 0, 1 and 2 in that
        // order.
        MainActivity.musicPlayerService.setShuffle(true);
        list(main).performItemClick(null,0,0);
        list(main).performItemClick(null,2,0);

        assertEquals(expected,played);
    }

    @Test
    public void aDownloadedChapterWithoutItsFileCannotBeLoaded() throws Exception {
        Chapter chapter=download(app,store,0);
        // The file is deleted but the status stays 1, so the row still looks downloaded.
        MusicPlayerService.getChapterFile(app,book,chapter.getName()).delete();
        MainActivity main=launch(null);
        list(main).performItemClick(null,0,0);

        assertEquals(app.getString(R.string.unable_to_load_chapter),ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fromThePlayersMenuTheTapIsReturnedAsResult() throws Exception {
        download(app,store,0);
        MainActivity main=launch(new Intent().putExtra(AppConstants.IntentExtras.callingActivityKey,AppConstants.IntentExtras.musicPlayerMenuKey));
        list(main).performItemClick(null,0,0);

        // When the list is opened from the player's menu, a tap returns result code 1 with the
        // tapped index, finishes the activity and starts no activity.
        assertEquals(1,shadowOf(main).getResultCode());
        assertEquals(0,shadowOf(main).getResultIntent().getIntExtra(AppConstants.IntentExtras.selectedChapterIndexKey,-1));
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static int icon(ListView listView,int position) {
        Drawable background=listView.getAdapter().getView(position,null,listView).findViewById(R.id.chapterState).getBackground();
        // A row with no background counts as 0; otherwise the value is the drawable's resource id.
        return background==null?0:shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void theLoadedChaptersRowShowsItsPlayState() throws Exception {
        download(app,store,0);
        download(app,store,1);
        MainActivity main=launch(null);
        list(main).performItemClick(null,0,0);

        // Before idle, the loaded row shows play2; once preparation runs it shows pause, and the
        // other row shows no icon.
        assertEquals(R.drawable.play2,icon(list(main),0));
        idle();
        assertEquals(R.drawable.pause,icon(list(main),0));
        assertEquals(0,icon(list(main),1));
    }
}
