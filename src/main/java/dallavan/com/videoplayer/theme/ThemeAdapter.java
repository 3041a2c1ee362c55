/*
 * Shows a grid of theme colour strings, each drawn as a tinted swatch, with a tick on the one
 * equal to the stored THEME_COLOR preference. A tap saves that colour to PrefsHelper, rebinds
 * every row so the tick moves, and then tells an OnThemeClickListener.
 */
package dallavan.com.videoplayer.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    @Override
    public int getItemCount() {
        // One row per colour string; the list is not copied, so changes to it by the caller appear
        // after a notify call.
        return this.themeColors.size();
    }

    private Context context;
    private List<String> themeColors;
    /**
     * Null until setListener is called; a tap still saves the colour and refreshes the rows
     * without it.
     */
    private ThemeAdapter.OnThemeClickListener listener = null;

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {
        // Sets the border drawable again on each bind, then tints the GradientDrawable it
        // currently shows with this row's colour; the cast assumes the resource resolves to a
        // GradientDrawable.
        holder.colorView.setBackgroundResource(R.drawable.border_avatar_video);
        ((GradientDrawable) holder.colorView.getBackground().getCurrent()).setColor(Color.parseColor(this.themeColors.get(position)));
        // Exact string comparison, so "#ff0000" and "#FF0000" count as different and no tick would
        // show.
        if (this.themeColors.get(position).equals(PrefsHelper.getString(this.context, "THEME_COLOR"))) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                // The colour is saved before the refresh so every rebound row compares against the
                // new value.
                PrefsHelper.setString(ThemeAdapter.this.context, "THEME_COLOR", ThemeAdapter.this.themeColors.get(position));
                // A full refresh is used because both the old and new ticked rows must change, and
                // the old row's position is not tracked.
                ThemeAdapter.this.notifyDataSetChanged();
                if (ThemeAdapter.this.listener != null) {
                    // Receives the colour string and the row position captured at bind time.
                    ThemeAdapter.this.listener.onThemeSelected(ThemeAdapter.this.themeColors.get(position), position);
                }
            }
        });
    }

    @Override
    public ThemeAdapter.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single view type; every row uses the same swatch layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        return new ThemeAdapter.ThemeViewHolder(itemView);
    }

    public ThemeAdapter(Context context, List<String> themeColors) {
        super();
        this.context = context;
        this.themeColors = themeColors;
    }

    public void setListener(ThemeAdapter.OnThemeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the swatch and tick views found once per inflated layout.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon;
        private ImageView colorView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.colorView = (ImageView) itemView.findViewById(R.id.view_item);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.ic_tick);
        }
    }

    public interface OnThemeClickListener {
        /**
         * Called after the colour is saved and the rows are refreshed, with the chosen colour
         * string and its position.
         */
        void onThemeSelected(String color, int position);
    }
}
