/*
 * Turns a list of Bookmark objects into list rows that show a title, the book and chapter, the
 * highlighted excerpt and an optional note. getView builds each row from layoutResource, fills a
 * BookmarkViewHolder with the row's text views and copies the bookmark at that position into them.
 * The book/chapter line and the note with its label are only ever switched to visible here, and
 * only when their text is not empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

import java.util.ArrayList;

public class BookmarkAdapter  extends ArrayAdapter<Bookmark> {

    /**
     * The same list object is given to the ArrayAdapter superclass, and getView reads it by
     * position.
     */
    ArrayList<Bookmark> bookmarks;
    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    Context context;
    int layoutResource;

    public BookmarkAdapter(Context context,int layoutResource, ArrayList<Bookmark> bookmarks) {
        super(context, layoutResource, bookmarks);
        this.context = context;
        this.layoutResource = layoutResource;
        this.bookmarks = bookmarks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        BookmarkViewHolder viewHolder=null;

            // A new row is inflated on every call, whatever convertView holds.
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            row=inflater.inflate(layoutResource,parent,false);
            // The holder is reused only if the inflated view already carries one as its tag;
            // otherwise the lookups below fill a fresh holder.
            viewHolder=(BookmarkViewHolder)row.getTag();

        if(viewHolder==null) {
            viewHolder = new BookmarkViewHolder();
            viewHolder.titleView = (TextView) row.findViewById(R.id.bookmarkTitle);
            viewHolder.bookChapterView=(TextView)row.findViewById(R.id.bookAndChapterName);
            viewHolder.excerptView=(TextView)row.findViewById(R.id.highlightedText);
            viewHolder.noteView=(TextView)row.findViewById(R.id.bookmarkText);
            viewHolder.noteLabelView=(TextView)row.findViewById(R.id.bookmarkTextHeader);
        }
            // The row's tag is set to the Bookmark at this position, not to the view holder.
            row.setTag(bookmarks.get(position));
            viewHolder.titleView.setText(bookmarks.get(position).getTitle());

                // An empty book name leaves the book/chapter line in its inflated visibility,
                // though its text is still set below; a null name would throw here.
                if(!bookmarks.get(position).getBookName().equals(""))
                    viewHolder.bookChapterView.setVisibility(View.VISIBLE);
                viewHolder.bookChapterView.setText(bookmarks.get(position).getBookName()+" "+bookmarks.get(position).getChapterName());

                // Whitespace around the excerpt is trimmed before display, while the note below is
                // shown exactly as stored.
                viewHolder.excerptView.setText(bookmarks.get(position).getHighlightedText().trim());
                // The label and the note become visible together, and only for a non-empty note.
                if(!bookmarks.get(position).getNote().equals("")) {
                    viewHolder.noteLabelView.setVisibility(View.VISIBLE);
                    viewHolder.noteView.setVisibility(View.VISIBLE);
                }
                viewHolder.noteView.setText(bookmarks.get(position).getNote());

        return row;
    }

    /**
     * Caches the five text views of one row so each is found once per inflation.
     */
    static class BookmarkViewHolder
    {
        TextView titleView;
        TextView bookChapterView;
        TextView excerptView;
        TextView noteView;
        TextView noteLabelView;
    }

}
