/*
 * Lists GIF overlay choices, each with a thumbnail drawable and a name, and keeps one marked as
 * selected in a MyApplication instance. Binding draws a highlighted border on the row whose id
 * equals the stored selection. Tapping a thumbnail that is not already selected stores its id, or
 * -1 for the first row, tells the listener the position and rebinds all rows so the border follows
 * the selection.
 */
package ui.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import com.bumptech.glide.Glide;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifHolder> {

    public Activity activity;
    public ArrayList<GifItem> gifs;
    public LayoutInflater inflater;
    public OnGifSelectedListener listener;
    public MyApplication app;

    /**
     * The list is kept by reference, and the listener must be non-null because taps call it
     * without a check.
     */
    public GifAdapter(Activity activity, ArrayList<GifItem> gifs, OnGifSelectedListener listener) {
        this.activity = activity;
        this.gifs = gifs;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
        app = new MyApplication();
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    @Override
    public void onBindViewHolder(final GifHolder holder, final int position) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The thumbnail is a drawable resource id, boxed to Integer so Glide loads it as a
        // resource rather than as a number.
        Glide.with(activity).load(Integer.valueOf(gifs.get(position).getThumbnail())).into(GifHolder.getThumbnail(holder));
        GifHolder.getNameView(holder).setText(gifs.get(position).getName());

        GifHolder.getThumbnail(holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the item whose id is already stored does nothing.
                if (app.getSelectedGif() != gifs.get(position).getId()) {
                    // Row 0 is stored as -1 rather than its own id; for example tapping row 0
                    // after row 3 replaces row 3's id with -1.
                    if (position == 0) {
                        app.setSelectedGif(-1);
                    } else {
                        app.setSelectedGif(gifs.get(position).getId());
                    }

                    // Called only after the new selection is stored, so the listener sees the
                    // updated value.
                    listener.onGifSelected(position);

                    notifyDataSetChanged();
                }
            }
        });

        // Highlighted only when the stored id equals this row's id; all other rows get the plain
        // border.
        if (app.getSelectedGif() == gifs.get(position).getId()) {
            GifHolder.getCard(holder).setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        } else {
            GifHolder.getCard(holder).setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifHolder(inflater.inflate(R.layout.gif_item, parent, false));
    }

    public static class GifHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameView;
        public LinearLayout card;

        public GifHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb1);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.card = (LinearLayout) view.findViewById(R.id.card1);
        }

        public static ImageView getThumbnail(GifHolder holder) {
            return holder.thumbnail;
        }

        public static TextView getNameView(GifHolder holder) {
            return holder.nameView;
        }

        public static LinearLayout getCard(GifHolder holder) {
            return holder.card;
        }
    }

    public interface OnGifSelectedListener {
        void onGifSelected(int position);

    }
}
