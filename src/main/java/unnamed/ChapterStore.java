/*
 * SQLite helper over two tables, books and chapters, that is created and seeded on first open with
 * book_name and one chapter per entry of chapter_names, each at status 0. Every chapter list comes
 * from one join query ordered by chapter id, the same order getChapterIndex counts in. After
 * creation, setChapterStatus is the only method that writes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

/**
 * The books and their chapters, filled when first created with the chapters of book_name from
 * the chapter_names and chapter_descriptions arrays, all at status 0.
 */
public class ChapterStore extends SQLiteOpenHelper {

    Context context;

    public ChapterStore(Context context)
    {
        // Version 1 with an empty onUpgrade: the schema and seed run only when chapters.db does
        // not exist yet.
        super(context,"chapters.db",null,1);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE chapters (id INTEGER PRIMARY KEY, book_id INTEGER, name TEXT, description TEXT, status INTEGER)");

        ContentValues book=new ContentValues();
        book.put("name",context.getString(R.string.book_name));
        // insert returns the new row id, which becomes each seeded chapter's book_id.
        long bookId=db.insert("books",null,book);

        String[] names=context.getResources().getStringArray(R.array.chapter_names);
        String[] descriptions=context.getResources().getStringArray(R.array.chapter_descriptions);
        // The loop follows chapter_names, so chapter_descriptions needs at least as many entries
        // or descriptions[i] throws.
        for(int i=0;i<names.length;i++)
        {
            ContentValues chapter=new ContentValues();
            chapter.put("book_id",bookId);
            chapter.put("name",names[i]);
            chapter.put("description",descriptions[i]);
            chapter.put("status",0);
            db.insert("chapters",null,chapter);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The book's chapters in order, or null when it has none.
     */
    public Chapter[] getChapters(String bookName)
    {
        // The empty condition leaves only the book-name filter, matching the single argument.
        return queryChapters("",bookName);
    }

    /**
     * The book's chapters with this status in order, or null when there are none.
     */
    public Chapter[] getChaptersByStatus(String bookName,int status)
    {
        // The status is bound as text to the second placeholder, after the book name.
        return queryChapters(" AND c.status=?",bookName,String.valueOf(status));
    }

    private Chapter[] queryChapters(String condition,String... args)
    {
        // The join on book name limits rows to that book; ORDER BY c.id returns the seeded
        // chapters in insertion order.
        Cursor cursor=getReadableDatabase().rawQuery("SELECT c.id, c.book_id, c.name, c.description, c.status FROM chapters c JOIN books b ON b.id=c.book_id WHERE b.name=?"+condition+" ORDER BY c.id",args);
        Chapter[] chapters=new Chapter[cursor.getCount()];
        for(int i=0;cursor.moveToNext();i++)
            chapters[i]=new Chapter(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4));
        cursor.close();
        // An empty result becomes null, not an empty array, so callers must check before
        // iterating.
        return chapters.length==0?null:chapters;
    }

    public int getChapterStatus(int id)
    {
        // An unknown id yields no row, and longForQuery then throws instead of returning 0.
        return (int)DatabaseUtils.longForQuery(getReadableDatabase(),"SELECT status FROM chapters WHERE id=?",new String[]{String.valueOf(id)});
    }

    public String getBookName(int bookId)
    {
        return DatabaseUtils.stringForQuery(getReadableDatabase(),"SELECT name FROM books WHERE id=?",new String[]{String.valueOf(bookId)});
    }

    /**
     * The chapter's position in its book's list.
     */
    public int getChapterIndex(int chapterId,int bookId)
    {
        // Counts the book's chapters with a smaller id, giving the 0-based position: for ids 11 to
        // 15, chapter 14 gives 3.
        return (int)DatabaseUtils.longForQuery(getReadableDatabase(),"SELECT COUNT(*) FROM chapters WHERE book_id=? AND id<?",new String[]{String.valueOf(bookId),String.valueOf(chapterId)});
    }

    public void setChapterStatus(int id,int status)
    {
        ContentValues values=new ContentValues();
        values.put("status",status);
        // An unknown id updates no row and raises no error.
        getWritableDatabase().update("chapters",values,"id=?",new String[]{String.valueOf(id)});
    }
}
