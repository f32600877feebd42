/*
 * Mp3Task shows a full-screen, non-cancelable dialog and builds an ffmpeg command that drops the
 * video stream and encodes the chosen range's audio with libmp3lame. It runs the command through
 * runCommand on the worker thread. runCommand reads ffmpeg's stderr line by line, and
 * parseProgress turns each time= value into a percent posted to the dialog's bar and label on the
 * main thread. Afterwards ProcessUtils checks the result; on success the file is passed to the
 * media scanner and ShareActivity opens, and a RESULT_OK from it finishes this screen too.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer1;
import utils.ProcessUtils;

/**
 * Home position 15: the video with a trimmer to choose the range, and a save button that extracts
 * the range's audio as MP3 into the app's folder, then opens ShareActivity on it.
 */
public class VideotoMp3Activity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {
    public K4LVideoTrimmer1 videoTrimmer;
    public LinearLayout backButton;
    public LinearLayout createButton;
    public String videoPath;
    /**
     * Range start and length, taken from the trimmer on the UI thread before the task runs.
     * duration is also the divisor in parseProgress.
     */
    public long startPos, duration;
    /**
     * Built in doInBackground and read by runCommand, so the command must be set before runCommand
     * is called.
     */
    public String[] command;
    public String outputPath;
    /**
     * The running ffmpeg process, kept so onPostExecute can check how it ended.
     */
    public Process process;
    public Dialog progressDialog;
    /**
     * Created in onPreExecute. The tasks parseProgress posts use progressBar and progressText, so
     * both exist before the command starts.
     */
    public RoundedHorizontalProgressBar progressBar;
    public TextView progressText;
    /**
     * Matches a time= stamp with two-digit hours, minutes, seconds and hundredths, such as
     * time=00:01:30.50.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    public interface OnProgressCallback {
    }

    public interface OnCompleteCallback {
    }

    public class ProgressCallback implements OnProgressCallback {
    }

    public class CompleteCallback implements OnCompleteCallback {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the compress-trim layout, so btn_back, toolbar_create and timeLine are looked up
        // from it.
        setContentView(R.layout.activity_compresstrim);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        createButton = (LinearLayout) findViewById(R.id.toolbar_create);
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        videoTrimmer = (K4LVideoTrimmer1) findViewById(R.id.timeLine);
        videoPath = getIntent().getStringExtra("song");
        videoTrimmer.setMaxDuration(3600);
        videoTrimmer.setMinDuration(1000);
        videoTrimmer.setOnTrimVideoListener(this);
        videoTrimmer.setOnK4LVideoListener(this);
        videoTrimmer.setVideoPath(videoPath);
        videoTrimmer.setOnProgressCallback(new ProgressCallback());
        videoTrimmer.setOnCompleteCallback(new CompleteCallback());
    }

    @Override
    public void onPause() {
        super.onPause();
        videoTrimmer.releasePlayer();
        videoTrimmer.isReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releasing the player on pause and setting isReady makes the next onResume reload the
        // video; the flag is cleared after each resume.
        if (videoTrimmer.isReady) {
            videoTrimmer.loadVideo(true);
        }
        videoTrimmer.isReady = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.toolbar_create) {
            // A missing "song" extra leaves videoPath null; that case is checked before the range.
            if (videoPath == null) {
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
            } else if (videoTrimmer.getDiffrence() == 0) {
                Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
            } else {
                startPos = videoTrimmer.getLeftPos();
                // For example, left 2000 and right 5000 give a duration of 3000, in the trimmer's
                // own units.
                duration = videoTrimmer.getRightPos() - startPos;
                new Mp3Task().execute();
            }
        }
    }

    public class Mp3Task extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            // Full-screen translucent dialog with the dialog_process layout. Its txtper label and
            // progress_bar are kept in fields for parseProgress.
            progressDialog = new Dialog(VideotoMp3Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Output goes to the folder named by R.string.folder_name on external storage, created
            // if it is missing.
            File dest = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            if (!dest.exists()) {
                dest.mkdirs();
            }
            outputPath = dest.getAbsolutePath() + "/Mp3_" + System.currentTimeMillis() + ".mp3";
            // -vn drops the video stream and libmp3lame encodes the audio. Because -ss and -t come
            // after -i, they select the range on the output side. -y overwrites an existing file.
            command = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", videoPath, "-vn", "-acodec", "libmp3lame",
                    "-ss", "" + startPos, "-t", "" + duration, outputPath};
            // Blocks this worker thread while runCommand reads ffmpeg's output.
            runCommand();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // A failed run only closes the dialog and shows a toast; the output is not opened.
            if (!ProcessUtils.succeeded(process)) {
                progressDialog.dismiss();
                Toast.makeText(VideotoMp3Activity.this, "Video to MP3 failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Tells the media scanner about the new file so it appears in the device's media
            // store.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, null);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            startActivityForResult(new Intent(VideotoMp3Activity.this, ShareActivity.class).setData(Uri.parse(outputPath)), 99);
        }
    }

    public final void runCommand() {
        try {
            // exec with a String array runs the command directly, without a shell, so arguments
            // such as paths with spaces need no quoting.
            process = Runtime.getRuntime().exec(command);
            // Repeats while ProcessUtils reports the process as unfinished. Each pass opens a
            // reader on stderr, where ffmpeg writes its progress, and the inner loop reads it to
            // end of stream.
            while (!ProcessUtils.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    parseProgress(line);
                }
            }
        } catch (IOException e) {
            // On an IOException the stack trace is logged and the method returns normally, leaving
            // the outcome to onPostExecute's check.
            e.printStackTrace();
        } finally {
            // Placed in finally so it runs after both a normal end and an IOException.
            ProcessUtils.destroyProcess(process);
        }
    }

    // Reads ffmpeg's "time=HH:MM:SS.xx" and shows it as a percent of the range.
    public final void parseProgress(String line) {
        // Cheap pre-check that skips ffmpeg lines without a time stamp before any regex is
        // compiled.
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return;
        }
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        while (matcher.find()) {
            // Keeps the text after the last '=', for example 00:01:30.50.
            String time = matcher.group().substring(matcher.group().lastIndexOf('=') + 1);
            String[] times = time.split(":");
            // For example, 00:01:30.50 gives 0*3600 + 1*60 + 30.5 = 90.5 seconds.
            final float totalSecond = Float.valueOf(times[0]) * 3600 + Float.valueOf(times[1]) * 60 + Float.valueOf(times[2]);
            // Truncated toward zero; for example, 90.5 seconds over a duration of 181 gives 50.
            final int percent = (int) (totalSecond * 100 / duration);
            // Posted to the main looper because the views may only be changed on the UI thread;
            // the final locals carry the values into the Runnable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressBar.animateProgress((int) totalSecond, 0, percent);
                    progressText.setText("" + percent);
                }
            });
        }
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
}
