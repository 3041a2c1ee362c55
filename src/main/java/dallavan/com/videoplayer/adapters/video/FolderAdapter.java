/*
 * Shows VideoLabel folders with their video count from VideoLoader.videosByFolder and a "new"
 * badge. A folder gets the badge while it holds videos added within the last hour and fewer
 * LIST_VIDEO_NEW entries match those videos' getFolder() values than there are such videos;
 * VideoAdapter appends to that list when a recent video is opened. A tap reports the folder and
 * its bind-time position, a long press only the position.
 */
package dallavan.com.videoplayer.adapters.video;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.model.video.VideoLabel;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private Context context;
    private List<VideoLabel> folders;
    private FolderListener listener = null;

    public FolderAdapter(Context context, List<VideoLabel> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        final VideoLabel folder = folders.get(position);

        holder.nameText.setText(folder.getLabel());

        // Folders with no entry in the map get only their name bound before the method returns.
        if (VideoLoader.videosByFolder.get(folder.getLabel()) == null)
            return;

        List<VideoInfo> videoList = VideoLoader.videosByFolder.get(folder.getLabel());

        String videoCount = videoList.size() + " " + context.getString(R.string.video);

        List<String> openedVideos = PrefsHelper.getStringList(context, "LIST_VIDEO_NEW");

        int recentCount = 0;
        int openedCount = 0;

        // count videos added within the last hour and how many of them were already opened
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo video = videoList.get(i);

            // Treats getDateAdded() as epoch seconds, because the current time is divided by 1000;
            // a video added 1800 s ago gives 1800, which is under the 3600 s limit.
            long dateAgo = System.currentTimeMillis() / 1000 - video.getDateAdded();

            if (dateAgo < 3600) {
                recentCount++;

                if (openedVideos != null) {
                    for (int j = 0; j < openedVideos.size(); j++) {
                        // Every matching entry counts, so one value stored twice adds 2 to
                        // openedCount.
                        if (openedVideos.get(j).equals(video.getFolder())) {
                            openedCount++;
                        }
                    }
                }
            }
        }

        if (recentCount != 0) {
            // Example: 3 recent videos and 1 matching entry give 1 < 3, so the badge shows; 3
            // matching entries hide it.
            if (openedCount < recentCount) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }

        holder.videoCountText.setText(videoCount);
        // Color.parseColor throws IllegalArgumentException if THEME_COLOR does not hold a color it
        // can parse.
        holder.thumbnail.setColorFilter(Color.parseColor(PrefsHelper.getString(context, "THEME_COLOR")));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position was captured at bind time, so after insertions or removals without
                    // a rebind it can differ from the row's current adapter position.
                    listener.onFolderClick(folder, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onFolderLongClick(position);
                }
                // Consumed, so the row's click does not follow the long press.
                return true;
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_folder, parent, false);

        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView videoCountText, nameText;
        private ImageView thumbnail, newBadge;

        public FolderViewHolder(View itemView) {
            super(itemView);

            videoCountText = (TextView) itemView.findViewById(R.id.txt_number_video);
            nameText = (TextView) itemView.findViewById(R.id.txt_name_folder);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_folder);
            newBadge = (ImageView) itemView.findViewById(R.id.ic_new);
        }
    }

    /**
     * onFolderClick comes from a tap with the folder and position; onFolderLongClick comes from a
     * long press with only the position.
     */
    public interface FolderListener {
        void onFolderClick(VideoLabel folder, int position);
        void onFolderLongClick(int position);

    }
}
