/*
 * Lists the device's audio tracks from MediaStore and records the one the user picks. onCreate
 * creates the list and the shared image loader, then starts Async_LoadData. That task shows a
 * blocking progress dialog and reads each row of the external audio table, newest first, into
 * audio_list on a worker thread. Back on the UI thread it hands the list and the image loader to
 * an AudioListAdapter. selectAudio stores the chosen item's name, path and duration in
 * MyApplication and closes the screen with RESULT_OK.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo.service;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import audio.AudioItem;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;



import data.MusicData;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import ui.adapter.AudioListAdapter;

public class SelectAudio extends AppCompatActivity {
    /**
     * Filled by Async_LoadData on its worker thread and given to the adapter only in
     * onPostExecute, once the loop has finished; selectAudio indexes it by list position.
     */
    public ArrayList<AudioItem> audio_list;
    public MyApplication app;
    public ImageLoader imageLoader;
    public LinearLayout backLayout;
    public ListView listView;

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the list appears only after the whole cursor has been read.
     */
    public class Async_LoadData extends AsyncTask<Void, Void, Boolean> {
        public Cursor cur;
        public ProgressDialog progressDialog;

        public Async_LoadData() {
            this.cur = null;
            this.progressDialog = null;
        }

        /**
         * The dialog cannot be dismissed by the user, so the screen stays blocked until
         * onPostExecute closes it.
         */
        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(SelectAudio.this);
            this.progressDialog.setMessage("Loading Audio...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        public Boolean doInBackground(Void... params) {
            SelectAudio.this.getResources().getString(R.string.folder_name);
            // The date_added DESC order puts the newest tracks first; when the query has no rows,
            // moveToFirst is false, the loop is skipped and the adapter gets an empty list.
            this.cur = SelectAudio.this.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album", "album_id"}, null, null, "date_added DESC");
            if (this.cur.moveToFirst()) {
                do {
                    Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MyApplication.getCursorId(this.cur));
                    String name = this.cur.getString(this.cur.getColumnIndexOrThrow("_display_name"));
                    String path = this.cur.getString(this.cur.getColumnIndex("_data"));
                    long durationMs = this.cur.getLong(this.cur.getColumnIndexOrThrow("duration"));
                    // Minutes are not folded into hours, and seconds are the remainder after whole
                    // minutes: 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, shown as
                    // 03:05, while 3725000 ms shows as 62:05.
                    String duration = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(durationMs),
                            TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)));
                    int size = this.cur.getInt(this.cur.getColumnIndexOrThrow("_size"));
                    Log.e("", "name " + name);
                    Log.e("", "vid duration" + duration);
                    Log.e("", "vid size" + SelectAudio.formatFileSize(size,true));

                    Long albumId = this.cur.getLong(this.cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    Log.e("", "===album id" + albumId);
                    SelectAudio.this.audio_list.add(new AudioItem(name, path, duration, SelectAudio.formatFileSize(size,true), 0, false, albumId));
                } while (this.cur.moveToNext());
            }
            // Always true; onPostExecute does not look at the value.
            return true;
        }


        public void onPostExecute(Boolean result) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // The adapter is set only here, on the UI thread, after the background loop has
            // stopped changing audio_list.
            SelectAudio.this.listView.setAdapter(new AudioListAdapter(SelectAudio.this, SelectAudio.this.audio_list, SelectAudio.this.imageLoader));
        }
    }


    /**
     * Decimal units of 1000 when si is true, binary units of 1024 otherwise. For example, 999 with
     * si gives "999 B", 1500000 with si gives "1.5 MB", and 2048 without si gives "2.0 KiB".
     */
    public static String formatFileSize(long size,boolean si) {
        int unit=1024;
        if (si){
            unit = 1000;
        }
        if (size < unit) {
            return size + " B";
        }
        // exp is the whole number of unit powers in size and picks the prefix letter at index
        // exp-1. For 1500000 with unit 1000, log gives about 2.06, so exp is 2 and the letter is
        // 'M'.
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp-1)) + (si ? "": "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * Stores the chosen row in MyApplication's static fields and music data, reading the duration
     * from the file's metadata. A track that cannot be read is reported and the screen stays open,
     * though static fields set before the failing step keep their new values.
     */
    public void selectAudio(int position) {
        Log.e("", "File name :" + this.audio_list.get(position).getName());
        Log.e("", "File path :" + this.audio_list.get(position).getPath());
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            MyApplication.audioMode = 1;
            MyApplication.audioName = this.audio_list.get(position).getName();
            MyApplication.audioPath = this.audio_list.get(position).getPath();
            MusicData mediaData = new MusicData();
            mediaData.path = this.audio_list.get(position).getPath();
            mediaData.name = this.audio_list.get(position).getName();
            Uri mUri = Uri.parse(this.audio_list.get(position).getPath());
            mediaRetriever.setDataSource(getApplicationContext(), mUri);
            // extractMetadata returns null when the duration cannot be read, and
            // Integer.parseInt(null) throws NumberFormatException, which the catch below turns
            // into the toast.
            mediaData.duration = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            this.app.setMusicData(mediaData);
            // Reached only when every step above succeeded, so RESULT_OK is set only after
            // setMusicData has received a full MusicData.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Can't read this track", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // Runs on success and on failure alike. release is declared to throw IOException
                // here, so that exception is caught and printed rather than passed on.
                mediaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No result is set here, so unless one was set earlier the caller receives RESULT_CANCELED.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_selectaudio);
        FrameLayout adMobView = (FrameLayout) findViewById(R.id.adMobView);

        // Created before the loader task starts, because doInBackground appends to it and
        // onPostExecute hands it to the adapter.
        this.audio_list = new ArrayList<>();
        this.app = MyApplication.getInstance();
        // Runs before the task is executed, so imageLoader is set by the time onPostExecute passes
        // it to the adapter.
        initImageLoader();
        this.listView = (ListView) findViewById(R.id.listview);
        this.backLayout = (LinearLayout) findViewById(R.id.btn_back);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectAudio.this.onBackPressed();
            }
        });
        new Async_LoadData().execute();
    }

    /**
     * Configures the shared ImageLoader with MD5-hashed disk cache file names and default display
     * options: memory and disk caching, RGB_565 bitmaps and a 400 ms fade-in.
     */
    public final void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.cacheInMemory();
        displayBuilder.cacheOnDisc();
        displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayBuilder.displayer(new FadeInBitmapDisplayer(400));
        config.defaultDisplayImageOptions(displayBuilder.build());
        ImageLoaderConfiguration imgconfig = config.build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(imgconfig);
    }
}
