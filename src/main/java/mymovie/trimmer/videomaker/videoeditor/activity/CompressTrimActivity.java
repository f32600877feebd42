/*
 * Lets the user pick a time range from one video and cuts that range into a new MP4 with an
 * external ffmpeg binary, copying streams without re-encoding. onCreate wires the views, reads the
 * source path from the "song" extra and sets up the trimmer view. The create button stores the
 * range and starts CompressTask, which blocks on the ffmpeg process in the background and parses
 * its stderr for progress. On success the output is media-scanned and handed to the next screen
 * with request code 99. When that screen returns RESULT_OK, this screen passes the result back and
 * finishes.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.ProcessUtils;
import estimate.SizeEstimator;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer1;
import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

public class CompressTrimActivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {
    public K4LVideoTrimmer1 videoTrimmer;
    public LinearLayout backButton;
    public String videoPath;
    public LinearLayout createButton;
    /**
     * Left edge of the selection as reported by the trimmer; set in onClick and passed to ffmpeg
     * as the -ss value.
     */
    public long startPos;
    public ProgressDialog progressDialog;
    /**
     * Selection length, rightPos minus startPos; used as the -t value and as the divisor in
     * parseProgress.
     */
    public long duration;
    public long rightPos;
    /**
     * Argument array built in CompressTask.doInBackground and run by runCommand; it must be set
     * before runCommand is called.
     */
    public String[] command;
    public String outputPath;
    /**
     * Set by runCommand on the background thread and read in onPostExecute to decide between
     * failure and success.
     */
    public Process process;
    /**
     * Returned by parseProgress for stderr lines that carry no time stamp, so the reported
     * progress never drops back to zero between updates.
     */
    public int lastProgress = 0;
    /**
     * Matches ffmpeg status text such as "time=00:01:12.33"; the dot is not escaped, so any single
     * character is accepted between seconds and hundredths.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    public TextView formatText, sizeText;

    public CompressTrimActivity() {
        new ArrayList<>();
    }

    public final void configureTrimmer() {
        final Intent extraIntent = getIntent();
        if (extraIntent != null) {
            extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            extraIntent.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
        }
        // Both values come from initViews and readVideoPath, so onCreate must call those first;
        // otherwise nothing is configured.
        if (videoTrimmer != null && videoPath != null) {

            /**
             * Sets the maximum duration of the video
             */
            videoTrimmer.setMaxDuration(3600);

            /**
             * Sets the minimum duration of the video
             */
            videoTrimmer.setMinDuration(1 * 1000);

            // The activity listens for both trim completion and the trimmer's own events.
            videoTrimmer.setOnTrimVideoListener(this);

            videoTrimmer.setOnK4LVideoListener(this);

            /**
             * Sets the video path which will be trimmed
             */
            videoTrimmer.setVideoPath(videoPath);

            // The callback classes passed here and below are empty implementations of the empty
            // nested interfaces.
            videoTrimmer.setOnProgressCallback(new ProgressCallbackImpl());

            videoTrimmer.setOnCompleteCallback(new CompleteCallbackImpl());
        }
    }

    public class ProgressCallbackImpl implements ProgressCallback5 {
    }

    public class CompleteCallbackImpl implements CompleteCallback5 {
    }

    public interface CompleteCallback5 {
    }

    public interface ProgressCallback5 {
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    public class CompressTask extends AsyncTask<Void, Integer, Void> {

        public CompressTask() {

        }

        @Override
        public Void doInBackground(Void... params) {

            // Output goes under the app folder on external storage, and the temp subfolder is
            // created before the final path is built.
            savePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);

            String path3 = savePath + "/" + ProcessUtils.tempFolder;
            File file = new File(path3);
            if (!file.exists()) {
                file.mkdirs();
            }

            String path;

            path = savePath;
            File file1 = new File(path);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            // Names the output after the current time in milliseconds, e.g.
            // ComTrim_1700000000000.mp4, so each run writes a new file; onPostExecute reads this
            // field.
            savePath = file1.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//" + "ComTrim_" + System.currentTimeMillis() + ".mp4";


            // Stream copy keeps the codecs, so the cut is fast but may start at the nearest
            // keyframe rather than exactly at startPos.
            String[] commandd = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy", "-ss", "" + startPos,
                    "-t", "" + duration, savePath};
            command = commandd;

            // Blocks this background thread until ffmpeg finishes.
            runCommand();
            System.out.println("input = " + command);
            System.out.println("output = " + outputPath);


            return null;
        }

        @Override
        public void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits for the whole ffmpeg run.
            progressDialog = new ProgressDialog(CompressTrimActivity.this);
            progressDialog.setMessage("Please wait. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void result) {

            // A failed or interrupted process, including one that never started because exec
            // threw, ends here without moving to the next screen.
            if (!ProcessUtils.succeeded(process)) {
                progressDialog.dismiss();
                Toast.makeText(CompressTrimActivity.this, "Trim failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registers the new file with the media store; the scan finishes asynchronously, and
            // nothing waits for it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savePath}, (String[]) null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

            if (progressDialog != null & progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            outputPath = savePath;
            Bundle b = new Bundle();
            b.putString("song", outputPath);
            // Request code 99 is matched in onActivityResult to close this screen once the next
            // one succeeds.
            startActivityForResult(nextScreen(outputPath, b), 99);


        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.toolbar_create:
                if (videoPath != null) {
                    // Positions are read at click time, so the range is whatever the trimmer
                    // handles show when create is pressed.
                    startPos = videoTrimmer.getLeftPos();
                    rightPos = videoTrimmer.getRightPos();
                    duration = rightPos - startPos;
                    Log.e("hello", "onClick: " + startPos);
                    Log.e("hello", "onClick: " + duration);
                    // A zero-length selection is rejected before any file is written.
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        new CompressTask().execute();
                        Log.e("print", "onClick: ");
                    }
                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                    break;
                }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compresstrim);

        MyApplication.loadBanner(this, (FrameLayout) findViewById(R.id.adMobView));



        // Order matters: views and the path must exist before configureTrimmer, and
        // probeVideoFrame needs videoPath.
        initViews();
        readVideoPath();
        configureTrimmer();
        probeVideoFrame();


        // The labels are looked up after the trimmer setup but before updateInfoLabels, which
        // writes to them.
        formatText = (TextView) findViewById(R.id.textformatValue);
        sizeText = (TextView) findViewById(R.id.textsizeValue);

        if (videoPath != null) {
            updateInfoLabels(videoPath);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the player while the screen is hidden and flags it so onResume reloads the video.
        videoTrimmer.releasePlayer();
        videoTrimmer.isReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only after a pause has released the player, then clears the flag so a second
        // resume does not reload again.
        if (videoTrimmer.isReady && videoPath != null) {
            videoTrimmer.loadVideo(true);
        }
        videoTrimmer.isReady = false;
    }

    public void initViews() {

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        createButton = findViewById(R.id.toolbar_create);
        createButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        videoTrimmer = findViewById(R.id.timeLine);

    }

    public void readVideoPath() {


        // The source path arrives as the "song" extra; without it videoPath stays null and the
        // create button only shows a toast.
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");

        }
    }


    public final void probeVideoFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try

        {
            // Any failure here, such as a null or unreadable path or a missing frame, is caught
            // and ignored so onCreate continues.
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            frame.getHeight();
            frame.getWidth();

        } catch (
                Exception ex) {

        }

    }


    /**
     * Converts one ffmpeg stderr line to a percentage of the selected range. Each time stamp is
     * turned into seconds, e.g. 00:01:12.33 gives 0*3600 + 1*60 + 12.33 = 72.33, which is then
     * multiplied by 100 and divided by duration. When a line holds several stamps, the last one
     * wins.
     */
    public final int parseProgress(String line) {
        Pattern durationRegex = Pattern.compile(timePattern);
        Matcher m = durationRegex.matcher(line);
        int progress = 0;
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (m.find()) {
                String group = m.group();
                group = group.substring(group.lastIndexOf('=') + 1);//like: 00:01:12.33
                String[] timeUnit = group.split(":"); //[00,01,12.33]

                float currentSec = Float.valueOf(timeUnit[0]) * 3600 +
                        Float.valueOf(timeUnit[1]) * 60 + Float.valueOf(timeUnit[2]);
                Log.e("time", "totalSecond:" + currentSec);
                progress = (int) (currentSec * 100 / duration);

                Log.e("time", "endPos:" + duration);

                reportProgress(currentSec);
            }
            // Remembered so lines without a time stamp keep the last value.
            lastProgress = progress;
            return progress;
        } else {
            Log.e("time", "not contain time " + line);
            return lastProgress;
        }

    }


    public final void updateInfoLabels(final String input7) {

        // The leading space separates the value from the label text in the layout.
        sizeText.setText(" " + SizeEstimator.getFileSize(input7));
        formatText.setText(" " + SizeEstimator.getFormat(input7));

    }


    public final void runCommand() {


        try {
            for (String str : command) {
            }
            process = null;
            // Runs the binary directly with the argument array, so paths containing spaces need no
            // quoting.
            process = Runtime.getRuntime().exec(command);

            // ffmpeg writes its status to stderr, so that stream is read until the process reports
            // completion.
            while (!ProcessUtils.isProcessCompleted(process)) {

                BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;

                while ((line = stdError.readLine()) != null) {
                    Log.e("process", line);


                    int progress = parseProgress(line);
                    // Scales the ffmpeg share into the 25 to 100 band for the log, e.g. progress
                    // 40 gives 25 + 40*75/100 = 55.
                    float dis = progress;
                    // the remaining 75% of the overall progress follows the ffmpeg run


                    Log.e("per", "" + (int) (25 + (dis * (75) / 100.0f)));


                }
            }


        } catch (IOException e) {
            // The exception is only printed; onPostExecute later judges the outcome from the
            // process state.
            e.printStackTrace();
        } finally {
            // Runs on success and on error, so the process is cleaned up even when reading fails.
            ProcessUtils.destroyProcess(process);
        }


    }


    /**
     * Called from the background reader thread for each parsed time stamp, so it posts to the main
     * looper before any UI work.
     */
    public final void reportProgress(final float dis) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                    }
                });


            }
        });
    }

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes background results
     * visible to onPostExecute.
     */
    public String savePath;

    /**
     * The screen that takes the trimmed clip. The trim front screens of other tools extend this
     * screen and name their own.
     */
    public Intent nextScreen(String trimmedPath, Bundle b) {
        return new Intent(this, CompressActivity.class).putExtras(b);
    }

    @Override
    public void onTrimComplete() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success back to the screen that opened this one and closes it, so the user does
        // not return to the trimmer.
        if (resultCode == RESULT_OK && requestCode == 99) {


            setResult(RESULT_OK);
            finish();

        }
    }
}
