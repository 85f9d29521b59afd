/*
 * Immutable value of one chapter row as read from the store; a later status change in the database
 * shows only in chapters read again.
 */
package unnamed;

/**
 * One chapter of a book: status 0 is not downloaded, 1 is downloaded.
 */
public class Chapter {
    private int id, bookId, status;
    private String name, description;

    public Chapter(int id, int bookId, String name, String description, int status)
    {
        this.id=id;
        this.bookId=bookId;
        this.name=name;
        this.description=description;
        this.status=status;
    }

    public int getId(){return id;}

    public int getBookId(){return bookId;}

    public String getName(){return name;}

    public String getDescription(){return description;}

    public int getStatus(){return status;}
}
