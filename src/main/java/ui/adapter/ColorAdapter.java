/*
 * Builds each swatch in code: a square view 40 dp wide whose background is a fresh
 * GradientDrawable in the item's colour. setSelectedPosition stores the picked index and refreshes
 * every visible swatch, so the ring moves at once.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;

/**
 * The colour swatches of a text dialog's colour gallery. The picked swatch gets a white ring.
 */
public class ColorAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Integer> colors;
    public int type;
    /**
     * -1 means no swatch is picked, so every swatch gets the thin grey border.
     */
    public int selectedPosition = -1;

    public ColorAdapter(Context context, ArrayList<Integer> colors, int type) {
        this.context = context;
        this.colors = colors;
        this.type = type;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Integer getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : new View(context);
        // At density 2.0 the side is 80 px, and the picked ring is 80 / 8 = 10 px wide.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new Gallery.LayoutParams(size, size));
        // A new drawable on every bind stops a recycled view from keeping an old ring.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colors.get(position));
        drawable.setStroke(position == selectedPosition ? size / 8 : 1, position == selectedPosition ? Color.WHITE : Color.GRAY);
        swatch.setBackground(drawable);
        return swatch;
    }
}
