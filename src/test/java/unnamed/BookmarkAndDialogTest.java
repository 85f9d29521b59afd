/*
 * Robolectric tests of a bookmark list row and of a message dialog, each run against a bare
 * Activity. The row test checks that a full bookmark shows its trimmed highlight, a joined book
 * and chapter line and its note views. It also checks that empty book, chapter and note strings
 * hide those views. The dialog test checks that a null header and a null button label hide their
 * views, that the given click listeners run, and that a button given no listener still dismisses
 * the dialog.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookmarkAndDialogTest {
    /**
     * JUnit makes a new test-class instance per test method, so each test gets its own activity.
     */
    Activity activity=Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bookmarkRowShowsBookLineAndNoteOnlyWhenGiven() {
        // The second bookmark has an empty book, chapter and note, the case in which the row hides
        // those views.
        BookmarkAdapter adapter=new BookmarkAdapter(activity,R.layout.list_item_bookmark,new ArrayList<Bookmark>(Arrays.asList(
                new Bookmark("Start","Navnath Bhaktisar","Adhyay 1","  first lines  ","read again"),
                new Bookmark("Plain","","","text",""))));

        // A null convertView makes the adapter inflate a fresh row for each position.
        View full=adapter.getView(0,null,null), plain=adapter.getView(1,null,null);
        // The spaces around the highlighted text are expected to be trimmed away.
        assertEquals("first lines",((TextView)full.findViewById(R.id.highlightedText)).getText().toString());
        // Book and chapter names are expected joined with a single space.
        assertEquals("Navnath Bhaktisar Adhyay 1",((TextView)full.findViewById(R.id.bookAndChapterName)).getText().toString());
        assertEquals(View.VISIBLE,full.findViewById(R.id.bookAndChapterName).getVisibility());
        assertEquals(View.VISIBLE,full.findViewById(R.id.bookmarkText).getVisibility());
        assertEquals(View.VISIBLE,full.findViewById(R.id.bookmarkTextHeader).getVisibility());
        assertEquals("Plain",((TextView)plain.findViewById(R.id.bookmarkTitle)).getText().toString());
        assertEquals(View.GONE,plain.findViewById(R.id.bookAndChapterName).getVisibility());
        assertEquals(View.GONE,plain.findViewById(R.id.bookmarkText).getVisibility());
        assertEquals(View.GONE,plain.findViewById(R.id.bookmarkTextHeader).getVisibility());
    }

    @Test
    public void messageDialogHidesWhatIsNullRunsListenersAndDismisses() {
        // Array slots let the anonymous listeners set flags the test reads afterwards: slot 0 for
        // the first listener, slot 1 for the second.
        final boolean[] clicked=new boolean[2];
        Dialog dialog=new Dialog(activity);
        // A null header and a null fifth argument, the negative label, should leave the header,
        // divider and negative button hidden.
        new MessageDialog(activity).showMessageDialog(null,"Saved.","OK","Later",null,
                new View.OnClickListener() {public void onClick(View v) {clicked[0]=true;}},
                new View.OnClickListener() {public void onClick(View v) {clicked[1]=true;}},null,dialog);

        assertEquals(View.GONE,dialog.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE,dialog.findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE,dialog.findViewById(R.id.negativeButton).getVisibility());
        assertEquals("Later",((TextView)dialog.findViewById(R.id.neutralButton)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        dialog.findViewById(R.id.neutralButton).performClick();
        assertTrue(clicked[0] && clicked[1]);

        Dialog second=new Dialog(activity);
        // Only a header, a message and a negative label with no listeners: clicking the negative
        // button must still dismiss the dialog.
        new MessageDialog(activity).showMessageDialog("Header","Saved.",null,null,"Close",null,null,null,second);
        assertEquals("Header",((TextView)second.findViewById(R.id.header)).getText().toString());
        assertEquals(View.VISIBLE,second.findViewById(R.id.divider).getVisibility());
        second.findViewById(R.id.negativeButton).performClick();
        assertFalse(second.isShowing());
    }
}
