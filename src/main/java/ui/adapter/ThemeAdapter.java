/*
 * Lists every TransitionType as a selectable theme with a thumbnail and a name, and switches the
 * slideshow to a new theme when one is tapped. The current theme lives in the static
 * MyApplication.selectedTheme, which binding compares against to draw the highlighted border. A
 * switch releases the old theme's stored media on a background thread, clears the shared video
 * image list, records the new theme, resets the AnimationActivity1 host and starts
 * ImageCreatorService with the theme name. Tapping the theme that is already current changes
 * nothing.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.AnimationActivity1;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.service.ImageCreatorService;

import data.MediaStorage;
import transition.TransitionType;

import com.bumptech.glide.Glide;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    public LayoutInflater inflater;
    public Activity activity;
    public String[] themeNames;
    public ArrayList<TransitionType> themes;
    public MyApplication app = MyApplication.getInstance();

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        // One row per enum constant, in declaration order.
        this.themes = new ArrayList<TransitionType>(Arrays.asList(TransitionType.values()));
        // Names are matched to themes by index, so this array needs an entry for each
        // TransitionType constant in the same order; a position past its end throws when bound.
        this.themeNames = new String[]{"Shuffle", "X Fade", "Push", "Slide", "Cross in",
                "Four triangle", "Eclipse in", "Pin Wheel", "Square In", "Circle In", "Dynamic",
                "Open Door", "Horizontal Rect", "Fence"};
        inflater = LayoutInflater.from(activity);
        this.app = MyApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(final ThemeHolder holder, final int position) {
        TransitionType theme = themes.get(position);
        // The thumbnail is a drawable resource id, boxed to Integer so Glide loads it as a
        // resource.
        Glide.with(activity).load(Integer.valueOf(theme.getThumbnailRes())).into(ThemeHolder.getThumbnail(holder));
        ThemeHolder.getNameView(holder).setText(themeNames[position]);

        // Enum constants compare by identity, so == picks out the selected theme's row.
        if (theme == MyApplication.selectedTheme) {
            ThemeHolder.getClickArea(holder).setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        } else {
            ThemeHolder.getClickArea(holder).setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }

        ThemeHolder.getClickArea(holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (themes.get(position) != MyApplication.selectedTheme) {
                    // Passes the old theme's name before selectedTheme is replaced, so the thread
                    // releases the outgoing theme and not the new one.
                    startBackgroundTask(MyApplication.selectedTheme.toString());
                    // Clears the shared list so images made for the old theme are not kept after
                    // the switch.
                    MyApplication.videoImages.clear();
                    MyApplication.selectedTheme = themes.get(position);
                    // Stored through the application and read straight back for the
                    // "selected_theme" extra, so the service receives the same value the
                    // application now holds.
                    app.setCurrentTheme(activity, MyApplication.selectedTheme.toString());
                    ((AnimationActivity1) activity).resetAll();
                    Intent service_intent = new Intent(activity, ImageCreatorService.class);
                    service_intent.putExtra("selected_theme", app.getCurrentTheme(activity));
                    activity.startService(service_intent);
                    // Rebinds all rows so the border moves from the old theme to the new one.
                    notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }

    /**
     * Each call starts a new plain thread for releaseTheme; nothing reports its result back, and
     * it may still be running while the new theme is being set up.
     */
    public final void startBackgroundTask(final String themeName) {
        new Thread() {
            @Override
            public void run() {
                MediaStorage.releaseTheme(themeName);
            }
        }.start();
    }

    public static class ThemeHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameView;
        public LinearLayout clickArea;

        public ThemeHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb);
            this.nameView = (TextView) view.findViewById(R.id.tvThemeName);
            this.clickArea = (LinearLayout) view.findViewById(R.id.clickableView);

        }

        public static ImageView getThumbnail(ThemeHolder holder) {
            return holder.thumbnail;
        }

        public static TextView getNameView(ThemeHolder holder) {
            return holder.nameView;
        }

        public static LinearLayout getClickArea(ThemeHolder holder) {
            return holder.clickArea;
        }
    }
}
