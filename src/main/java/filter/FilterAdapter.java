/*
 * Lists every FilterType by its enum name. The selection is kept not here but in
 * AnimationActivity1's static useFilter and selectedFilter, which each bind reads and each click
 * writes. A click redraws the whole list, so the old cell loses its highlight and the new one
 * gains it.
 */
package filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.AnimationActivity1;

/**
 * The effect list of the slideshow editor: picking one sets the filter the preview is drawn with;
 * "NONE" turns the filter off.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    public Context context;
    public AnimationActivity1 activity;
    /**
     * values() follows the enum's declaration order, so NONE is always the first cell.
     */
    public FilterHelper.FilterType[] types = FilterHelper.FilterType.values();

    public FilterAdapter(Context context, AnimationActivity1 activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        final FilterHelper.FilterType type = types[position];
        holder.nameView.setText(type.name());
        // When useFilter is off, the NONE cell is highlighted whatever selectedFilter holds, so
        // only one cell shows as chosen.
        boolean selected = type == (AnimationActivity1.useFilter ? AnimationActivity1.selectedFilter : FilterHelper.FilterType.NONE);
        holder.nameView.setBackgroundResource(selected ? R.drawable.border_2 : R.drawable.border_1);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking NONE turns useFilter off but still stores NONE as selectedFilter.
                AnimationActivity1.useFilter = type != FilterHelper.FilterType.NONE;
                AnimationActivity1.selectedFilter = type;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public FilterHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvFilterName);
        }
    }
}
