/*
 * Builds a list of chapters to fetch from the launching intent, then runs one AsyncTask that
 * downloads them in turn. The list holds either the single chapter the list screen reports as
 * current or every status-0 chapter of the named book. The static downloadTask is non-null only
 * while that task runs and is cleared when it ends or is cancelled. For each chapter the worker
 * copies the URL built from content_server_url, the book name and the chapter name into the file
 * getChapterFile gives, then sets status 1 and broadcasts an update. Progress values reach the
 * toast on the main thread.
 */
package com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.Chapter;
import unnamed.ChapterListFragment;
import unnamed.ChapterStore;
import unnamed.DownloadProgressToast;
import unnamed.MusicPlayerService;

/**
 * Downloads the chapter picked in the list, or every chapter of a book still at status 0, from
 * the content server into the files the player reads, showing the progress on a
 * DownloadProgressToast.
 */
public class DownloadManagerNewActivity extends Activity {

    /**
     * Replaced on every onCreate; an item's index in this list is the task id and message lookup
     * the toast uses.
     */
    public static ArrayList<DownloadItem> downloadItems=new ArrayList<DownloadItem>();
    public static DownloadManagerNewActivity instance;
    /**
     * The running download, null when none runs.
     */
    public static AsyncTask<Void,Integer,Boolean> downloadTask;
    DownloadProgressToast toast;
    ChapterStore chapterStore;
    /**
     * Names both the folder under the files dir and the URL path segment, so it must be set before
     * the task starts.
     */
    String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        instance=this;
        chapterStore=new ChapterStore(this);
        toast=new DownloadProgressToast(this,R.id.downloadContainer);

        Intent intent=getIntent();
        Chapter[] chapters;
        // The picked chapter belongs to the book that appVersion selects, as in the list.
        if(intent.getBooleanExtra(AppConstants.IntentExtras.downloadOnlySelectedChapterKey,false)) {
            // An appVersion of 0, which is also the default when the extra is missing, picks
            // book_name; any other value picks book_name_demo.
            bookName=getString(intent.getIntExtra(AppConstants.IntentExtras.appVersionKey,0)==0?R.string.book_name:R.string.book_name_demo);
            chapters=new Chapter[]{new ChapterListFragment().getCurrentChapter()};
        }
        else {
            bookName=intent.getStringExtra(AppConstants.IntentExtras.selectedBookNameKey);
            // Null when the book has no status-0 chapters; downloadItems then stays empty and the
            // task finishes at once with true.
            chapters=chapterStore.getChaptersByStatus(bookName,0);
        }
        // Reset before filling so items from an earlier launch do not carry over.
        downloadItems=new ArrayList<DownloadItem>();
        if(chapters!=null)
            for(Chapter chapter:chapters)
                downloadItems.add(new DownloadItem(chapter));

        // execute() runs onPreExecute on this thread before returning and doInBackground on a
        // worker, and returns the task that is kept for cancelling.
        downloadTask=new DownloadTask().execute();
    }

    /**
     * Stops the running download; the chapter it was fetching stays at status 0. Every task
     * id belongs to the one running task.
     */
    public void cancelDownload(int taskId)
    {
        // cancel(true) makes isCancelled true, which fetch checks after each read; the
        // InterruptedIOException it throws is caught as an IOException, so the partial file is
        // deleted and the status stays 0. A cancelled task gets no onPostExecute, so downloadTask
        // is cleared here instead.
        if(downloadTask!=null)
            downloadTask.cancel(true);
        downloadTask=null;
    }

    /**
     * Exposes only what a download uses from its Chapter: the id for the status update and the
     * name for the file path, URL and toast text.
     */
    public static class DownloadItem
    {
        private Chapter chapter;

        DownloadItem(Chapter chapter){this.chapter=chapter;}

        public int getBookId(){return chapter.getBookId();}

        public int getChapterId(){return chapter.getId();}

        public String getChapterName(){return chapter.getName();}
    }

    /**
     * Downloads each item in turn, its index being the toast's task id; true when all arrived.
     */
    class DownloadTask extends AsyncTask<Void,Integer,Boolean>
    {
        @Override
        protected void onPreExecute() {
            toast.show(getString(R.string.downloading));
            // The first item's index, set before any progress arrives.
            toast.setTaskId("0");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Items are fetched one after another; the first failure ends the loop, so later
            // chapters are not tried and keep status 0.
            for(int i=0;i<downloadItems.size();i++)
            {
                DownloadItem item=downloadItems.get(i);
                File file=MusicPlayerService.getChapterFile(DownloadManagerNewActivity.this,bookName,item.getChapterName());
                try {
                    fetch(i,item,file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Leaves no incomplete file on disk, since the player loads any chapter whose
                    // file exists; if the input stream failed before the file was opened there is
                    // nothing to delete.
                    file.delete();
                    return false;
                }
                // Written only after fetch has copied and closed the whole stream, so status 1
                // always means a complete file.
                chapterStore.setChapterStatus(item.getChapterId(),1);
                sendBroadcast(new Intent("com.sonicoctaves.baal_sanskar_marathi_demo.updateui"));
            }
            // Also the result for an empty list.
            return true;
        }

        /**
         * Opens the chapter URL and copies the body to the file in 8192-byte chunks, publishing
         * (index, percent) after each chunk and (index, 0) before connecting.
         */
        private void fetch(int index,DownloadItem item,File file) throws IOException
        {
            publishProgress(index,0);
            // Book and chapter file name are each Uri.encode'd, so a space becomes %20 and a slash
            // stays inside one path segment; the server URL string is prepended unchanged, so it
            // must end with a slash.
            URL url=new URL(getString(R.string.content_server_url)+Uri.encode(bookName)+"/"+Uri.encode(item.getChapterName()+AppConstants.FileExtensions.mp3Extension));
            HttpURLConnection connection=(HttpURLConnection)url.openConnection();
            // FileOutputStream fails if the book folder is missing, so the folder is created
            // first.
            file.getParentFile().mkdirs();
            // The input stream opens first, so a connection failure or an HTTP error status throws
            // before the output file is created; both streams are closed before disconnect runs in
            // finally.
            try (InputStream in=connection.getInputStream(); OutputStream out=new FileOutputStream(file)) {
                byte[] buffer=new byte[8192];
                // getContentLength is -1 when the server sends no length, and the percent is then
                // reported as 0.
                int length=connection.getContentLength(), done=0, read;
                while((read=in.read(buffer))!=-1) {
                    if(isCancelled())
                        throw new InterruptedIOException("Download cancelled");
                    out.write(buffer,0,read);
                    done+=read;
                    // Worked example: length 200000 and done 50000 give 50000*100/200000 = 25.
                    publishProgress(index,length>0?done*100/length:0);
                }
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the item index, used as the task id and to look up the chapter name
            // shown; progress[1] is the percent.
            toast.setTaskId(String.valueOf(progress[0]));
            toast.setMessage(getString(R.string.downloading)+" "+downloadItems.get(progress[0]).getChapterName());
            toast.setProgress(progress[1]);
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Cleared on success and on failure, so a new download can start afterwards.
            downloadTask=null;
            // True only when every item was fetched; the toast then swaps its progress bar and
            // cancel button for a play button.
            if(done) {
                toast.setMessage(getString(R.string.all_tracks_downloaded));
                toast.hideProgressBar();
                toast.hideCancelButton();
                toast.showPlayButton();
            }
            else
                toast.setMessage(getString(R.string.download_failed));
        }
    }
}
