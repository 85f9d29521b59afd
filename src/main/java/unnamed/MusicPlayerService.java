package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * The player that every screen shares: plays a book's downloaded chapters from their files.
 */
public class MusicPlayerService {

    Context context;
    ChapterStore chapterStore;
    MediaPlayer mediaPlayer;
    String bookName;
    Chapter loadedChapter;
    boolean buffering, prepared, shuffle;
    Random random=new Random();

    public MusicPlayerService(Context context)
    {
        this.context=context;
        // Its own store, so it reads statuses straight from the database, not from the screens.
        chapterStore=new ChapterStore(context);
    }

    /**
     * Where a chapter's downloaded file is kept.
     */
    public static File getChapterFile(Context context,String bookName,String chapterName)
    {
        // Laid out as files/<book>/<chapter><mp3Extension>, the same path the downloader writes
        // to.
        return new File(new File(context.getFilesDir(),bookName),chapterName+AppConstants.FileExtensions.mp3Extension);
    }

    /**
     * Loads the chapter of the book and starts it once prepared. Returns false, with nothing
     * changed, when the chapter is unknown or its file is not there. The chapter plays whole, so
     * the four points are not used.
     */
    public boolean updateTrackInfo(String bookName,String chapterName,int startPoint,int stopPoint,int startHighlightAt,int highlightingOn) throws RemoteException
    {
        // The first chapter whose name matches is played.
        Chapter[] chapters=chapterStore.getChapters(bookName);
        if(chapters!=null)
            for(Chapter chapter:chapters)
                if(chapter.getName().equals(chapterName))
                    return load(bookName,chapter);
        return false;
    }

    private boolean load(String bookName,Chapter chapter)
    {
        File file=getChapterFile(context,bookName,chapter.getName());
        // Checked before any player is created, so a missing file leaves the current track
        // untouched.
        if(!file.exists())
            return false;
        MediaPlayer player=new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
        } catch (IOException e) {
            player.release();
            return false;
        }
        // The old player is released only once the new source is set. A file that fails to open
        // keeps the current track.
        if(mediaPlayer!=null)
            mediaPlayer.release();
        mediaPlayer=player;
        this.bookName=bookName;
        loadedChapter=chapter;
        // Buffering until the prepared listener runs, which also starts playback. No separate play
        // call is needed.
        buffering=true;
        prepared=false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                buffering=false;
                prepared=true;
                mp.start();
            }
        });
        // Returns at once; prepared stays false until preparation completes.
        player.prepareAsync();
        return true;
    }

    /**
     * The downloaded chapter after the loaded one, or with shuffle any other downloaded chapter
     * of the book at random; null when there is none.
     */
    private Chapter nextChapter(boolean shuffle)
    {
        if(loadedChapter==null)
            return null;
        ArrayList<Chapter> candidates=new ArrayList<Chapter>();
        // Only chapters with a non-zero status count. Loaded id 2 with downloads 1, 3 and 5 gives
        // 3, or with shuffle any of 1, 3 or 5.
        for(Chapter chapter:chapterStore.getChapters(bookName))
            if(chapter.getStatus()!=0 && (shuffle?chapter.getId()!=loadedChapter.getId():chapter.getId()>loadedChapter.getId()))
                candidates.add(chapter);
        if(candidates.isEmpty())
            return null;
        return candidates.get(shuffle?random.nextInt(candidates.size()):0);
    }

    public boolean hasNext() throws RemoteException
    {
        // Ignores shuffle, so it answers for the in-order next chapter.
        return nextChapter(false)!=null;
    }

    public void skipNext() throws RemoteException
    {
        // Uses the shuffle setting. Nothing changes when there is no next chapter.
        Chapter next=nextChapter(shuffle);
        if(next!=null)
            load(bookName,next);
    }

    public void setShuffle(boolean shuffle) throws RemoteException
    {
        this.shuffle=shuffle;
    }

    public boolean isBuffering() throws RemoteException
    {
        return buffering;
    }

    public boolean isPrepared() throws RemoteException
    {
        return prepared;
    }

    public boolean isPlaying() throws RemoteException
    {
        return mediaPlayer!=null && mediaPlayer.isPlaying();
    }

    /**
     * The loaded track: its chapter id, chapter name and book name; null when nothing is loaded.
     */
    public String[] getPlaylist() throws RemoteException
    {
        // Order: chapter id, chapter name, book name.
        return loadedChapter==null?null:new String[]{String.valueOf(loadedChapter.getId()),loadedChapter.getName(),bookName};
    }

    /**
     * The loaded chapter's id, -1 when none.
     */
    public int getLoadedChapterId() throws RemoteException
    {
        return loadedChapter==null?-1:loadedChapter.getId();
    }
}
