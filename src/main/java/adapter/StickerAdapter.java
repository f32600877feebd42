/*
 * Shows each drawable id of StickerResources.stickers as one cell and passes the tapped id to the
 * editor's addSticker. The cell count and each cell's picture come straight from that static
 * array, so the list follows its length and order. The holder looks up its ImageView once, and
 * every bind sets a new click listener that captures the id for that position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.AnimationActivity1;
import stickers.StickerResources;

/**
 * The sticker list of the slideshow editor: picking one lays it over the preview.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    public AnimationActivity1 activity;

    public StickerAdapter(AnimationActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return StickerResources.stickers.length;
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        final int resId = StickerResources.stickers[position];
        holder.stickerView.setImageResource(resId);
        holder.stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resId is a final captured per bind, so a recycled cell always reports the
                // sticker it currently shows.
                activity.addSticker(resId);
            }
        });
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker, parent, false));
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView stickerView;

        public StickerHolder(View view) {
            super(view);
            this.stickerView = (ImageView) view.findViewById(R.id.ivSticker);
        }
    }
}
