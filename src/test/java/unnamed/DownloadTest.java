/*
 * Robolectric tests of the list's download dialog and of the download screen, run against a local
 * Python http.server that serves stubs/content on the port from content_server_url. Before each
 * test the static player and download task are reset and the server is started and polled until it
 * accepts connections; it is stopped afterwards. Download work goes either to one real thread the
 * test waits on, so a download completes, or to an executor that never runs anything, so a
 * download stays pending for the wait and cancel checks.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppConstants.IntentExtras.*;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.DownloadManagerNewActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.MainActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.musicplayer.MusicPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The download path, against the content server's stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    Application app=RuntimeEnvironment.getApplication();
    String book=app.getString(R.string.book_name);
    ChapterStore store=new ChapterStore(app);
    Process server;

    @Before
    public void startServer() throws Exception {
        // Static fields outlive a test in the same process, so a player or task left by an earlier
        // test is dropped.
        MainActivity.musicPlayerService=null;
        DownloadManagerNewActivity.downloadTask=null;
        int port=Uri.parse(app.getString(R.string.content_server_url)).getPort();
        // The server maps request paths to files under stubs/content, so book/chapter.mp3 is
        // answered from stubs/content/<book>/<chapter>.mp3; its output is discarded.
        server=new ProcessBuilder("python3","-m","http.server",String.valueOf(port),"--bind","127.0.0.1","--directory","stubs/content")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 50 connection attempts 100 ms apart, about five seconds in all, before the last
        // connect error is rethrown.
        for(int tries=1;;tries++)
            try(Socket socket=new Socket("127.0.0.1",port)) {
                return;
            } catch (IOException e) {
                if(tries==50)
                    throw e;
                Thread.sleep(100);
            }
    }

    @After
    public void stopServer() throws Exception {
        // waitFor after destroy frees the port before the next test starts its own server.
        server.destroy();
        server.waitFor();
    }

    /** Taps the chapter on the list and returns the dialog that opens. */
    static Dialog tap(MainActivity main,int position) {
        MainActivityTest.list(main).performItemClick(null,position,0);
        return ShadowDialog.getLatestDialog();
    }

    static String text(View view) {
        return ((TextView)view).getText().toString();
    }

    /** Starts the download screen that the list asked for. */
    static DownloadManagerNewActivity startDownloads(MainActivity main) {
        // Takes the intent the list last started off its queue and builds the download screen from
        // it.
        return Robolectric.buildActivity(DownloadManagerNewActivity.class,shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Starts the download screen that the list asked for and lets its download finish. */
    static DownloadManagerNewActivity runDownloads(MainActivity main) throws Exception {
        // One real thread runs the download; awaitTermination waits up to 10 seconds for the
        // submitted work to finish.
        ExecutorService executor=Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        DownloadManagerNewActivity downloads=startDownloads(main);
        // Called after setup has submitted the task, since a shut-down executor rejects new work.
        executor.shutdown();
        assertTrue(executor.awaitTermination(10,TimeUnit.SECONDS));
        MainActivityTest.idle();
        return downloads;
    }

    /** Keeps every download waiting for a thread. */
    static void holdDownloads() {
        // Every command is dropped, so doInBackground never runs and downloadTask stays non-null
        // after onPreExecute.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {}
        });
    }

    @Test
    public void aChapterNotDownloadedOffersDownloadsAndCancelDismisses() {
        // A plain launch; position 0 is the first chapter, still at status 0 in a fresh database.
        Dialog dialog=tap(MainActivityTest.launch(null),0);

        assertEquals("This Track is not downloaded.",text(dialog.findViewById(R.id.header)));
        assertEquals(app.getString(R.string.download_only_this_chapter),text(dialog.findViewById(R.id.positiveButton)));
        assertEquals(app.getString(R.string.download_book),text(dialog.findViewById(R.id.neutralButton)));
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDownloadButtonsStartTheDownloadManager() {
        MainActivity main=MainActivityTest.launch(null);
        // Position 3 via the positive button asks for one chapter and position 1 via the neutral
        // button for the whole book; each started intent is taken off the queue before the next
        // tap.
        tap(main,3).findViewById(R.id.positiveButton).performClick();
        Intent chapter=shadowOf(main).getNextStartedActivity();
        tap(main,1).findViewById(R.id.neutralButton).performClick();
        Intent wholeBook=shadowOf(main).getNextStartedActivity();

        assertEquals(DownloadManagerNewActivity.class.getName(),chapter.getComponent().getClassName());
        assertTrue(chapter.getBooleanExtra(downloadOnlySelectedChapterKey,false));
        // appVersion 0 is the value that selects book_name in the download screen.
        assertEquals(0,chapter.getIntExtra(appVersionKey,-1));
        assertEquals("ChapterListFragment",chapter.getStringExtra(callingActivityKey));
        // The chapter the single-chapter download reads is the one picked with the positive
        // button, Adhyay 4, even after the later tap on position 1.
        assertEquals("Adhyay 4",new ChapterListFragment().getCurrentChapter().getName());
        assertFalse(wholeBook.getBooleanExtra(downloadOnlySelectedChapterKey,true));
        assertEquals(book,wholeBook.getStringExtra(selectedBookNameKey));
    }

    @Test
    public void offlineEitherDownloadSaysSoAndClosesTheList() {
        // A null active network makes DownloadChecker report offline.
        shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Both the single-chapter and the whole-book buttons are checked, each on a freshly
        // launched list.
        for(int button:new int[]{R.id.positiveButton,R.id.neutralButton}) {
            MainActivity main=MainActivityTest.launch(null);
            tap(main,0).findViewById(button).performClick();

            assertEquals(app.getString(R.string.no_internet_conn),ShadowToast.getTextOfLatestToast());
            assertTrue(main.isFinishing());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void whileADownloadRunsATapAsksToWait() {
        // Downloads are held, so the task started below stays pending and downloadTask is non-null
        // at the second tap.
        holdDownloads();
        MainActivity main=MainActivityTest.launch(null);
        Dialog dialog=tap(main,0);
        dialog.findViewById(R.id.positiveButton).performClick();
        startDownloads(main);

        // The second tap opens no new dialog, so the latest dialog is still the first one, and a
        // toast asks the user to wait.
        assertSame(dialog,tap(main,1));
        assertEquals(app.getString(R.string.download_dialog_message),ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadManagerFetchesTheChapterAndTheListShowsIt() throws Exception {
        MainActivity main=MainActivityTest.launch(null);
        // The Download menu starts a second list limited to chapters not yet downloaded; it is
        // launched before the download, and its expected count of 4 afterwards shows the list
        // refreshing once chapter 1 is marked downloaded.
        shadowOf(main).clickMenuItem(0);
        MainActivity toDownload=MainActivityTest.launch(shadowOf(main).getNextStartedActivity());
        tap(main,0).findViewById(R.id.positiveButton).performClick();
        DownloadManagerNewActivity downloads=runDownloads(main);

        // Read again after the download, because a Chapter object keeps the status it was read
        // with.
        Chapter chapter=store.getChapters(book)[0];
        assertEquals(5,MainActivityTest.list(main).getAdapter().getCount());
        assertEquals(4,MainActivityTest.list(toDownload).getAdapter().getCount());
        // The same byte count as the served file shows the whole body was copied.
        assertEquals(new File("stubs/content/"+book+"/Adhyay 1.mp3").length(),MusicPlayerService.getChapterFile(app,book,chapter.getName()).length());
        assertEquals(1,chapter.getStatus());
        assertEquals(1,((Chapter)MainActivityTest.list(main).getAdapter().getItem(0)).getStatus());
        assertEquals(app.getString(R.string.all_tracks_downloaded),text(downloads.findViewById(R.id.toastMessage)));
        assertEquals(View.VISIBLE,downloads.findViewById(R.id.playButton).getVisibility());
        assertNull(DownloadManagerNewActivity.downloadTask);
    }

    @Test
    public void theToastsCancelStopsTheDownload() {
        holdDownloads();
        MainActivity main=MainActivityTest.launch(null);
        tap(main,0).findViewById(R.id.positiveButton).performClick();
        DownloadManagerNewActivity downloads=startDownloads(main);
        // The held task never ran doInBackground, so after the cancel chapter 1 must still be at
        // status 0.
        downloads.findViewById(R.id.cancelButton).performClick();
        MainActivityTest.idle();

        assertNull(DownloadManagerNewActivity.downloadTask);
        assertEquals(View.GONE,downloads.findViewById(R.id.toastLayout).getVisibility());
        assertEquals(0,store.getChapters(book)[0].getStatus());
    }

    @Test
    public void theToastsPlayOpensTheLastDownloadInThePlayer() throws Exception {
        MainActivity main=MainActivityTest.launch(null);
        // The neutral button downloads the whole book, so all five chapters are fetched and the
        // last, index 4, is what the play button opens.
        tap(main,0).findViewById(R.id.neutralButton).performClick();
        DownloadManagerNewActivity downloads=runDownloads(main);
        Chapter last=store.getChapters(book)[4];
        // Registers the downloaded file's path with ShadowMediaPlayer, 1000 ms long with no
        // preparation delay, so the player can set it as a data source and prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicPlayerService.getChapterFile(app,book,last.getName()).getPath()),new ShadowMediaPlayer.MediaInfo(1000,0));
        downloads.findViewById(R.id.playButton).performClick();

        Intent opened=shadowOf(downloads).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(),opened.getComponent().getClassName());
        // Index 4 is getChapterIndex for the fifth chapter.
        assertEquals(4,opened.getIntExtra(selectedChapterIndexKey,-1));
        assertEquals(book,opened.getStringExtra(selectedBookNameKey));
        assertEquals("DownloadManagerActivity",opened.getStringExtra(callingActivityKey));
        // The shared player was null after setup, so it was created during the test and now holds
        // the last chapter.
        assertEquals(last.getId(),MainActivity.musicPlayerService.getLoadedChapterId());
        assertTrue(downloads.isFinishing());
    }

    @Test
    public void withoutTheServerTheDownloadFails() throws Exception {
        // The connection is then refused; the @After stopServer call later finds the process
        // already ended, and waitFor returns at once.
        stopServer();
        MainActivity main=MainActivityTest.launch(null);
        tap(main,0).findViewById(R.id.positiveButton).performClick();
        DownloadManagerNewActivity downloads=runDownloads(main);

        Chapter chapter=store.getChapters(book)[0];
        assertEquals(0,chapter.getStatus());
        // The failure path deleted the file, or none was created because the input stream failed
        // first.
        assertFalse(MusicPlayerService.getChapterFile(app,book,chapter.getName()).exists());
        assertEquals(app.getString(R.string.download_failed),text(downloads.findViewById(R.id.toastMessage)));
        assertNull(DownloadManagerNewActivity.downloadTask);
    }
}
