/*
 * Binds an array of filter types to a row of text tiles and tracks one selected index. Tapping a
 * tile moves the selection, rebinds only the old and new tiles, and passes that tile's filter type
 * to the listener. Binding colours each tile from the selected index. The first entry starts
 * selected, but the listener is not told of it.
 */
package com.zenvitor.videopreview.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrenix.app.R;
import com.zenvitor.transcode.filters.helper.MagicFilterType;

import java.util.Locale;

/**
 * The strip of video filters, one named tile each; the picked one is highlighted and reported to
 * the OnFilterChangeListener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface OnFilterChangeListener {
        void onFilterChanged(MagicFilterType filterType);
    }

    private final Context context;
    private final MagicFilterType[] filters;
    /**
     * An index into filters that starts at 0, so the first tile is drawn as picked.
     */
    private int selected = 0;
    private OnFilterChangeListener onFilterChangeListener;

    public FilterAdapter(Context context, MagicFilterType[] filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.onFilterChangeListener = listener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_filter, parent, false);
        return new FilterHolder(v);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        holder.tvName.setText(displayName(filters[position]));
        // The colours are set in both branches, so a recycled tile never keeps the highlight of
        // the row it showed before.
        boolean isSelected = position == selected;
        holder.tvName.setTextColor(isSelected ? Color.BLACK : Color.WHITE);
        holder.tvName.setBackgroundColor(isSelected ? context.getResources().getColor(R.color.orange) : Color.DKGRAY);
    }

    /** "FAIRYTALE" is shown as "Fairytale", "N1977" as "1977". */
    private static String displayName(MagicFilterType type) {
        String name = type == MagicFilterType.N1977 ? "1977" : type.name();
        // Enum constant names are never empty, so charAt(0) always has a character to keep upper
        // case.
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.US);
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        FilterHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_filter_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // While the data is changing, the position can be NO_POSITION, and such taps
                    // are ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int old = selected;
                    selected = position;
                    // Both rows rebind: the old tile loses the highlight and the new one gains it.
                    // Tapping the tile already picked rebinds it twice and tells the listener
                    // again.
                    notifyItemChanged(old);
                    notifyItemChanged(selected);
                    if (onFilterChangeListener != null) {
                        // The type comes from the tapped position, not from the tile's text.
                        onFilterChangeListener.onFilterChanged(filters[position]);
                    }
                }
            });
        }
    }
}
