/*
 * Shows the images of the folder currently selected in the application as cells a third of the
 * screen wide, with a check mark on images already chosen. Count and items are fetched from the
 * application on every call, so after the selected folder changes, a full rebind shows the new
 * folder. Tapping a cell whose thumbnail has loaded adds the image to the application's selection,
 * marks the cell and notifies the optional ViewBinder listener; a cell with no drawable shows a
 * toast instead.
 */
package ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import app.imageutil.ViewBinder;
import data.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    public ViewBinder<Object> listener;
    public MyApplication app;
    public LayoutInflater inflater;
    public Activity activity;
    public RequestManager imageLoader;

    public ImageAdapter(Activity activity) {
        this.activity = activity;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = Glide.with(activity);
        String selectedFolderName = MyApplication.selectedFolderName;
    }

    /**
     * Looks the folder up again on each call, so positions index the folder selected at that
     * moment.
     */
    public ImageItem getImage(int position) {
        return app.getImagesByFolder(app.getSelectedFolder()).get(position);
    }

    public void setListener(ViewBinder<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return app.getImagesByFolder(app.getSelectedFolder()).size();
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {
        final ImageItem image = getImage(position);
        // A selectedCount of 0 means not chosen and shows a transparent icon; any other value
        // shows the check mark on its translucent background.
        if (image.selectedCount == 0) {
            holder.selectedIcon.setImageResource(R.drawable.trans);
        } else {
            holder.selectedIcon.setImageResource(R.drawable.iv_true);
            holder.selectedIcon.setBackgroundResource(R.drawable.bg_trans);
        }
        imageLoader.load(image.imagePath).into(holder.thumbnail);
        if (image.selectedCount == 0) {
            holder.selectedIcon.setImageResource(R.drawable.trans);
        } else {
            holder.selectedIcon.setImageResource(R.drawable.iv_true);
            holder.selectedIcon.setBackgroundResource(R.drawable.bg_trans);
        }
        holder.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null drawable means Glide has not set an image on the cell, such as when the
                // file could not be decoded, so the image is not added.
                if (holder.thumbnail.getDrawable() == null) {
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(app, "Image currpted or not support.", 1).show();
                    return;
                }
                // Runs on every tap that passes the check, including on an image already marked.
                app.addSelectedImage(image);
                holder.selectedIcon.setImageResource(R.drawable.iv_true);
                holder.selectedIcon.setBackgroundResource(R.drawable.bg_trans);
                // Rebinds only this cell, so its mark is redrawn from the image's updated state.
                notifyItemChanged(position);
                if (listener != null) {
                    listener.bind(view, image);
                }
            }
        });
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, selectedIcon;
        public View clickArea;
        public View rootView;

        public ImageHolder(View view) {
            super(view);
            this.rootView = view;
            this.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
            this.selectedIcon = (ImageView) view.findViewById(R.id.ivsel);
            this.clickArea = view.findViewById(R.id.clickableView);
            // Each cell is a third of the screen width, so three fit across; the height wraps its
            // content.
            this.rootView.setLayoutParams(new RecyclerView.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels / 3,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
