/*
 * Shows the duration choices from the shared MyApplication list, each with an icon and label, and
 * marks the chosen one with a border. The list is taken by reference from the application, not
 * copied, so its size at layout time sets the row count. Tapping an icon stores position + 1 as
 * the duration on both the AnimationActivity1 host and the application, asks the host to apply it,
 * then rebinds every row so the border moves to the new choice. The host activity must be an
 * AnimationActivity1, or the casts in the click handler throw.
 */
package ui.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.AnimationActivity1;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import media.DurationItem;

public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationHolder> {

    public LayoutInflater inflater;
    public ArrayList<DurationItem> durations;
    public Activity activity;
    public MyApplication app;


    public DurationAdapter(Activity activity) {
        this.activity = activity;
        this.app = MyApplication.getInstance();
        // Same list object the application holds; nothing here adds to or removes from it.
        this.durations = this.app.getDurationList();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return durations.size();
    }

    @Override
    public void onBindViewHolder(final DurationHolder holder, final int position) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DurationHolder.getIcon(holder).setImageResource(durations.get(position).getIconRes());
        DurationHolder.getNameView(holder).setText(durations.get(position).getLabel());

        // Only the icon reacts to taps, not the whole card.
        DurationHolder.getIcon(holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Durations are 1-based: tapping the row at position 0 selects 1, position 2
                // selects 3. The activity field is set first because applyDuration runs afterwards
                // on the host.
                Log.e("print", "onClick: "+ position);
                ((AnimationActivity1) activity).selectedDuration = position + 1;
                app.setDuration(((AnimationActivity1) activity).selectedDuration);
                ((AnimationActivity1) activity).applyDuration();
                // Rebinds all rows so the previous choice loses its highlighted border and the new
                // one gains it.
                notifyDataSetChanged();
            }
        });
        // position + 1.0f turns the row into its 1-based duration as a float for comparing with
        // the stored value; for example the row at position 2 gets border_2 only when the duration
        // is 3, every other row gets border_1.
        if ((position + 1.0f) == app.getDuration()) {
            DurationHolder.getCard(holder).setBackground(activity.getResources().getDrawable(R.drawable.border_2));
        } else {
            DurationHolder.getCard(holder).setBackground(activity.getResources().getDrawable(R.drawable.border_1));
        }
    }

    @Override
    public DurationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DurationHolder(inflater.inflate(R.layout.item_duration, parent, false));
    }

    public static class DurationHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public LinearLayout card;

        public DurationHolder(View view) {
            super(view);

            this.icon = (ImageView) view.findViewById(R.id.ivTime);
            this.card = (LinearLayout) view.findViewById(R.id.card1);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
        }

        /**
         * Static accessors only return the holder's fields; the binding code reads the views
         * through them.
         */
        public static ImageView getIcon(DurationHolder holder) {
            return holder.icon;
        }

        public static TextView getNameView(DurationHolder holder) {
            return holder.nameView;
        }

        public static LinearLayout getCard(DurationHolder holder) {
            return holder.card;
        }
    }
}
