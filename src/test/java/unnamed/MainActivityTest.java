package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.MainActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The chapter list as MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app=RuntimeEnvironment.getApplication();
    String book=app.getString(R.string.book_name);
    ChapterStore store;

    @Before
    public void setUp() {
        MainActivity.musicPlayerService=null;
        store=new ChapterStore(app);
    }

    /** Gives the chapter at this index its file and status 1, as a download does. */
    static Chapter download(Application app,ChapterStore store,int index) throws Exception {
        Chapter chapter=store.getChapters(app.getString(R.string.book_name))[index];
        File file=MusicPlayerService.getChapterFile(app,app.getString(R.string.book_name),chapter.getName());
        file.getParentFile().mkdirs();
        file.createNewFile();
        store.setChapterStatus(chapter.getId(),1);
        return chapter;
    }

    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class,intent).setup().get();
    }

    static ListView list(MainActivity activity) {
        return (ListView)activity.findViewById(R.id.listView);
    }

    @Test
    public void launchListsEveryChapterColouredByStatus() throws Exception {
        download(app,store,1);
        ListView listView=list(launch(null));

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
        shadowOf(main).clickMenuItem(0);

        ListView listView=list(launch(shadowOf(main).getNextStartedActivity()));
        assertEquals(4,listView.getAdapter().getCount());
        assertEquals("Adhyay 2",((Chapter)listView.getAdapter().getItem(0)).getName());
    }

    @Test
    public void downloadMenuWithNothingLeftSaysUpToDateAndCloses() throws Exception {
        for(int i=0;i<5;i++)
            download(app,store,i);
        Intent intent=new Intent().putExtra(AppConstants.IntentExtras.callingActivityKey,AppConstants.IntentExtras.downloadManagerActivityKey);
        MainActivity main=Robolectric.buildActivity(MainActivity.class,intent).create().start().get();

        assertEquals("All Tracks are up-to-date.",ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void bookWithoutChaptersSaysNoneFoundAndCloses() {
        MainActivity main=Robolectric.buildActivity(MainActivity.class,new Intent().putExtra(AppConstants.IntentExtras.appVersionKey,1)).create().start().get();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Tracks found"));
        assertTrue(main.isFinishing());
    }
}
