/*
 * Shows a list of audio tracks, one row per AudioItem with its name, duration, size and album-art
 * thumbnail. The constructor copies the given items into its own list, so adding or removing items
 * in the caller's list does not change this adapter. getView inflates a row or reuses one through
 * a ViewHolder, fills it from the item at that position, and asks the image loader for album art
 * through a MediaStore content URI. Taps go back to the hosting context, which must be a
 * SelectAudio, as selectAudio(position).
 */
package ui.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.service.SelectAudio;

import audio.AudioItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The Class AudioListAdapter.
 */

public final class AudioListAdapter extends BaseAdapter {

    /**
     * The context.
     */
    public Context context;
    /**
     * Shared loader supplied by the caller; getView uses it for every thumbnail, so it must be
     * non-null before the first row is drawn.
     */
    public ImageLoader imageLoader = null;
    /**
     * Built once from the context in the constructor and reused for every new row.
     */
    public LayoutInflater inflater;
    /**
     * The audios.
     */
    public ArrayList<AudioItem> audios;


    /**
     * The Class ViewHolder.
     */
    public class ViewHolder {

        /**
         * The text name.
         */
        public TextView tv_videoName;
        /**
         * Row widgets are looked up once when a row is inflated and kept in the row's tag, so
         * recycled rows skip findViewById.
         */
        public TextView fileduration;
        public TextView filesize;
        public ImageView img_thumbnail;
    }

    /**
     * Instantiates a new audio list adapter.
     *
     * @param context the context
     * @param audios  the audios
     */
    public AudioListAdapter(Context context, ArrayList<AudioItem> audios, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // A fresh list holding the same items, so count and rows change only through this
        // adapter's own list.
        this.audios = new ArrayList<>();
        this.audios.addAll(audios);
        inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        return audios.size();
    }


    @Override
    public AudioItem getItem(int arg0) {
        audios.get(arg0);
        return null;
    }


    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id, so an id follows the slot rather than the audio
        // item.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudioListAdapter.ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
            holder = new AudioListAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.row_audio, null);
            holder.tv_videoName = convertView.findViewById(R.id.tv_videoName);
            holder.img_thumbnail = convertView.findViewById(R.id.img_thumbnail);
            holder.fileduration = convertView.findViewById(R.id.fileduration);
            holder.filesize = convertView.findViewById(R.id.filesize);
            convertView.setTag(holder);
        } else {
            holder = (AudioListAdapter.ViewHolder) convertView.getTag();
        }

        holder.tv_videoName.setText((audios.get(position).getName()));
        holder.fileduration.setText("Time : " + (audios.get(position).getDuration()));
        holder.filesize.setText("Size : " + (audios.get(position).getSize()));

        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart")
                , (audios.get(position).getAlbumId()));

        if (uri != null) {
            // Clears the image left over from a recycled row before the new load starts.
            holder.img_thumbnail.setImageResource(0);
            // Options: transparent placeholder while loading, memory and disk caching, a 100 ms
            // delay, power-of-two downsampling, corners rounded by 2 px, and a post-processor that
            // scales each decoded bitmap to 150 x 150 without filtering.
            imageLoader.displayImage(uri.toString(), holder.img_thumbnail, new DisplayImageOptions.Builder().showImageOnLoading(R.color.trans)
                    .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading().cacheOnDisc().imageScaleType(
                            ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(2)).postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                        }
                    }).build());

        }
        // A new listener is set on each bind so the captured position matches the row's current
        // item; the cast throws if the context is not a SelectAudio.
        convertView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ((SelectAudio) context).selectAudio(position);
            }
        });
        return convertView;
    }
}
