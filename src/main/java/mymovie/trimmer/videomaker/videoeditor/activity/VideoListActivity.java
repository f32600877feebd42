/*
 * The home screen starts this with a tool's position. onCreate clears the shared Registry.names
 * pick list, loads every video from MediaStore into two parallel lists, and shows their names. A
 * tapped row's path goes through toolIntent, which maps the position to that tool's screen; for
 * the two-video tools it returns null until two picks are collected. Tools are started with
 * request code 99, and a RESULT_OK coming back closes this list with RESULT_OK as well.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.registry.Registry;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.ImageSelectionActivity;
import mymovie.trimmer.videomaker.videoeditor.videocollage.CollagecropActivity;
import mymovie.trimmer.videomaker.videoeditor.videojoiner.VideoJoinerActivity;
import mymovie.trimmer.videomaker.videoeditor.videowatermark.WatermarkActivity;

/**
 * Lists the device's videos, newest first, for the tool the home screen passed as the int extra
 * "position", and opens that tool's screen with the picked video.
 */
public class VideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Tool index read from the intent. It defaults to 0, the trim tool, when the extra is missing.
     */
    public int position;
    /**
     * Parallel lists filled row by row in loadVideos, so index i of videoNames (shown in the list)
     * names the file at index i of videoPaths.
     */
    public ArrayList<String> videoPaths = new ArrayList<>();
    public ArrayList<String> videoNames = new ArrayList<>();

    /**
     * The screen of the tool at position for the video at path, or null while the tool has none.
     * Each tool takes the video its own way: the extra "song" holds the path, or the data is
     * Uri.parse(path). One case per tool.
     */
    public static Intent toolIntent(Context context, int position, String path) {
        // Positions without a case fall through to the null return below, so tapping a row does
        // nothing.
        switch (position) {
            case 0:
                return new Intent(context, TrimmingActivity.class).putExtra("song", path);
            case 1:
                return new Intent(context, WatermarkActivity.class).putExtra("song", path);
            case 2:
                return new Intent(context, MirrorVideoActivity.class).putExtra("song", path);
            case 3:
                return new Intent(context, VideoConverteractivity.class).putExtra("song", path);
            case 4:
                return new Intent(context, ReverseVideoActivity.class).putExtra("song", path);
            case 5:
                return new Intent(context, VideoFilterActivity.class).putExtra("song", path);
            case 7:
                return new Intent(context, CropTrimActivity.class).putExtra("song", path);
            case 8:
                return new Intent(context, MuteVideoActivity.class).putExtra("song", path);
            case 9:
                return new Intent(context, SlowTrimActivity.class).putExtra("song", path);
            case 10:
                return new Intent(context, VideoSplitterActivity.class).putExtra("song", path);
            case 11:
                return new Intent(context, GifVideoActivity.class).putExtra("song", path);
            case 6:
            case 12:
                // Collage and merge take two videos, tapped one after the other; a third tap starts a new pair.
                if (Registry.names.size() == 2) {
                    Registry.names.clear();
                }
                Registry.names.add(path);
                // The intent carries no path; the two picks stay in the static Registry.names.
                return Registry.names.size() < 2 ? null
                        : new Intent(context, position == 6 ? CollagecropActivity.class : VideoJoinerActivity.class);
            case 13:
                return new Intent(context, CompressTrimActivity.class).putExtra("song", path);
            case 14:
                return new Intent(context, AudioTrimActivity.class).putExtra("song", path);
            case 15:
                return new Intent(context, VideotoMp3Activity.class).putExtra("song", path);
            case 16:
                // Ignores path; onCreate calls this with null.
                return new Intent(context, ImageSelectionActivity.class);
            case 17:
                return new Intent(context, VideotoImagesActivity.class).putExtra("song", path);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        position = getIntent().getIntExtra("position", 0);
        // Clears picks left from an earlier visit, so the first tap here never pairs with an old
        // video.
        Registry.names.clear();
        if (position == 16) {
            // Images to video picks pictures, not a video: its screen takes this one's place.
            startActivity(toolIntent(this, position, null));
            finish();
            return;
        }
        loadVideos();
        ListView listView = findViewById(R.id.video_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, videoNames));
        listView.setOnItemClickListener(this);
    }

    public final void loadVideos() {
        // Column order matters: DATA is read as index 0 and DISPLAY_NAME as index 1 below.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        // With no selection, every video in the external store is listed, sorted by DATE_ADDED
        // descending so the newest comes first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, and the list shows no rows.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            videoPaths.add(cursor.getString(0));
            videoNames.add(cursor.getString(1));
        }
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // index is the row position, and it is valid in videoPaths because both lists were filled
        // together.
        Intent intent = toolIntent(this, position, videoPaths.get(index));
        // null means a two-video tool is still waiting for its second pick, so nothing is started
        // yet.
        if (intent != null) {
            startActivityForResult(intent, 99);
        }
    }

    /**
     * A tool finishes with RESULT_OK once its result has been shared and the user went home.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == RESULT_OK) {
            // Passes RESULT_OK on to whatever started this screen.
            setResult(RESULT_OK);
            finish();
        }
    }
}
