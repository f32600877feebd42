/*
 * Lets the user join two videos in two passes through one shared trimmer view. The first tap on
 * done cuts the chosen range of names.get(0) into a new file with a TrimTask, then loads
 * names.get(1) into the trimmer. The second tap builds an ffmpeg concat command from that trimmed
 * file and the chosen range of the second video. Both tasks run ffmpeg through runCommand, which
 * reads its error stream and sends progress to a full-screen dialog through calculateProgress and
 * a main-thread post. Activity fields such as command, process, outputPath, duration and
 * totalDuration carry state between the click handler, the tasks and the progress code. On success
 * the joined file opens in AudioVideoMixerActivity.
 */
package mymovie.trimmer.videomaker.videoeditor.videojoiner;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.Button;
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

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.AudioVideoMixerActivity;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer1;
import utils.ProcessUtils;
import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

import static app.registry.Registry.names;

@SuppressLint("WrongConstant")
public class VideoJoinerActivity extends AppCompatActivity implements K4LVideoListener, View.OnClickListener, OnK4LVideoListener
{
    /**
     * Matches ffmpeg's "time=hh:mm:ss.xx" text. The dot before the last two digits is unescaped,
     * so it matches any character there; "time=00:01:05.40" matches.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Path of the trimmed first clip. TrimTask.onPostExecute sets it, and joinVideos uses it as
     * the first ffmpeg input.
     */
    public String inputPath;
    public Button vid1;
    public Button vid2;
    public LinearLayout done_vid1;
    public LinearLayout backButton;
    public K4LVideoTrimmer1 trimmer;
    public String currentPath;
    /**
     * Set only when the timeLinefirst view was found; onPause and onResume touch the trimmer only
     * when it is true.
     */
    public boolean hasTrimmer = false;
    /**
     * Positions come from the trimmer's getLeftPos and getRightPos, and each duration is right
     * minus left. joinVideos and TrimTask pass them unchanged to ffmpeg's -ss and -t, which read a
     * bare number as seconds.
     */
    public long leftPos, secondLeftPos,duration,secondDuration,secondRightPos;
    public long rightPos;
    /**
     * Set only in joinVideos, as the sum of both chosen lengths; calculateProgress divides by it
     * plus 2.
     */
    public long totalDuration;
    public String outputPath, resultPath;
    public boolean useSecondVideo = false;
    public String[] command;
    public Dialog progressDialog;
    /**
     * The most recent ffmpeg process; each task's onPostExecute passes it to
     * ProcessUtils.succeeded to decide between success and the error toast.
     */
    public Process process;
    public boolean shouldRunCommand=true;
    /**
     * Last percentage computed, returned again for output lines that carry no time.
     */
    public int progress;
    public TextView txtper;
    public Uri outputUri;
    public RoundedHorizontalProgressBar progressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used when the join task opens AudioVideoMixerActivity, so a
        // successful mix also closes this screen with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.done_vid1) {
            // useSecondVideo becomes true only after TrimTask succeeds, so this branch decides
            // whether the tap trims or joins.
            if (!useSecondVideo){
                // A null first entry means no first video was picked, so nothing is trimmed.
                if(names.get(0)==null){
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                    return;
                }
                leftPos=trimmer.getLeftPos();
                rightPos=trimmer.getRightPos();
                // Example: left 2 and right 10 give duration 8, which becomes the -t value of the
                // trim command.
                duration=rightPos-leftPos;
                new TrimTask().execute();
            }
            else{
                if(names.get(1)==null){
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                    return;
                }

                // By now TrimTask has loaded names.get(1) into the same trimmer, so these
                // positions belong to the second video.
                secondLeftPos=trimmer.getLeftPos();
                secondRightPos=trimmer.getRightPos();
                secondDuration=secondRightPos-secondLeftPos;
                joinVideos();
            }
        }
       else if (viewID == R.id.backButton) {
           onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videojoineractivity);

        vid1=findViewById(R.id.vid1);
        vid2=findViewById(R.id.vid2);
        done_vid1 = findViewById(R.id.done_vid1);
        backButton = findViewById(R.id.backButton);
        done_vid1.setOnClickListener(this);
        trimmer = findViewById(R.id.timeLinefirst);
        loadThumbnail();

        // On a new activity useSecondVideo still holds its initial false, so the trimmer opens
        // names.get(0).
        if(useSecondVideo){
            currentPath = names.get(1);
        }
        else {
            currentPath=names.get(0);
        }

        if (trimmer != null) {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(currentPath);
            trimmer.setOnProgressCallback(new ProgressCallbackImpl());
            trimmer.setOnCompleteCallback(new CompleteCallbackImpl());
            hasTrimmer = true;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the player and setting isReady makes onResume reload the video; onResume then
        // clears the flag.
        if (hasTrimmer) {
            trimmer.releasePlayer();
            trimmer.isReady =true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasTrimmer) {
            if (trimmer.isReady)
                trimmer.loadVideo(true);

            trimmer.isReady =false;
        }
    }

    /**
     * Builds the join command from the trimmed first clip (inputPath) and names.get(1), cut
     * to its own range.
     */
    public final void joinVideos() {

        // Base folder is the external storage root plus the folder_name string; the temp folder
        // under it is created first.
        outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() +"/"+ getResources().getString(R.string.folder_name);
        File tempDir = new File(outputPath+"/"+ProcessUtils.tempFolder);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        File dir = new File(outputPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The joined file goes into the temp folder, and the current time in milliseconds gives
        // each join its own name.
        outputPath= dir.getAbsolutePath()+"/"+ProcessUtils.tempFolder+"/videojoiner_"+System.currentTimeMillis()+".mp4";

        totalDuration = duration + secondDuration;

        // An -ss/-t pair placed before an -i applies only to that input. Both streams are scaled
        // to 720x404 with square pixels so that concat gets matching frames. When both clips have
        // sound each keeps its own; otherwise only the pictures are joined and ffmpeg takes the
        // sound track it finds.
        String concat = hasAudio(names.get(0)) && hasAudio(names.get(1))
                ? "[v0][0:a][v1][1:a] concat=n=2:v=1:a=1" : "[v0][v1] concat=n=2:v=1";
        // The first input gets -ss 0 because the trimmed file already begins at the chosen start,
        // while the second input is cut here with its own start and length. Output options set 2
        // audio channels at 22050 Hz, a 720x404 frame, 15 frames per second and the mpeg4 video
        // codec.
        String[] query = {"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                "-y",
                "-ss", "0",
                "-t", ""+duration,
                "-i",inputPath,
                "-ss",""+secondLeftPos,
                "-t",""+secondDuration,
                "-i", names.get(1),
                "-strict","experimental",
                "-filter_complex",
                "[0:v]scale=720x404,setsar=1:1[v0];[1:v]scale=720x404,setsar=1:1[v1];" + concat,
                "-ab","48000",
                "-ac","2",
                "-ar","22050",
                "-s","720x404",
                "-r","15",
                "-b","2097k" ,
                "-vcodec","mpeg4",
                outputPath};

        // FfmpegJoinTask stores the array in the shared command field, which runCommand reads on
        // the background thread.
        startFfmpegTask(query, outputPath);
    }

    public final void startFfmpegTask(String[] commandString, String path) {
        try {
            new FfmpegJoinTask(commandString).execute();
        } catch (Exception e) {
        }
    }

    public final void loadThumbnail() {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            mediaMetadataRetriever.setDataSource(names.get(0));
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e){

        }
    }

    // True when the retriever finds a sound track in the video.
    public static boolean hasAudio(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // METADATA_KEY_HAS_AUDIO reads "yes" when a sound track exists. A file that cannot be
            // opened counts as silent, so joinVideos uses the picture-only concat.
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (Exception e) {
            return false;
        } finally {
            // release runs on every path, including the early return, so the retriever is freed
            // whether or not setDataSource succeeded.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    @Override
    public void onVideoPrepared() {

    }


    /**
     * The constructor writes the activity-wide command field instead of keeping its own copy, so
     * runCommand runs whatever command was set last.
     */
    public class FfmpegJoinTask extends AsyncTask<Void, Integer, Void> {

        public FfmpegJoinTask(String[] commandString) {
            command = commandString;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(VideoJoinerActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            // The progress dialog fills the screen. It cannot be cancelled while ffmpeg runs.
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            txtper = progressDialog.findViewById(R.id.txtper);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            runCommand();
            System.out.println("input = " + command);
            System.out.println("output = " + resultPath);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // On failure the dialog closes, the toast shows, and the output is neither scanned nor
            // opened.
            if (!ProcessUtils.succeeded(process)) {
                progressDialog.dismiss();
                Toast.makeText(VideoJoinerActivity.this, "Join failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Adds the new file to the media store so galleries can list it; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {

                }
            });
            boolean dialogExists = progressDialog != null;
            // progressDialog is assigned in onPreExecute, which always runs before onPostExecute on
            // the same task.
            if (progressDialog.isShowing() & dialogExists) {
                 progressDialog.dismiss();
            }

            // resultPath is set only here, after success, so doInBackground prints the value left
            // from any earlier run.
            resultPath = outputPath;
            outputUri = Uri.parse(resultPath);
            Intent done = new Intent(VideoJoinerActivity.this, AudioVideoMixerActivity.class).setData(outputUri);
            // Request code 99 is the one onActivityResult checks.
            startActivityForResult(done, 99);
        }
    }

    // Runs the ffmpeg command and logs its error stream until the process ends.
    public final void runCommand(){
        try {

            for (String s : command) {
                Log.e("print", "showProgress: " + s);
            }

            process = null;

            // exec with an array starts ffmpeg directly, without a shell, so each element reaches
            // it as one argument even if a path holds spaces.
            process = Runtime.getRuntime().exec(command);

            // The inner loop reads the error stream until it ends, which happens when ffmpeg
            // closes it; the outer loop repeats until ProcessUtils reports the process finished.
            while (!ProcessUtils.isProcessCompleted(process)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Log.e("process", line);
                    // Maps 0 to 100 onto 25 to 100 for the log only; 40 percent logs as 40 * 0.75
                    // + 25 = 55.
                    Log.e("per",""+(int) ((calculateProgress(line)* 75.0f / 100.0f) + 25));
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after an IOException, so the process is cleaned up before onPostExecute
            // checks it.
            ProcessUtils.destroyProcess(process);
        }
    }

    // Turns ffmpeg's "time=hh:mm:ss.xx" output into a percentage of the total duration.
    public final int calculateProgress(String line) {
        float progress = 0;
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        // Lines without "time=" return the previous value, so the percentage does not fall back to
        // zero between ffmpeg's status lines.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (matcher.find()) {
                String time = matcher.group();
                // "time=00:01:05.40" becomes "00:01:05.40", which splits into 0 * 3600 + 1 * 60 +
                // 5.40 = 65.4 seconds.
                time = time.substring(time.lastIndexOf('=') + 1);
                String[] temp = time.split(":");
                float timeInSec = Float.parseFloat(temp[0]) * 3600 + Float.parseFloat(temp[1]) * 60 + Float.parseFloat(temp[2]);
                // The added 2 keeps the divisor above zero when totalDuration is 0. With
                // totalDuration 100, 65.4 seconds gives 6540 / 102, about 64.1.
                progress = (timeInSec * 100) / (totalDuration + 2);
                // Called once for each match, from the background thread that reads ffmpeg output.
                publishProgress(timeInSec);
            }
            // When a line holds several times, the last match decides the stored value.
            this.progress = (int) progress;
            return (int) progress;
        }
        return this.progress;
    }

    public final void publishProgress(final float timeInSec) {
        double percent = ((double)timeInSec*100)/(totalDuration+2);
        // Posting through a main-looper Handler moves the update off the reading thread;
        // runOnUiThread in ProgressPoster then runs at once because it is already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new ProgressPoster(this, percent, timeInSec));
    }

    /**
     * Holds one reading: the activity, the percent and the ffmpeg time in seconds.
     */
    public static class ProgressPoster implements Runnable {
        public final VideoJoinerActivity activity;
        public final double percent;
        public final float seconds;

        public ProgressPoster(VideoJoinerActivity activity, double percent, float seconds) {
            this.activity = activity;
            this.percent = percent;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new ProgressUiUpdate(this));
        }
    }

    /**
     * txtper and progressBar must first be set by a task's onPreExecute.
     */
    public static class ProgressUiUpdate implements Runnable {
        public final ProgressPoster poster;

        public ProgressUiUpdate(ProgressPoster progressPoster) {
            this.poster = progressPoster;
        }

        @Override
        public void run() {
            // Shows the whole-number percent, so 64.1 displays as "64".
            poster.activity.txtper.setText(""+(int) poster.percent);
            poster.activity.progressBar.animateProgress((int) poster.seconds, 0, (int) poster.percent);
        }
    }

    /**
     * Copies the chosen range of the first video to a new file, streams copied without
     * re-encoding, then prepares the screen for the second video.
     */
    public class TrimTask extends AsyncTask<Void, Integer, Void> {
        public void onPreExecute() {

            progressDialog = new Dialog(VideoJoinerActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            txtper = progressDialog.findViewById(R.id.txtper);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... maxSize) {

            // Unlike the joined file, the trimmed clip is written to the folder itself, not to its
            // temp folder.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() +"/"+ getResources().getString(R.string.folder_name);
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            outputPath= dir.getAbsolutePath()+"//TrimVid_"+System.currentTimeMillis()+".mp4";
            shouldRunCommand = true;

            // Both codecs are "copy", so no re-encoding happens. -ss after -i makes ffmpeg read
            // from the start and drop everything before leftPos.
            command = new String[] {"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                    "-y", "-i",names.get(0),"-vcodec","copy", "-acodec","copy",
                    "-ss", ""+leftPos,
                    "-t", ""+duration,
                    outputPath};

            if(shouldRunCommand) {


                runCommand();
            }
            System.out.println("input = " + command);

            System.out.println("output = " + inputPath);
            return null;
        }

        @Override

        public void onPostExecute(Void aVoid) {
            // useSecondVideo stays false on failure, so the next tap on done tries the trim again.
            if (!ProcessUtils.succeeded(process)) {
                progressDialog.dismiss();
                Toast.makeText(VideoJoinerActivity.this, "Join failed", Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {

                }
            });
            boolean dialogExists = progressDialog != null;
            if (progressDialog.isShowing() & dialogExists) {
                progressDialog.dismiss();
            }
            // Swaps the highlight from the first video's button to the second.
            vid2.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            vid1.setBackground(getResources().getDrawable(R.drawable.bg_light));
            // joinVideos reads this path as the first input of the concat command.
            inputPath = outputPath;
            // From here onClick sends the done tap to joinVideos.
            useSecondVideo = true;
            // The second video starts with its whole length chosen, as the first one did.
            trimmer.startPos = 0;
            trimmer.endPos = 0;
            trimmer.rangeSeekBar.setThumbValue(0, 0);
            trimmer.rangeSeekBar.setThumbValue(1, 100);
            // Loads the second video into the same trimmer, replacing the first.
            trimmer.setVideoPath(names.get(1));
        }

    }

    /**
     * Handed to the trimmer in onCreate; it declares no methods of its own.
     */
    public class ProgressCallbackImpl implements OnProgressCallback {

    }

    /**
     * Handed to the trimmer in onCreate as its completion callback; it has no body.
     */
    public class CompleteCallbackImpl implements OnCompleteCallback {

    }

    public interface OnCompleteCallback {
    }

    public interface OnProgressCallback {
    }

}
