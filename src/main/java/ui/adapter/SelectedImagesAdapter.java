/*
 * Shows and changes the picked-images list held by MyApplication, so every change here changes the
 * slideshow itself. Items are read from that list on each bind. Removal and swapping change the
 * list first and then tell the RecyclerView what moved. The optional listener hears about each
 * removal afterwards.
 */
package ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Collections;

import app.imageutil.ViewBinder;
import data.ImageItem;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

/**
 * The strip of picked pictures, in slideshow order. Each has a remove button; the order changes by
 * dragging.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedHolder> {
    public Activity activity;
    public MyApplication app;
    public ViewBinder<Object> listener;

    public SelectedImagesAdapter(Activity activity) {
        this.activity = activity;
        this.app = MyApplication.getInstance();
    }

    public void setListener(ViewBinder<Object> listener) {
        this.listener = listener;
    }

    /**
     * Collections.swap exchanges two entries while notifyItemMoved announces a move; the two agree
     * when from and to are neighbouring positions.
     */
    public void swap(int from, int to) {
        Collections.swap(app.getSelectedImages(), from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return app.getSelectedImages().size();
    }

    @Override
    public void onBindViewHolder(final SelectedHolder holder, int position) {
        final ImageItem image = app.getSelectedImages().get(position);
        Glide.with(activity).load(image.imagePath).into(holder.thumbnail);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position goes stale after
                // earlier moves or removals; it is negative once the holder has no position, and
                // then nothing is removed.
                int index = holder.getAdapterPosition();
                if (index < 0) {
                    return;
                }
                app.getSelectedImages().remove(index);
                // The picture's selectedCount drops by one for each entry of it that is removed.
                image.selectedCount--;
                notifyItemRemoved(index);
                if (listener != null) {
                    // Called after the list and the view are updated, with the remove button and
                    // the removed item.
                    listener.bind(v, image);
                }
            }
        });
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(activity).inflate(R.layout.item_selected_image, parent, false));
    }

    public static class SelectedHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, removeButton;

        public SelectedHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivSelectedThumb);
            this.removeButton = (ImageView) view.findViewById(R.id.ivRemove);
        }
    }
}
