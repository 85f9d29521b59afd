/*
 * Renders chapters as list rows with a name, a description and a play-state icon that mirrors the
 * shared music player. getView reuses convertView when it can, keeping a ChapterViewHolder as the
 * row's tag. It then sets text colours from the chapter status and asks the player which chapter
 * is loaded and whether it is playing. The player is taken from MainActivity.musicPlayerService
 * when the adapter is built, and ChapterListFragment calls notifyDataSetChanged so the icons are
 * redrawn after the player changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.MainActivity;
import com.sonicoctaves.navnath_bhaktisar_adhyay_40_demo.R;

import java.util.ArrayList;

public class ChapterAdapter  extends ArrayAdapter<Chapter> {

    ArrayList<Chapter> chapters;
    Context context;
    int layoutResource;
    /**
     * Captured once at construction; if the service was null at that moment, this adapter never
     * touches the play icons.
     */
    private MusicPlayerService musicPlayer=MainActivity.musicPlayerService;

    public ChapterAdapter(Context context,int layoutResource, ArrayList<Chapter> chapters) {
        super(context, layoutResource, chapters);
        this.context = context;
        this.layoutResource = layoutResource;
        this.chapters = chapters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        ChapterViewHolder chapterViewHolder=null;

        // Only a newly inflated row gets a new holder; a recycled row already carries one as its
        // tag, which is why text, colours and icon are set again for every position.
        if(row==null)
        {
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            row=inflater.inflate(layoutResource, parent, false);
            chapterViewHolder=new ChapterViewHolder();
            chapterViewHolder.playButton=(ImageButton)row.findViewById(R.id.chapterState);
            chapterViewHolder.playButton.setTag(chapterViewHolder.chapter);
                chapterViewHolder.titleView=(TextView)row.findViewById(R.id.chapterName);
            chapterViewHolder.subtitleView=(TextView)row.findViewById(R.id.chapterId);
            row.setTag(chapterViewHolder);
        }
        else
            chapterViewHolder=(ChapterViewHolder)row.getTag();
            Chapter chapter=chapters.get(position);
            chapterViewHolder.titleView.setText(chapter.getName());
            chapterViewHolder.subtitleView.setText(chapter.getDescription());

        // Status 0 and any other status share the dark grey title; only a non-zero status turns
        // the description red, rgb(182,54,54).
        int status=chapter.getStatus();

        if(status==0) {
            chapterViewHolder.titleView.setTextColor(Color.DKGRAY);
            chapterViewHolder.subtitleView.setTextColor(Color.DKGRAY);
        }
        else
        {
            chapterViewHolder.titleView.setTextColor(Color.DKGRAY);
            chapterViewHolder.subtitleView.setTextColor(Color.rgb(182,54,54));
        }

        //Show the play state icon for the chapter currently loaded in the player
        try{
            if(musicPlayer!=null)
            {
                // The loaded chapter's id, and -1 means nothing is loaded.
                int id=musicPlayer.getLoadedChapterId();
                // The icon is shown only when a chapter is loaded, it is this row's chapter and
                // its status is exactly 1; every other row has its background cleared to 0, which
                // also removes an icon left over from a recycled row.
                if(id!=-1 && id==chapter.getId() && chapter.getStatus()==1) {

                    //Update Chapter Play State from musicPlayer
                    if (musicPlayer.isPlaying())
                        chapterViewHolder.playButton.setBackgroundResource(R.drawable.pause);
                    else
                        chapterViewHolder.playButton.setBackgroundResource(R.drawable.play2);

                    Log.d("ChapterAdapter","Currently loaded id = "+id);
                }
                else
                    chapterViewHolder.playButton.setBackgroundResource(0);
            }
        }catch (Exception e)
        {
            // Any failure while querying the player is logged, and the row is still returned with
            // its icon left as it was.
            e.printStackTrace();
            Log.d("ChapterAdapter","Exception "+e.getMessage());
        }

        return row;
    }

    /**
     * Holds one row's views so that findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ChapterViewHolder
    {
        TextView titleView;
        TextView subtitleView;
        ImageButton playButton;
        Chapter chapter;
    }
}
