/*
 * Lists image folders from the application's folder map, each cell showing the folder's first
 * image, its name and its image count, sized to a third of the screen width. The constructor
 * copies the map, sorts the folder names case-insensitively and marks the first one as selected in
 * the application, so at least one folder must exist. Rows follow that sorted name order. Tapping
 * a row makes its folder the selected one, passes the folder's first image to the optional
 * ViewBinder listener and rebinds all rows.
 */
package ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import app.imageutil.ViewBinder;
import media.FolderInfo;
import data.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    public MyApplication app = MyApplication.getInstance();
    public RequestManager imageLoader;
    public LayoutInflater inflater;
    public HashMap<String, ArrayList<ImageItem>> folders = new HashMap<>();
    public ArrayList<String> folderNames = new ArrayList<>();
    public ViewBinder<Object> listener;
    public Activity activity;
    public ArrayList<FolderInfo> folderInfo = new ArrayList<>();

    public FolderAdapter(Activity activity) {
        this.app = MyApplication.getInstance();
        // Shallow copy of the shared map: folders added or removed there later do not change this
        // adapter, but the image lists inside are the same objects.
        this.folders.putAll(MyApplication.folderImages);
        this.folderNames = new ArrayList<>(folders.keySet());
        this.activity = activity;
        this.imageLoader = Glide.with(activity);
        // Case-insensitive order, for example "beach", "Camera", "downloads"; this order fixes
        // which folder each position shows.
        Collections.sort(this.folderNames, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        // One FolderInfo per folder, holding its image count at construction time.
        for (int i = 0; i < folderNames.size(); i++) {
            this.folderInfo.add(new FolderInfo(folderNames.get(i), this.app.getImagesByFolder(folderNames.get(i)).size()));
        }
        // Ascending by image count; subtracting two non-negative sizes cannot overflow.
        Collections.sort(this.folderInfo, new Comparator<FolderInfo>() {
            public int compare(FolderInfo s1, FolderInfo s2) {
                return s1.getImageCount() - s2.getImageCount();
            }
        });

        // Throws IndexOutOfBoundsException when the map is empty; otherwise the alphabetically
        // first folder starts as the selected one.
        this.app.setSelectedFolder(this.folderNames.get(0));
        inflater = LayoutInflater.from(activity);
    }

    public String getFolderName(int position) {
        return folderNames.get(position);
    }

    public void setListener(ViewBinder<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, final int position) {
        final String folderName = getFolderName(position);
        // Every folder shown needs at least one image, since its first image gives both the title
        // and the thumbnail.
        final ImageItem item = app.getImagesByFolder(folderName).get(0);
        holder.title.setSelected(true);
        holder.title.setText(item.folderName);
        // The count is looked up again from the application at bind time, so it reflects the
        // folder's current size rather than the constructor's.
        holder.textCount.setText("" + app.getImagesByFolder(folderNames.get(position)).size());
        imageLoader.load(item.imagePath).into(holder.thumbnail);
        holder.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection is stored in the application, where ImageAdapter reads it to decide
                // which folder's images it shows.
                app.setSelectedFolder(folderName);
                if (listener != null)
                    listener.bind(v, item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(inflater.inflate(R.layout.items, parent, false));
    }

    public class FolderHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView thumbnail;
        public TextView title, textCount;
        public FrameLayout clickArea;

        public FolderHolder(View view) {
            super(view);
            this.rootView = view;
            this.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
            this.title = (TextView) view.findViewById(R.id.textView1);
            this.textCount = (TextView) view.findViewById(R.id.textCount);
            this.clickArea = (FrameLayout) view.findViewById(R.id.clickableView);
            LinearLayout card = (LinearLayout) view.findViewById(R.id.card1);
            // Each cell is a third of the screen width, so three fit across; the height wraps its
            // content.
            this.rootView.setLayoutParams(new RecyclerView.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels / 3,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
