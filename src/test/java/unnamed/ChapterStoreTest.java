/*
 * Checks ChapterStore against its seeded database: null for a book or a status with no chapters,
 * and the status update, status filter, position and book-name lookup, all in id order.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterStoreTest {
    Application app=RuntimeEnvironment.getApplication();
    ChapterStore store=new ChapterStore(app);
    String book=app.getString(R.string.book_name);

    @Test
    public void aBookOrAStatusWithNoChaptersGivesNull() {
        // book_name_demo is never seeded, so it has no chapters.
        assertNull(store.getChapters(app.getString(R.string.book_name_demo)));
        // A fresh database has every chapter at status 0.
        assertNull(store.getChaptersByStatus(book,1));
    }

    @Test
    public void statusFilterAndIndexFollowTheBooksOrder() {
        Chapter[] chapters=store.getChapters(book);
        store.setChapterStatus(chapters[2].getId(),1);

        assertEquals(1,store.getChapterStatus(chapters[2].getId()));
        assertEquals("Adhyay 3",store.getChaptersByStatus(book,1)[0].getName());
        Chapter[] notDownloaded=store.getChaptersByStatus(book,0);
        // Five seeded chapters minus the one set to status 1 leave four; with Adhyay 3 gone, the
        // third of them is Adhyay 4.
        assertEquals(4,notDownloaded.length);
        assertEquals("Adhyay 4",notDownloaded[2].getName());
        // The fourth chapter has three chapters of its book with a smaller id.
        assertEquals(3,store.getChapterIndex(chapters[3].getId(),chapters[3].getBookId()));
        assertEquals(book,store.getBookName(chapters[3].getBookId()));
    }
}
