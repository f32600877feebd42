/*
 * Lists font files from the app's assets, drawing each row's text in its own typeface, and reports
 * taps with the font's asset path. The adapter itself is the click listener for every row.
 * onBindViewHolder stores the font path in the row's tag and onClick reads it back, so after
 * recycling the tag always matches the font the row currently shows.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mymovie.trimmer.videomaker.videoeditor.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> implements View.OnClickListener {
    public Context context;
    public OnFontClickListener listener = null;
    public String[] fonts;

    public interface OnFontClickListener {
        void onItemClick(View view, String fontName);
    }

    public FontAdapter(String[] fonts, Context context) {
        // The array is kept by reference; each entry must be an asset path that
        // Typeface.createFromAsset can load, or binding throws.
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.fonts.length;
    }

    public void setListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        // A new Typeface is created from assets on every bind; nothing caches it between rows.
        holder.fontView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fonts[position]));
        holder.itemView.setTag(this.fonts[position]);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, (String) v.getTag());
        }
    }

    @Override
    public FontAdapter.FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        FontHolder holder = new FontHolder(view);
        // Set once per created view; because the font comes from the tag rather than a captured
        // position, recycled views report the right font.
        view.setOnClickListener(this);
        return holder;

    }

    public static class FontHolder extends RecyclerView.ViewHolder {
        public TextView fontView;

        public FontHolder(View view) {
            super(view);
            this.fontView = view.findViewById(R.id.text);
        }
    }
}
