/*
 * Filter screen. onCreate loads the video into the trimmer and lists every filter type that has an
 * ffmpeg filter, and tapping a row sets filterType. The create button copies the trimmer's range
 * into leftPos and duration. FilterTask then runs ffmpeg off the UI thread behind a modal dialog
 * and, on success, opens ShareActivity on the output. When ShareActivity returns RESULT_OK, this
 * screen also finishes with RESULT_OK, passing the result on to whatever started it.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import filter.FilterHelper;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.videocollage.CollagecropActivity;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer1;

/**
 * Filter (home position 5): the range picked on the "song" video is written with ffmpeg's video
 * filter that matches the chosen FilterHelper.FilterType.
 */
public class VideoFilterActivity extends AppCompatActivity implements View.OnClickListener {
    public K4LVideoTrimmer1 trimmer;
    public String videoPath;
    public String outputPath;
    public ProgressDialog progressDialog;
    /**
     * Holds only the types whose ffmpegFilter is non-null, in enum order. The same list backs the
     * adapter, so its indexes match the list rows.
     */
    public final ArrayList<FilterHelper.FilterType> filterTypes = new ArrayList<>();
    /**
     * The selected type. It starts as the first entry of filterTypes and is read by FilterTask on
     * the worker thread.
     */
    public FilterHelper.FilterType filterType;
    /**
     * Start of the range and its length, copied from the trimmer on the UI thread before
     * FilterTask starts, so the task never reads the trimmer itself.
     */
    public long leftPos;
    public long duration;

    /**
     * ffmpeg's video filter for a type, or null for NONE.
     */
    public static String ffmpegFilter(FilterHelper.FilterType type) {
        // Any type without a case falls to default and gets null; onCreate relies on this to leave
        // such types out of the list.
        switch (type) {
            case GRAYSCALE:
                return "hue=s=0";
            case SEPIA:
                return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case INVERT:
                return "negate";
            case CONTRAST:
                return "eq=contrast=2";
            case BRIGHTNESS:
                return "eq=brightness=0.25";
            case SATURATION:
                return "eq=saturation=2";
            case VIGNETTE:
                return "vignette";
            case SKETCH:
                return "format=gray,edgedetect,negate";
            case TOON:
                return "edgedetect=mode=colormix:high=0";
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videofilter);
        // Path of the video to filter, passed in under the extra "song".
        videoPath = getIntent().getStringExtra("song");
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.toolbar_create).setOnClickListener(this);
        trimmer = findViewById(R.id.timeLine);
        trimmer.setMaxDuration(3600);
        trimmer.setMinDuration(1000);
        trimmer.setVideoPath(videoPath);
        // Keeps only types with an ffmpeg mapping, so every row offered can actually be run.
        for (FilterHelper.FilterType type : FilterHelper.FilterType.values()) {
            if (ffmpegFilter(type) != null) {
                filterTypes.add(type);
            }
        }
        // Needs at least one mapped type, or get(0) throws. It also matches the row checked below,
        // so the default choice and the visible check agree.
        filterType = filterTypes.get(0);
        ListView list = findViewById(R.id.filterList);
        // ArrayAdapter shows each enum constant by its toString, so the rows carry the constant
        // names.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, filterTypes));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(0, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filterTypes directly, because the adapter was built from that
                // same list.
                filterType = filterTypes.get(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button and toolbar_create get this listener, so every other click here is
        // the create button.
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        } else if (trimmer.getDiffrence() == 0) {
            Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
        } else {
            leftPos = trimmer.getLeftPos();
            // duration is the range length in the trimmer's own units; for example, left 2000 and
            // right 5000 give 3000.
            duration = trimmer.getRightPos() - leftPos;
            new FilterTask().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the player on pause and setting isReady makes onResume reload the video.
        // onResume reloads only while the flag is set and then clears it.
        trimmer.releasePlayer();
        trimmer.isReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trimmer.isReady) {
            trimmer.loadVideo(true);
        }
        trimmer.isReady = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used for ShareActivity. RESULT_OK from it closes this screen and
        // reports RESULT_OK to the caller.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The dialog is shown on the UI thread, ffmpeg runs on a worker thread, and the result is
     * handled back on the UI thread.
     */
    public class FilterTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(VideoFilterActivity.this);
            progressDialog.setMessage("Please wait. ");
            // Not cancelable, so the user cannot dismiss it while ffmpeg runs; only onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Output goes to a folder named by R.string.folder_name on external storage; mkdirs is
            // a no-op if the folder already exists.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name));
            dir.mkdirs();
            // The millisecond timestamp gives each run its own file name, of the form
            // FilterVid_<millis>.mp4.
            outputPath = dir.getAbsolutePath() + "/FilterVid_" + System.currentTimeMillis() + ".mp4";
            // Placing -ss before -i seeks the input to leftPos, and -t keeps duration of it. -y
            // overwrites an existing file. The video is re-encoded with libx264 at the ultrafast
            // preset in yuv420p, with the chosen filter applied through -vf.
            return CollagecropActivity.runFfmpeg(new String[]{
                    "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y",
                    "-ss", "" + leftPos, "-t", "" + duration, "-i", videoPath,
                    "-vf", ffmpegFilter(filterType),
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath});
        }

        @Override
        public void onPostExecute(Boolean done) {
            // The dialog is dismissed on both outcomes, before the result is acted on.
            progressDialog.dismiss();
            if (!done) {
                Toast.makeText(VideoFilterActivity.this, "Filter failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Request code 99 ties the share screen's result back to onActivityResult.
            startActivityForResult(new Intent(VideoFilterActivity.this, ShareActivity.class)
                    .setData(Uri.parse(outputPath)), 99);
        }
    }
}
