/*
 * Shows an in-screen progress panel for one download task inside a container view of the current
 * activity, with cancel and play buttons. The constructor only finds the container; show inflates
 * custom_toast into it and wires the buttons, so setMessage, setProgress and the show/hide helpers
 * all require show to have run first. The task id, held as a string, links the panel to an entry
 * in DownloadManagerNewActivity.downloadItems. Cancel passes that id to cancelDownload. Play looks
 * up the item's book and chapter, loads it into the shared MusicPlayerService and opens
 * MusicPlayerActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.DownloadManagerNewActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.MainActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.musicplayer.MusicPlayerActivity;

public class DownloadProgressToast {
    RelativeLayout toastLayout;
    ProgressBar progressBar;
    TextView messageView;
    ImageView cancelButton, playButton;
    Context context;
    ViewGroup container;
    /**
     * Set once show has added the view; nothing in this class resets it.
     */
    boolean shown;
    /**
     * Kept as text and parsed with Integer.parseInt wherever a number is needed; the cancel button
     * does nothing while it reads "null".
     */
    private String taskId;
    ChapterStore chapterStore;
    private int lastIndex=-1;
    private MusicPlayerService musicPlayer= MainActivity.musicPlayerService  ;

    /**
     * context must be an Activity that holds a ViewGroup with containerId, because of the cast and
     * the lookup below.
     */
    public DownloadProgressToast(Context context, int containerId)
    {
        this.context=context;
        container = (ViewGroup) ((Activity) this.context).findViewById(containerId);
        shown=false;
        chapterStore=new ChapterStore(this.context);
    }

    public void show(String message)
    {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the container without attaching it gives v the container's layout
        // params, which are adjusted here and kept when the view is added; the margins of 10 are
        // in pixels.
        ViewGroup v=(ViewGroup)inflater.inflate(R.layout.custom_toast,container,false);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.rightMargin=10;
        mlp.leftMargin=10;
        v.setLayoutParams(mlp);
            toastLayout=(RelativeLayout)v.findViewById(R.id.toastLayout);
            progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
            messageView=(TextView)v.findViewById(R.id.toastMessage);
            cancelButton=(ImageView)v.findViewById(R.id.cancelButton);
            playButton=(ImageView)v.findViewById(R.id.playButton);

        // Brought to the front so the bar draws above its siblings in the panel.
        progressBar.bringToFront();
        messageView.setText(message);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the message already contains the all-tracks-downloaded text, nothing is
                // cancelled and the panel is only hidden.
                if(!getTaskId().equals("null")) {
                    Log.d("Custome Toast","cancel asych id"+getTaskId());
                    DownloadManagerNewActivity downloadManager=new DownloadManagerNewActivity();
                    if (!messageView.getText().toString().contains(context.getResources().getString(R.string.all_tracks_downloaded)))
                        downloadManager.cancelDownload(Integer.parseInt(getTaskId()));

                    setToastVisible(false);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The book name and the chapter index both come from the downloadItems entry at
                // position taskId, looked up by book id.
                String path=chapterStore.getBookName(DownloadManagerNewActivity.downloadItems.get(Integer.parseInt(taskId)).getBookId());
                int chapterIndex=chapterStore.getChapterIndex(DownloadManagerNewActivity.downloadItems.get(Integer.parseInt(taskId)).getChapterId(),DownloadManagerNewActivity.downloadItems.get(Integer.parseInt(taskId)).getBookId());


                try {
                    //Update track information in service
                    if(musicPlayer.updateTrackInfo(path,DownloadManagerNewActivity.downloadItems.get(Integer.parseInt(taskId)).getChapterName(),0,0,0,0))
                    {
                        //Open MusicPlayerActivity
                        Intent intent = new Intent(context, MusicPlayerActivity.class);
                        intent.putExtra(AppConstants.IntentExtras.selectedChapterIndexKey, chapterIndex);
                        // If a MusicPlayerActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                        // finishes the activities above it instead of stacking a new one; the
                        // download manager screen is then finished explicitly.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(AppConstants.IntentExtras.selectedBookNameKey,path);
                        intent.putExtra(AppConstants.IntentExtras.callingActivityKey,"DownloadManagerActivity");
                        context.startActivity(intent);
                        DownloadManagerNewActivity.instance.finish();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // The view is added to the container only here, so calling show again adds a second copy
        // and the fields then point at the newest one.
        container.addView(v);
        setToastVisible(true);
        shown=true;
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    public void setProgress(int progress)
    {progressBar.setProgress(progress);
    }

    public void hideProgressBar(){progressBar.setVisibility(View.GONE);}

    /**
     * Does nothing before show, since toastLayout is still null at that point.
     */
    public void setToastVisible(boolean visible)
    {
        if(toastLayout!=null)
            toastLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public void setTaskId(String taskId){this.taskId=taskId;}

    public void hideCancelButton(){cancelButton.setVisibility(View.GONE);}

    public void showPlayButton(){playButton.setVisibility(View.VISIBLE);}

    public void hidePlayButton(){playButton.setVisibility(View.GONE);}

    public String getTaskId(){return this.taskId;}
}
