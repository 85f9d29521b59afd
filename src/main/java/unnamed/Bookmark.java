package unnamed;

/**
 * A saved place: its title, book and chapter, the highlighted text and the reader's note.
 */
public class Bookmark {
    /**
     * Only the constructor sets these. The strings are kept exactly as given, untrimmed.
     */
    private String title, bookName, chapterName, highlightedText, note;

    public Bookmark(String title, String bookName, String chapterName, String highlightedText, String note)
    {
        this.title=title;
        this.bookName=bookName;
        this.chapterName=chapterName;
        this.highlightedText=highlightedText;
        this.note=note;
    }

    public String getTitle(){return title;}

    public String getBookName(){return bookName;}

    public String getChapterName(){return chapterName;}

    public String getHighlightedText(){return highlightedText;}

    public String getNote(){return note;}
}
