/*
 * Lets the user crop a chosen video. The clip plays in a VideoView with a seek bar, and a
 * CropImageView sits over it, sized to the video's shape. On save, the crop window is mapped to
 * video pixels and an ffmpeg binary is run through Runtime.exec. The save button runs two passes:
 * a crop into a temp folder, then a second ffmpeg run that overlays a PNG logo in the bottom-right
 * corner. The save dialog's action runs a single crop pass without the logo. The isExporting flag
 * chooses the path, progressDone lets the shared progress dialog show the two passes as halves,
 * and both paths end by registering the file with the media scanner and opening ShareActivity.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import audiorange.AudioRangeHolder;
import utils.ProcessUtils;

@SuppressLint({ "WrongConstant" })
public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener {
	// Measured width of videoLayout, set once by the layout listener in onCreate; the container
	// sizing uses it as the bound for both sides of the preview box.
	public int viewWidth;
	public Bitmap previewBitmap = null;
	public Bitmap logoBitmap;
	public ImageView previewImage;
    // Clip length in milliseconds, taken when the VideoView is prepared; it is the seek bar's
    // maximum and the end value progressUpdater compares positions with.
    public int durationMs = 0;
    public boolean isPlaying = false;
    // Created along with the activity, so it posts to the main thread; progressUpdater is
    // scheduled and cancelled through it.
    public Handler handler = new Handler();
    public RoundedHorizontalProgressBar progressBar;
    public TextView progressText;
    public Dialog progressDialog;
    public int durationSeconds;
    public Dialog saveDialog;
    // Holds 0 until the first executeWithPrintLog run finishes and 1 afterwards;
    // postHalfPercentUpdate adds 50 once it is 1, so a second pass continues the bar from the
    // halfway mark.
    public int progressDone = 0;
    // Value that parseProgress and parseProgressWithLog return for output lines with no time
    // stamp, so the percentage does not fall back between updates.
    public int lastPercent = 0;
    // Matches a progress token: the time= prefix, two-digit hours, minutes and seconds, and a
    // two-digit fraction. The dot is unescaped, so any single character is accepted before the
    // fraction.
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    // Argument vector handed straight to Runtime.exec. Each option and each value is its own
    // element and no shell parses it, so a path with spaces stays one argument.
    public String[] ffmpegCommand ;
    // folderPath first holds the app folder and is then overwritten with the full output file
    // path. Later code reads it as that file, and outputFilePath copies it once a task finishes.
    public String outputFilePath, folderPath;
    public Process ffmpegProcess;
    // The URI the screen was opened with. WatermarkExportTask restores videoPath from it, because
    // the two-pass export points videoPath at the temp crop.
    public Uri pickedUri;
    public Bitmap watermarkBitmap = null;
    // Absolute path of tmp.png written by saveWatermarkToTempFile. It stays null if writing
    // failed, and the second pass places it in its movie= filter.
    public String watermarkPath = null;
    public String positionString;
    public String durationString;
    // Despite their names, these two hold the width and height of the cropped temp file.
    // Subtracting the logo size from them gives the overlay position in the bottom-right corner.
    public int watermarkOffsetX;
    public int watermarkOffsetY;
    public RelativeLayout videoLayout, containerLayout;
    public LinearLayout saveLayout, backLayout;
    public Uri videoUri;
    public SeekBar seekBar;
    public TextView totalDurationText;
    public TextView currentTimeText;
    public int logoWidth, logoHeight;
    // Keeps the playback position across onPause and onResume, and may be replaced by the instance
    // returned from getLastNonConfigurationInstance.
    public AudioRangeHolder playbackState = new AudioRangeHolder();
    public String videoPath;
    public View playButton;
    public VideoView videoView;
    public CropImageView cropView;
    // Stored frame size and rotation, read from metadata in the layout listener; they stay zero
    // until that listener has run, and all export math is built on them.
    public int videoWidth;
    public int videoHeight;
    // Width and height of the crop region, passed as w and h to the ffmpeg crop filter.
    public int outputWidth;
    public int outputHeight;
    public int scaledWidth;
    public int scaledHeight;
    // Staging values for the rotation branches of CropExportTask; the outputs and offsets are
    // computed from them.
    public int rectRight, rectBottom, rectWidth, rectHeight;
    public MediaPlayer mediaPlayer;
    public Bitmap editLogoBitmap;
    // Width divided by height as MediaPlayer reports it; the first container sizing step in
    // onCreate uses it.
    public float videoAspectRatio;
    public int videoRotation;
    // Frame size in the orientation the user sees. For rotation 90 or 270, the stored width and
    // height are swapped into these.
    public float sourceHeight;
    public float sourceWidth;
    public float cropViewWidth;
    public float cropViewHeight;
    // cropX and cropY are the left and top edges in video pixels, while cropWidth and cropHeight
    // hold the right and bottom edges, not sizes.
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    // The x and y offsets given to the ffmpeg crop filter, measured in the stored, unrotated
    // frame.
    public int cropOffsetX;
    public int cropOffsetY;
    public Button button5to3;
    public Button button4to3;
    public Button button2to3;
    public Button button3to2;
    public Button button10to10;
    public Button button8to16;
    public Button button16to8;
    public Button button5to4;
    public Button customRatioButton;
    // True for the two-pass export with the logo and false for the single crop pass; onClick and
    // the save dialog set it before starting CropExportTask.
    public boolean isExporting = false;

    // Sets every ratio button back to the plain background. Each ratio listener calls this before
    // highlighting its own button, so only one button stays highlighted.
    public void resetRatioButtonBackgrounds() {
        customRatioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button16to8.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button5to3.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button2to3.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button5to4.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button8to16.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button10to10.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button3to2.setBackground(getResources().getDrawable(R.drawable.bg_light));
        button4to3.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    // Wires the preview player and its controls. It runs at the end of onCreate because
    // initVideoView and initPlayerState read videoPath, which onCreate sets first.
    public final void setupPlayer() {
        initVideoView();
        initPlayerState();
        initAspectButtons();
        saveLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        videoView.setVideoPath(this.videoPath);
        videoView.seekTo(100);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so only this toast appears, and
                // VideoView shows no error dialog of its own.
                Toast.makeText(VideoCropActivity.this,
                        "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The seek bar works in milliseconds, so its maximum is the raw duration and
                // positions can be set on it directly.
                durationMs = videoView.getDuration();
                seekBar.setMax(durationMs);
                currentTimeText.setText("00:00");
                try {
                    totalDurationText.setText(formatDuration((long) durationMs));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Returns the player to the start and stops the periodic updater, so the seek bar
                // does not keep being refreshed after the end.
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                currentTimeText.setText("00:00");
                handler.removeCallbacks(progressUpdater);
                // Completion follows playback started by the play button, so this toggle sets
                // isPlaying back to false, and the next tap starts playing again.
                isPlaying = !isPlaying;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the video. progressUpdater's own setProgress calls
                // also fire this listener, and seeking on them would make playback stutter.
                if (fromUser) {
                    videoView.seekTo(progress);
                    try {
                        currentTimeText.setText(formatDuration((long) progress));
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and cancels the updater when playing; otherwise it starts and schedules
                // it. The flag is flipped after either branch, even if the call threw.
                if (isPlaying) {
                    try {
                        videoView.pause();
                        handler.removeCallbacks(progressUpdater);
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Resumes from the seek bar's position, so a drag made while paused takes
                        // effect.
                        videoView.seekTo(seekBar.getProgress());
                        videoView.start();

                        // The first position update comes after 200 ms; from then on
                        // progressUpdater reposts itself while the video keeps playing.
                        handler.postDelayed(progressUpdater, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isPlaying = !isPlaying;
            }
        });
        // The logo's pixel size is kept for the overlay offsets in the second pass. The same
        // bitmap becomes the watermark image written to tmp.png.
        this.editLogoBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_edit_logo);
        this.logoWidth = this.editLogoBitmap.getWidth();
        this.logoHeight = this.editLogoBitmap.getHeight();
        this.watermarkBitmap = this.editLogoBitmap;
        // This must run before any two-pass export, because WatermarkExportTask reads
        // watermarkPath, which is set only here.
        saveWatermarkToTempFile();
        createSaveDialog();
        this.totalDurationText.setText("" + ProcessUtils.formatTime(videoView.getDuration()));
        this.currentTimeText.setText("" + ProcessUtils.formatTime(videoView.getCurrentPosition()));

    }
    // Each ratio factory returns a new listener. The listener locks the crop window to its ratio,
    // clears all highlights, then highlights its own button. Resetting first matters, because a
    // reset afterwards would erase the new highlight.
    public View.OnClickListener ratio5to3ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(5, 3);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button5to3.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_yellow));
            }
        };
    }
    public View.OnClickListener ratio2to3ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(2, 3);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button2to3.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_sea));
            }
        };
    }
    public View.OnClickListener ratio16to8ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(16, 8);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button16to8.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_blue));
            }
        };
    }
    public View.OnClickListener ratio5to4ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(5, 4);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button5to4.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_blue));
            }
        };
    }
    // Unlocks the ratio without setting a new one, so the crop window keeps its current shape
    // until the user drags it.
    public View.OnClickListener customRatioClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(false);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.customRatioButton.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_sea));
            }
        };
    }
    public View.OnClickListener ratio8to16ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(8, 16);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button8to16.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_yellow));
            }
        };
    }
    public View.OnClickListener ratio4to3ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(4, 3);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button4to3.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_pink));
            }
        };
    }
    public View.OnClickListener ratio10to10ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(10, 10);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button10to10.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_pink));
            }
        };
    }
    public View.OnClickListener ratio3to2ClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.this.cropView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropView.setAspectRatio(3, 2);
                VideoCropActivity.this.resetRatioButtonBackgrounds();
                VideoCropActivity.this.button3to2.setBackground(VideoCropActivity.this.getResources().getDrawable(R.drawable.bg_org));
            }
        };
    }
    // First ffmpeg pass. On the UI thread it shows a progress dialog, in the background it maps
    // the crop window to pixel offsets and runs ffmpeg, and on the UI thread again it either
    // finishes or hands the temp file to WatermarkExportTask.
    public class CropExportTask extends AsyncTask<Void, Integer, Void> {

        public CropExportTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // For rotation 90 or 270 the preview shows the frame turned, so the stored height
            // spans the view's width and the two sizes are swapped below.
            int videoRotation = VideoCropActivity.this.videoRotation;
            // Map the crop rectangle from view coordinates to video pixels
            if(videoRotation == 90 || videoRotation == 270) {
                VideoCropActivity.this.sourceWidth = (float) VideoCropActivity.this.videoHeight;
                VideoCropActivity.this.sourceHeight = (float) VideoCropActivity.this.videoWidth;
                VideoCropActivity.this.cropViewWidth = (float) VideoCropActivity.this.cropView.getWidth();
                VideoCropActivity.this.cropViewHeight = (float) VideoCropActivity.this.cropView.getHeight();
                // Example for rotation 90: the stored frame is 1920x1080, so source is 1080x1920;
                // the view is 540x960, with edges left 54, right 486, top 96 and bottom 864. This
                // gives cropX 108, cropWidth 972, cropY 192 and cropHeight 1728.
                VideoCropActivity.this.cropX = (int)(VideoCropActivity.this.sourceWidth * Edge.LEFT.getCoordinate() / VideoCropActivity.this.cropViewWidth);
                VideoCropActivity.this.cropWidth = (int)(VideoCropActivity.this.sourceWidth * Edge.RIGHT.getCoordinate() / VideoCropActivity.this.cropViewWidth);
                VideoCropActivity.this.cropY = (int)(VideoCropActivity.this.sourceHeight * Edge.TOP.getCoordinate() / VideoCropActivity.this.cropViewHeight);
                VideoCropActivity.this.cropHeight = (int)(VideoCropActivity.this.sourceHeight * Edge.BOTTOM.getCoordinate() / VideoCropActivity.this.cropViewHeight);
            } else {
            VideoCropActivity.this.sourceWidth = (float)VideoCropActivity.this.videoWidth;
            VideoCropActivity.this.sourceHeight = (float)VideoCropActivity.this.videoHeight;
            VideoCropActivity.this.cropViewWidth = (float)VideoCropActivity.this.cropView.getWidth();
            VideoCropActivity.this.cropViewHeight = (float)VideoCropActivity.this.cropView.getHeight();
            // Example for rotation 0: the frame is 1920x1080 and the view 960x540, with edges left
            // 100, right 700, top 50 and bottom 500. This gives cropX 200, cropWidth 1400, cropY
            // 100 and cropHeight 1000, all in pixels.
            VideoCropActivity.this.cropX = (int)(VideoCropActivity.this.sourceWidth * Edge.LEFT.getCoordinate() / VideoCropActivity.this.cropViewWidth);
            VideoCropActivity.this.cropWidth = (int)(VideoCropActivity.this.sourceWidth * Edge.RIGHT.getCoordinate() / VideoCropActivity.this.cropViewWidth);
            VideoCropActivity.this.cropY = (int)(VideoCropActivity.this.sourceHeight * Edge.TOP.getCoordinate() / VideoCropActivity.this.cropViewHeight);
            VideoCropActivity.this.cropHeight = (int)(VideoCropActivity.this.sourceHeight * Edge.BOTTOM.getCoordinate() / VideoCropActivity.this.cropViewHeight);
            }
            videoRotation = VideoCropActivity.this.videoRotation;
            // With -noautorotate, ffmpeg crops the stored frame, so the displayed rectangle is
            // turned back. From the rotation-90 example: offsets start at x 192 and y 108, output
            // width is 1728-192=1536 and output height is 972-108=864.
            if(videoRotation == 90) {
                try {
                    VideoCropActivity.this.cropOffsetX = VideoCropActivity.this.cropY;
                    VideoCropActivity.this.cropOffsetY = VideoCropActivity.this.cropX;
                    VideoCropActivity.this.scaledWidth = VideoCropActivity.this.cropY;
                    VideoCropActivity.this.scaledHeight = VideoCropActivity.this.cropWidth;
                    VideoCropActivity.this.rectRight = VideoCropActivity.this.cropHeight;
                    VideoCropActivity.this.rectBottom = VideoCropActivity.this.cropX;
                    VideoCropActivity.this.rectWidth = VideoCropActivity.this.cropWidth;
                    VideoCropActivity.this.rectHeight = VideoCropActivity.this.cropHeight;
                    VideoCropActivity.setOutputWidth(VideoCropActivity.this, VideoCropActivity.this.rectRight - VideoCropActivity.this.cropOffsetX);
                    VideoCropActivity.setOutputHeight(VideoCropActivity.this, VideoCropActivity.this.scaledHeight - VideoCropActivity.this.cropOffsetY);
                    // For rotation 90 the displayed x axis runs against the stored y axis, so y is
                    // measured from the far edge. In the example this is 1080-(864+108)=108.
                    VideoCropActivity.this.cropOffsetY = VideoCropActivity.this.videoHeight - (VideoCropActivity.getOutputHeight(VideoCropActivity.this) + VideoCropActivity.this.cropOffsetY);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            } else if(videoRotation == 270) {
                try {
                    // Rotation 270 uses the same swap, but the stored x axis is reversed instead.
                    // With the rotation-90 numbers, cropOffsetX becomes 1920-(1536+192)=192, and y
                    // stays at 108.
                    VideoCropActivity.this.cropOffsetX = VideoCropActivity.this.cropY;
                    VideoCropActivity.this.cropOffsetY = VideoCropActivity.this.cropX;
                    VideoCropActivity.this.scaledWidth = VideoCropActivity.this.cropY;
                    VideoCropActivity.this.scaledHeight = VideoCropActivity.this.cropWidth;
                    VideoCropActivity.this.rectRight = VideoCropActivity.this.cropHeight;
                    VideoCropActivity.this.rectBottom = VideoCropActivity.this.cropX;
                    VideoCropActivity.this.rectWidth = VideoCropActivity.this.cropWidth;
                    VideoCropActivity.this.rectHeight = VideoCropActivity.this.cropHeight;
                    VideoCropActivity.setOutputWidth(VideoCropActivity.this, VideoCropActivity.this.rectRight - VideoCropActivity.this.cropOffsetX);
                    VideoCropActivity.setOutputHeight(VideoCropActivity.this, VideoCropActivity.this.scaledHeight - VideoCropActivity.this.cropOffsetY);
                    VideoCropActivity.this.cropOffsetX = VideoCropActivity.this.videoWidth - (VideoCropActivity.getOutputWidth(VideoCropActivity.this) + VideoCropActivity.this.cropOffsetX);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else {
                try {
                    // No turn is needed, so the width is right minus left and the height is bottom
                    // minus top. In the rotation-0 example this is 1400-200=1200 by 1000-100=900,
                    // at offset 200,100.
                    VideoCropActivity.this.cropOffsetX = VideoCropActivity.this.cropX;
                    VideoCropActivity.this.cropOffsetY = VideoCropActivity.this.cropY;
                    VideoCropActivity.this.scaledWidth = VideoCropActivity.this.cropWidth;
                    VideoCropActivity.this.scaledHeight = VideoCropActivity.this.cropY;
                    VideoCropActivity.this.rectRight = VideoCropActivity.this.cropX;
                    VideoCropActivity.this.rectBottom = VideoCropActivity.this.cropHeight;
                    VideoCropActivity.this.rectHeight = VideoCropActivity.this.cropWidth;
                    VideoCropActivity.this.rectWidth = VideoCropActivity.this.cropHeight;
                    VideoCropActivity.setOutputWidth(VideoCropActivity.this, VideoCropActivity.this.scaledWidth - VideoCropActivity.this.cropOffsetX);
                    VideoCropActivity.setOutputHeight(VideoCropActivity.this, VideoCropActivity.this.rectBottom - VideoCropActivity.this.cropOffsetY);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Whole seconds of the source clip. It is the denominator of every progress
            // percentage, so a clip shorter than one second gives 0 here.
            VideoCropActivity.setDurationSeconds(VideoCropActivity.this, VideoCropActivity.this.videoView.getDuration() / 1000);
            VideoCropActivity.this.positionString = String.valueOf(VideoCropActivity.this.videoView.getCurrentPosition() / 1000);
            // Passed to -t, so ffmpeg encodes the whole clip starting at 0 seconds.
            VideoCropActivity.this.durationString = String.valueOf(VideoCropActivity.this.videoView.getDuration() / 1000);
            // The app folder on external storage; the temp subfolder and the output folder are
            // both created below if they are missing.
            VideoCropActivity.setFolderPath(VideoCropActivity.this, Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideoCropActivity.this.getResources().getString(R.string.folder_name));
            File tempDir = new File(VideoCropActivity.getFolderPath(VideoCropActivity.this) + "/" + ProcessUtils.tempFolder);
            if(!tempDir.exists()) {
                new File(VideoCropActivity.getFolderPath(VideoCropActivity.this) + "/" + ProcessUtils.tempFolder).mkdirs();
            }

            File outputDir = new File(VideoCropActivity.getFolderPath(VideoCropActivity.this));
            if(!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // A single crop pass writes straight into the app folder. The two-pass export writes
            // its intermediate file into the temp subfolder, which WatermarkExportTask empties
            // afterwards.
            if(!VideoCropActivity.isExporting(VideoCropActivity.this)) {
                VideoCropActivity.setFolderPath(VideoCropActivity.this, outputDir.getAbsolutePath() + "//CropVid_" + System.currentTimeMillis() + ".mp4");
                // The crop filter takes w, h, x and y in stored pixels. The video is re-encoded
                // with the mpeg4 codec at 15 frames per second and a 2500k bitrate, while audio is
                // copied as is; -y overwrites an existing file.
                VideoCropActivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-noautorotate", "-i", VideoCropActivity.this.videoPath, "-filter:v", "crop=w=" + VideoCropActivity.getOutputWidth(VideoCropActivity.this) + ":h=" + VideoCropActivity.getOutputHeight(VideoCropActivity.this) + ":x=" + VideoCropActivity.this.cropOffsetX + ":y=" + VideoCropActivity.this.cropOffsetY, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-sample_fmt", "s16", "-ss", "0", "-t", "" + VideoCropActivity.this.durationString, VideoCropActivity.getFolderPath(VideoCropActivity.this)};
            } else {
                VideoCropActivity.setFolderPath(VideoCropActivity.this, outputDir.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//CropVid_" + System.currentTimeMillis() + ".mp4");
                VideoCropActivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-noautorotate", "-i", VideoCropActivity.this.videoPath, "-filter:v", "crop=w=" + VideoCropActivity.getOutputWidth(VideoCropActivity.this) + ":h=" + VideoCropActivity.getOutputHeight(VideoCropActivity.this) + ":x=" + VideoCropActivity.this.cropOffsetX + ":y=" + VideoCropActivity.this.cropOffsetY, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-sample_fmt", "s16", "-ss", "0", "-t", "" + VideoCropActivity.this.durationString, VideoCropActivity.getFolderPath(VideoCropActivity.this)};
            }

            Log.e("print", "doInBackground: " + VideoCropActivity.this.durationString);
            // The single pass reports progress as 0 to 100. The two-pass route uses the half-scale
            // reporter, so this run fills the first half of the bar.
            if(!VideoCropActivity.isExporting(VideoCropActivity.this)) {
                VideoCropActivity.runCropWithProgress(VideoCropActivity.this);
            } else {
                VideoCropActivity.runWithPrintLog(VideoCropActivity.this);
            }

            System.out.println("input = " + VideoCropActivity.getFfmpegCommand(VideoCropActivity.this));
            System.out.println("output = " + VideoCropActivity.getOutputFilePath(VideoCropActivity.this));
            return null;
        }

        @Override
        public void onPreExecute() {
            // A fullscreen, non-cancellable progress dialog. progressText and progressBar are
            // taken from it here, and both percent updaters write to them.
            VideoCropActivity.setProgressDialog(VideoCropActivity.this, new Dialog(VideoCropActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));
            VideoCropActivity.getProgressDialog(VideoCropActivity.this).setContentView(R.layout.dialog_process);
            VideoCropActivity.getProgressDialog(VideoCropActivity.this).getWindow().setLayout(-1, -1);
            VideoCropActivity.getProgressDialog(VideoCropActivity.this).setCancelable(false);
            VideoCropActivity.setProgressText(VideoCropActivity.this,  (TextView)VideoCropActivity.getProgressDialog(VideoCropActivity.this).findViewById(R.id.txtper));
            VideoCropActivity.setProgressBar(VideoCropActivity.this,  (RoundedHorizontalProgressBar)VideoCropActivity.getProgressDialog(VideoCropActivity.this).findViewById(R.id.progress_bar));
             FrameLayout frameLayout = (FrameLayout)VideoCropActivity.getProgressDialog(VideoCropActivity.this).findViewById(R.id.native_ad);
            VideoCropActivity.getProgressDialog(VideoCropActivity.this).show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The process outcome is judged by ProcessUtils; on failure, only the dialog is closed
            // and a toast is shown, and no file is registered.
            if (!ProcessUtils.succeeded(VideoCropActivity.this.ffmpegProcess)) {
                VideoCropActivity.getProgressDialog(VideoCropActivity.this).dismiss();
                Toast.makeText(VideoCropActivity.this, "Crop failed", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!VideoCropActivity.isExporting(VideoCropActivity.this)) {
                // Registers the new file with the media scanner so gallery apps can list it. The
                // temp crop of the two-pass export is not listed; WatermarkExportTask registers its
                // output.
                MediaScannerConnection.scanFile(VideoCropActivity.this.getApplicationContext(), new String[]{VideoCropActivity.getFolderPath(VideoCropActivity.this)}, (String[])null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // Dismisses the progress dialog only if it is still showing.
                boolean hasDialog = VideoCropActivity.getProgressDialog(VideoCropActivity.this) != null;
                if(VideoCropActivity.getProgressDialog(VideoCropActivity.this).isShowing() & hasDialog) {
                    VideoCropActivity.getProgressDialog(VideoCropActivity.this).dismiss();
                }

                // The finished file's path is parsed as a URI and given to ShareActivity. Request
                // code 99 is the one onActivityResult checks.
                VideoCropActivity.setOutputFilePath(VideoCropActivity.this, VideoCropActivity.getFolderPath(VideoCropActivity.this));
                VideoCropActivity.setVideoUri(VideoCropActivity.this, Uri.parse(VideoCropActivity.getOutputFilePath(VideoCropActivity.this)));
                VideoCropActivity.this.startActivityForResult((new Intent(VideoCropActivity.this, ShareActivity.class)).setData(VideoCropActivity.getVideoUri(VideoCropActivity.this)), 99);
            } else {
                // Two-pass continuation: the temp crop's frame size is read to place the logo, and
                // videoPath is pointed at the temp file so the second pass uses it as input.
                VideoCropActivity.setOutputFilePath(VideoCropActivity.this, VideoCropActivity.getFolderPath(VideoCropActivity.this));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(VideoCropActivity.getOutputFilePath(VideoCropActivity.this));
                // These metadata keys fill watermarkOffsetX and watermarkOffsetY, and
                // Integer.valueOf throws if the key is missing from the file.
                VideoCropActivity.setWatermarkOffsetX(VideoCropActivity.this, Integer.valueOf(retriever.extractMetadata(18)).intValue());
                VideoCropActivity.setWatermarkOffsetY(VideoCropActivity.this, Integer.valueOf(retriever.extractMetadata(19)).intValue());
                try {
                    retriever.release();
                } catch (Throwable t) {
                    // Rethrows any failure from release unchanged, without a throws clause.
                    throw sneakyThrow(t);
                }
                VideoCropActivity.this.videoPath = VideoCropActivity.getOutputFilePath(VideoCropActivity.this);
                (new VideoCropActivity.WatermarkExportTask()).execute(new Void[0]);
            }
        }
    }


    // Second pass of the two-pass export. It overlays tmp.png onto the temp crop and writes a new
    // file into the app folder. It reuses the progress dialog opened by CropExportTask, which
    // stays up until this task ends.
    public class WatermarkExportTask extends AsyncTask<Void, Integer, Void> {
        public WatermarkExportTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // The duration is taken from the VideoView, not from the temp file; the -t value and
            // the percent denominators are based on it.
            VideoCropActivity.setDurationSeconds(VideoCropActivity.this, VideoCropActivity.this.videoView.getDuration() / 1000);
            VideoCropActivity.setFolderPath(VideoCropActivity.this, Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideoCropActivity.this.getResources().getString(R.string.folder_name));
            File dir = new File(VideoCropActivity.getFolderPath(VideoCropActivity.this));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A fresh file name with the current time in milliseconds, so a later save does not
            // overwrite this output.
            VideoCropActivity.setFolderPath(VideoCropActivity.this, dir.getAbsolutePath() + "//CropVid_" + System.currentTimeMillis() + ".mp4");
            // movie= loads the PNG as a stream labelled watermark, and overlay puts its top-left
            // corner at X:Y. For a 1200x900 crop and a 200x80 logo, that is overlay=1000:820, the
            // bottom-right corner.
            VideoCropActivity.setFfmpegCommand(VideoCropActivity.this, new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", VideoCropActivity.this.videoPath, "-vf", "movie=" + VideoCropActivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoCropActivity.getWatermarkOffsetX(VideoCropActivity.this) - VideoCropActivity.getLogoWidth(VideoCropActivity.this)) + ":" + (VideoCropActivity.getWatermarkOffsetY(VideoCropActivity.this) - VideoCropActivity.getLogoHeight(VideoCropActivity.this)) + " [out]", "-ss", "0", "-t", "" + VideoCropActivity.getDurationSeconds(VideoCropActivity.this), VideoCropActivity.getFolderPath(VideoCropActivity.this)});
            // progressDone is already 1 from the first pass, so postHalfPercentUpdate shows this
            // run as 50 to 100.
            VideoCropActivity.runWithPrintLog(VideoCropActivity.this);
            System.out.println("input = " + VideoCropActivity.getFfmpegCommand(VideoCropActivity.this));
            System.out.println("output = " + VideoCropActivity.getOutputFilePath(VideoCropActivity.this));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The next save starts from the source again, not from the temp crop deleted below.
            VideoCropActivity.this.videoPath = "" + VideoCropActivity.this.pickedUri;
            if (!ProcessUtils.succeeded(VideoCropActivity.this.ffmpegProcess)) {
                VideoCropActivity.getProgressDialog(VideoCropActivity.this).dismiss();
                Toast.makeText(VideoCropActivity.this, "Crop failed", Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScannerConnection.scanFile(VideoCropActivity.this.getApplicationContext(), new String[]{VideoCropActivity.getFolderPath(VideoCropActivity.this)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean hasDialog = VideoCropActivity.getProgressDialog(VideoCropActivity.this) != null;
            if (VideoCropActivity.getProgressDialog(VideoCropActivity.this).isShowing() & hasDialog) {
                VideoCropActivity.getProgressDialog(VideoCropActivity.this).dismiss();
            }
            // On success, the result goes to ShareActivity with the same request code as the
            // single-pass route.
            VideoCropActivity.setOutputFilePath(VideoCropActivity.this, VideoCropActivity.getFolderPath(VideoCropActivity.this));
            VideoCropActivity.setVideoUri(VideoCropActivity.this, Uri.parse(VideoCropActivity.getOutputFilePath(VideoCropActivity.this)));
            VideoCropActivity.this.startActivityForResult(new Intent(VideoCropActivity.this, ShareActivity.class).setData(VideoCropActivity.getVideoUri(VideoCropActivity.this)), 99);

            // Deletes only the files directly inside this ProcessUtils temp directory, including
            // the intermediate crop. The files are removed right after ShareActivity is started.
            File dir = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            // 执行删除操作
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int j = 0; j < children.length; j++) {
                    new File(dir, children[j]).delete();
                }
            }
        }
    }
    // Request 99 is ShareActivity. A result of -1 is passed on to this screen's caller before it
    // closes, and any other result keeps the cropper open.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                if (resultCode == -1) {
                    setResult(-1);
                    finish();
                    return;
                }
                return;
            default:
                return;
        }
    }
        
    @Override
	public void onClick(View view) {
        int id = view.getId();
        // backButton and crop_save are the ids of backLayout and saveLayout, which setupPlayer
        // registers with this listener.
        if (id == R.id.backButton) {
            onBackPressed();
            return;
        }
        if (id == R.id.crop_save) {
            if (this.videoPath == null) {
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The save button always takes the two-pass route with the logo; the save dialog's
                // action is the path without it.
                this.isExporting = true;
                new CropExportTask().execute(new Void[0]);
                return;
            }
        }
    }


    // Order matters: videoPath must be set before the retriever, MediaPlayer and setupPlayer read
    // it. The crop view is sized later in a layout listener, once videoLayout has been measured.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop1);
        this.saveLayout = (LinearLayout) findViewById(R.id.crop_save);
        this.backLayout = (LinearLayout) findViewById(R.id.backButton);
        this.videoUri = getIntent().getData();
        // Kept apart from videoPath, which the two-pass export redirects to the temp file;
        // WatermarkExportTask restores videoPath from this.
        this.pickedUri = this.videoUri;
        this.videoPath = "" + pickedUri;
        if (videoPath != null) {
            ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        this.seekBar = (SeekBar) findViewById(R.id.seekVideo);
        this.totalDurationText = (TextView) findViewById(R.id.txtDuration);
        this.currentTimeText = (TextView) findViewById(R.id.txtDurationleft);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The NumberFormatException catch must stay ahead of the RuntimeException one, because
            // it is a subclass. Such an error is ignored, while any other runtime error triggers a
            // retry with an empty header map. If the retry fails too, the screen closes.
            retriever.setDataSource(String.valueOf(this.videoPath));
        } catch (NumberFormatException e) {
        } catch (RuntimeException e2) {
            try {
                retriever.setDataSource(String.valueOf(this.videoPath), new HashMap());
            } catch (RuntimeException e3) {
                try {
                    retriever.release();
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
                onBackPressed();
                return;
            }
        }
         this.videoLayout = (RelativeLayout) findViewById(R.id.VideoLayout);
         this.containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
         this.cropView = (CropImageView) findViewById(R.id.cropperView);
        // This player is used only for the video's reported width and height. The aspect ratio
        // taken from them feeds the first sizing step of the layout listener.
        Uri   uri = Uri.parse(videoPath);
         this. mediaPlayer = MediaPlayer.create(getApplicationContext(), uri) ;
        this.videoAspectRatio = ((float) mediaPlayer.getVideoWidth()) / mediaPlayer.getVideoHeight();
        // Runs after the first layout, when videoLayout has its measured size. It removes itself
        // first, so later layouts do not resize the crop view again.
        this.videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removal method was renamed in API 16, so the SDK check picks the
                // name that exists on the device.
                if (Build.VERSION.SDK_INT < 16) {
                    VideoCropActivity.getVideoLayout(VideoCropActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    VideoCropActivity.getVideoLayout(VideoCropActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                 VideoCropActivity.this.viewWidth = VideoCropActivity.getVideoLayout(VideoCropActivity.this).getMeasuredWidth();
                int viewMeasuredWidth = VideoCropActivity.getVideoLayout(VideoCropActivity.this).getMeasuredWidth();
                int viewMeasuredHeight = VideoCropActivity.getVideoLayout(VideoCropActivity.this).getMeasuredHeight();
                // The quotient is taken in integer arithmetic before conversion, so 1080 by 1500
                // yields 0.0 and 2000 by 1000 yields 2.0.
                float containerAspectRatio = viewMeasuredWidth / viewMeasuredHeight;
                RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) VideoCropActivity.getContainerLayout(VideoCropActivity.this).getLayoutParams();
                // Fits the container into the view by aspect ratio. The rotation-aware block below
                // sets both sizes again in every branch, so its result is the one applied.
                if (VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this) >= 1.0f) {
                    if (VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this) > containerAspectRatio) {
                        containerLayoutParams.width = viewMeasuredWidth;
                        containerLayoutParams.height = (int) (((float) viewMeasuredWidth) / VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this));
                    } else {
                        containerLayoutParams.width = (int) (VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this) * ((float) viewMeasuredHeight));
                        containerLayoutParams.height = viewMeasuredHeight;
                    }
                } else if (VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this) > containerAspectRatio) {
                    containerLayoutParams.width = (int) (VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this) * ((float) viewMeasuredHeight));
                    containerLayoutParams.height = viewMeasuredHeight;
                } else {
                    containerLayoutParams.width = (int) (((float) viewMeasuredHeight) * VideoCropActivity.getVideoAspectRatio(VideoCropActivity.this));
                    containerLayoutParams.height = viewMeasuredHeight;
                }
                // A second retriever reads the stored width, height and rotation, which
                // CropExportTask needs later.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                 VideoCropActivity.this.videoWidth = Integer.valueOf(mmr.extractMetadata(18));
                 VideoCropActivity.this.videoHeight = Integer.valueOf(mmr.extractMetadata(19));
                // Rotation is read only on API levels above 16; older devices treat every clip as
                // unrotated.
                if (Build.VERSION.SDK_INT > 16) {
                     VideoCropActivity.this.videoRotation = Integer.valueOf(mmr.extractMetadata(24));
                } else {
                     VideoCropActivity.this.videoRotation = 0;
                }
                // Rotated clips swap the roles of width and height in the box. For a stored
                // 1920x1080 frame with viewWidth 1080, the height becomes 1080 and the width
                // 1080/(1920/1080)=607, giving a portrait box.
                if (videoRotation == 90 || videoRotation == 270) {
                    if (videoWidth >= videoHeight) {
                        if (videoWidth >= viewWidth) {
                            containerLayoutParams.height = viewWidth;
                            containerLayoutParams.width = (int) (((float) viewWidth) / (((float) videoWidth) / videoHeight));
                        } else {
                            containerLayoutParams.width = viewWidth;
                            containerLayoutParams.height = (int) (((float) videoHeight) * (((float) viewWidth) / ((float) videoWidth)));
                        }
                    } else if (videoHeight >= viewWidth) {
                        containerLayoutParams.width = viewWidth;
                        containerLayoutParams.height = (int) (((float) viewWidth) / (((float) videoHeight) / videoWidth));
                    } else {
                        containerLayoutParams.width = (int) (((float) videoWidth) * (((float) viewWidth) / ((float) videoHeight)));
                        containerLayoutParams.height = viewWidth;
                    }
                } else {
                    // For an unrotated 1920x1080 frame and viewWidth 1080, the width becomes 1080
                    // and the height 1080/(1920/1080)=607. Clips narrower than the view are scaled
                    // up to fill its width.
                    if (videoWidth >= videoHeight) {
                        if (videoWidth >= viewWidth) {
                            containerLayoutParams.width = viewWidth;
                            containerLayoutParams.height = (int) (((float) viewWidth) / (((float) videoWidth) / videoHeight));
                        } else {
                            containerLayoutParams.width = viewWidth;
                            containerLayoutParams.height = (int) (((float) videoHeight) * (((float) viewWidth) / ((float) videoWidth)));
                        }
                    } else if (videoHeight >= viewWidth) {
                        containerLayoutParams.width = (int) (((float) viewWidth) / (((float) videoHeight) / videoWidth));
                        containerLayoutParams.height = viewWidth;
                    } else {
                        containerLayoutParams.width = (int) (((float) videoWidth) * (((float) viewWidth) / ((float) videoHeight)));
                        containerLayoutParams.height = viewWidth;
                    }
                }
                 // A blank transparent bitmap the size of the container, so the crop window's
                 // coordinate space matches the preview box that CropExportTask scales from.
                 VideoCropActivity.this.cropView.setImageBitmap(Bitmap.createBitmap(containerLayoutParams.width, containerLayoutParams.height, Bitmap.Config.ARGB_8888));
                 // Shows the ic_dellogo image in the preview ImageView; a tap on it opens the save
                 // dialog, which offers the export without the logo.
                 VideoCropActivity.setLogoBitmap(VideoCropActivity.this, BitmapFactory.decodeResource( VideoCropActivity.this.getResources(), R.mipmap.ic_dellogo));
                 VideoCropActivity.setPreviewBitmap(VideoCropActivity.this, VideoCropActivity.getLogoBitmap(VideoCropActivity.this));
                 VideoCropActivity.this.previewImage = (ImageView)  VideoCropActivity.this.findViewById(R.id.bitmap);
                 VideoCropActivity.this.previewImage.setImageBitmap(VideoCropActivity.getPreviewBitmap(VideoCropActivity.this));
                 VideoCropActivity.this.previewImage.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                          if (VideoCropActivity.this.videoPath != null) {
                             VideoCropActivity.getSaveDialog(VideoCropActivity.this).show();
                         } else {
                             Toast.makeText(VideoCropActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                         }
                     }
                 });
                // Applying the params and requesting layout resizes the preview box and the crop
                // view together.
                VideoCropActivity.getContainerLayout(VideoCropActivity.this).setLayoutParams(containerLayoutParams);
                VideoCropActivity.getVideoLayout(VideoCropActivity.this).requestLayout();
            }
        });
        this.setupPlayer();
    }
    // Binds the VideoView and points it at the current videoPath; setupPlayer sets the same path
    // again later.
    @SuppressLint("NewApi")
    public final void initVideoView() {
        this.videoView = (VideoView) findViewById(R.id.videoview);
        this.videoView.setVideoPath(this.videoPath);
        formatTime(this.videoView.getDuration(), true);
    }
    // Builds the fullscreen save dialog once. Its close icon only dismisses it, and its save_ad
    // area starts the single-pass crop.
    public final void createSaveDialog() {
        this.saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.saveDialog.setContentView(R.layout.dailog_create);
        Window window = this.saveDialog.getWindow();
        window.setLayout(-1, -1);
        // Returning true consumes a key event, and returning false on the back key's release lets
        // the dialog handle that event itself.
        this.saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume every key event except the release of the back key
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        ((ImageView) this.saveDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCropActivity.getSaveDialog(VideoCropActivity.this).dismiss();
            }
        });

        ((LinearLayout) this.saveDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (VideoCropActivity.this.videoPath != null) {
                        // The export without the logo, also after the save button was pressed.
                        VideoCropActivity.this.isExporting = false;
                        new CropExportTask().execute(new Void[0]);
                    } else {
                        Toast.makeText(VideoCropActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                    }

            }
        });
    }
    // Reuses a retained AudioRangeHolder if the activity kept one across a configuration change;
    // otherwise the default holder is given the current path.
    public final void initPlayerState() {
        this.playButton = findViewById(R.id.buttonply);
        Object savedState = getLastNonConfigurationInstance();
        if (savedState != null) {
            this.playbackState = (AudioRangeHolder) savedState;
        } else {
            this.playbackState.setPath(this.videoPath);
        }
    }
    // Binds each ratio button to its listener factory and starts with the custom button
    // highlighted.
    public final void initAspectButtons() {
        this.customRatioButton = (Button) findViewById(R.id.imbtn_custom);
        this.customRatioButton.setOnClickListener(customRatioClickListener());
        this.button5to3 = (Button) findViewById(R.id.imgbtn_eight);
        this.button5to3.setOnClickListener(ratio5to3ClickListener());
        this.button4to3 = (Button) findViewById(R.id.imgbtn_seven);
        this.button4to3.setOnClickListener(ratio4to3ClickListener());
        this.button2to3 = (Button) findViewById(R.id.imgbtn_five);
        this.button2to3.setOnClickListener(ratio2to3ClickListener());
        this.button3to2 = (Button) findViewById(R.id.imgbtn_three);
        this.button3to2.setOnClickListener(ratio3to2ClickListener());
        this.button10to10 = (Button) findViewById(R.id.imgbtn_square);
        this.button10to10.setOnClickListener(ratio10to10ClickListener());
        this.button8to16 = (Button) findViewById(R.id.imgbtn_port);
        this.button8to16.setOnClickListener(ratio8to16ClickListener());
        this.button16to8 = (Button) findViewById(R.id.imgbtn_cland);
        this.button16to8.setOnClickListener(ratio16to8ClickListener());
        this.button5to4 = (Button) findViewById(R.id.imgbtn_45);
        this.button5to4.setOnClickListener(ratio5to4ClickListener());
        resetRatioButtonBackgrounds();
        this.customRatioButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
    }
    // Runs the single-pass command and feeds ffmpeg's stderr output, where it writes its progress
    // lines, to parseProgressWithLog. It blocks the calling thread, so it runs only from
    // doInBackground.
    public final void executeCropWithProgress(){
        try {
            for (String arg  :ffmpegCommand) {
                Log.e("crop", "showProgress: " +arg);
            }
            ffmpegProcess = null;
            // The previous process is cleared first, so a failed exec leaves null rather than a
            // stale process for onPostExecute to check.
            ffmpegProcess =  Runtime.getRuntime().exec(ffmpegCommand);

            // The inner loop reads stderr until it closes; the outer check repeats it until
            // ProcessUtils reports the process as completed.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    // This scaled value is only logged; for a parsed 40 it gives 40*75/100+25=55.
                    // The dialog itself is updated inside parseProgressWithLog.
                    int percent = (int) (parseProgressWithLog(line) * 75.0f / 100.0f + 25.0f);
                    Log.e("per", percent+"");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally{
            // The process is handed to ProcessUtils.destroyProcess whether the run ended normally
            // or by an IOException.
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }
    // Same loop as executeCropWithProgress, but it reports through parseProgress, the half-scale
    // reporter used by both passes of the two-pass export.
    public final void executeWithPrintLog() {
        try {
            for (String arg  :ffmpegCommand) {
                Log.e("print", "showProgress: " +arg);
            }
            ffmpegProcess = null;
            ffmpegProcess =  Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    parseProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally{
            ProcessUtils.destroyProcess(ffmpegProcess);
            // Set in finally, so the flag becomes 1 after this run even if the run failed, and it
            // is not set back to 0 here.
            progressDone = 1;
        }
    }
    // Writes the watermark bitmap to tmp.png under external storage, deleting any older copy
    // first. Any exception is swallowed, and watermarkPath keeps its previous value.
    public final void saveWatermarkToTempFile() {
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File temp = new File(myDir, "tmp.png");
        if (temp.exists()) {
            temp.delete();
        }
        try {
            if (this.watermarkBitmap != null) {
                FileOutputStream out = new FileOutputStream(temp);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90 for this
                // format.
                this.watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                this.watermarkPath = temp.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }
    // Turns an ffmpeg stderr line into a percent of durationSeconds and posts a half-scale update
    // for each match. For parts 00, 01 and 30.50, the total is 0*3600+1*60+30.5=90.5 s; with
    // durationSeconds 181, that is 50 percent.
    public final int parseProgress(String line) {
        Matcher matcher = Pattern.compile(this.timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String match = matcher.group();
                // Keeps the text after the last character with code 61, leaving the hh:mm:ss.xx
                // part that is split on colons.
                String time = match.substring(match.lastIndexOf(61) + 1);
                String[] timeParts = time.split(":");
                float totalSecond = (Float.valueOf(timeParts[0]) * 3600)
                        + (Float.valueOf(timeParts[1]) * 60)
                        + Float.valueOf(timeParts[2]);
                // This is float division. If durationSeconds is 0, a positive time casts to
                // Integer.MAX_VALUE, and a zero time gives NaN, which casts to 0.
                percent = (int) (100 * totalSecond / this.durationSeconds);
                postHalfPercentUpdate(totalSecond);
            }
                // When several matches occur, the last one wins. A line that contains time= but
                // matches nothing stores 0 here.
                lastPercent = percent;
            return percent;
        }
        return lastPercent;
    }
     // Same parsing as parseProgress, but with log output and full-scale updates. The single-pass
     // export uses it, so one run fills the whole bar.
     public final int parseProgressWithLog(String line) {
    Matcher matcher = Pattern.compile(this.timePattern).matcher(line);
    if (!TextUtils.isEmpty(line) && line.contains("time=")) {
    int percent = 0;
    while (matcher.find()) {
    String match = matcher.group();
    String time = match.substring(match.lastIndexOf(61) + 1);
    String[] timeParts = time.split(":");
    float totalSecond = (Float.valueOf(timeParts[0]) * 3600)
    + (Float.valueOf(timeParts[1]) * 60)
    + Float.valueOf(timeParts[2]);
    Log.e("time", "totalSecond:" + totalSecond);
    percent = (int) (100 * totalSecond / this.durationSeconds);
    Log.e("time", "endPos:" + this.durationSeconds);
    postFullPercentUpdate(totalSecond);
    }
                 lastPercent = percent;
    return percent;
    }else {
        Log.e("time", "not contain time " + line);
   return lastPercent;
    }
    }
    // Repeats every 200 ms while the video plays, moving the seek bar and the time label. When
    // playback has stopped, it jumps both to the full duration and cancels itself.
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int currentPosition;
            if (videoView.isPlaying()) {
                currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                try {
                    currentTimeText.setText(formatDuration((long) currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Stops only on an exact match with the duration. Otherwise the loop ends on the
                // first run after playback stops, or when the completion listener removes it.
                if (currentPosition == durationMs) {
                    seekBar.setProgress(0);
                    currentTimeText.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                    return;
                }
                handler.postDelayed(progressUpdater, 200);
                return;
            }
            seekBar.setProgress(durationMs);
            try {
                currentTimeText.setText(formatDuration((long) durationMs));
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            handler.removeCallbacks(progressUpdater);
        }
    };

    // Formats milliseconds as m:ss, with a leading zero on minutes when force2Digits is set.
    // 125000 gives 02:05, and 3700000 gives 01:40, because minutes wrap at 60.
    public static String formatTime(int milliseconds, boolean force2Digits) {
        int minutes = milliseconds / 60000;
        int seconds = (milliseconds - minutes * 60 * 1000) / 1000;
        String minutesString = (!force2Digits || minutes >= 10) ? "" : "0";
        minutesString += minutes % 60;
        minutesString += ":";
        String result = minutesString + (seconds < 10 ? "0" + seconds : seconds);
        new StringBuilder().append("Display Result").append(result);
        return result;
    }
    // Scales elapsed time to half the bar. With 30 s of 60, the first pass shows 25 and the second
    // shows 75. Posting to the main looper lets the background task update views, and
    // runOnUiThread then runs at once because it is already on that thread.
    public final void postHalfPercentUpdate(final float totalSecond) {
        final double percent = (((double) totalSecond) * 50.0d) / ((double) this.durationSeconds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VideoCropActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoCropActivity.getProgressDone(VideoCropActivity.this) == 0) {
                            VideoCropActivity.getProgressText(VideoCropActivity.this).setText("" + ((int) percent));
                            RoundedHorizontalProgressBar bar = VideoCropActivity.getProgressBar(VideoCropActivity.this);
                            bar.animateProgress((int) totalSecond, 0, (int) percent);
                            return;
                        }
                        VideoCropActivity.getProgressText(VideoCropActivity.this).setText("" + ((int) (percent + 50.0d)));
                        RoundedHorizontalProgressBar bar = VideoCropActivity.getProgressBar(VideoCropActivity.this);
                        bar.animateProgress((int) totalSecond, 0, (int) (percent + 50.0d));
                    }
                });
            }
        });
    }
    // Full-scale version for the single pass, so 30 s of 60 shows 50. Like the half-scale one, it
    // posts to the main looper before touching the dialog's views.
    public final void postFullPercentUpdate(final float totalSecond) {
        final double percent = (((double) totalSecond) * 100.0d) / ((double) this.durationSeconds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VideoCropActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoCropActivity.getProgressText(VideoCropActivity.this).setText("" + ((int) percent));
                        RoundedHorizontalProgressBar bar = VideoCropActivity.getProgressBar(VideoCropActivity.this);
                        bar.animateProgress((int) totalSecond, 0, (int) percent);
                    }
                });
            }
        });
    }

    // Formats as mm:ss without wrapping minutes: 125000 gives 02:05, and 3700000 gives 61:40.
    @SuppressLint({ "NewApi" })
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged and
        // nothing is returned. Callers write throw sneakyThrow(t) only to satisfy the compiler.
        throw (T) thrown;
    }

    // Saves the position so onResume can seek back to it after the VideoView has been paused or
    // rebuilt.
    @Override
    public void onPause() {
        super.onPause();
        this.playbackState.setPosition(this.videoView.getCurrentPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.videoView.seekTo(this.playbackState.getPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    // Static getters and setters below give the inner tasks and listeners direct access to
    // instance fields; each setter returns the value it stored.
    public static Dialog getProgressDialog(VideoCropActivity var0) {
        return var0.progressDialog;
    }
    public static TextView getProgressText(VideoCropActivity var0) {
        return var0.progressText;
    }
    public static RoundedHorizontalProgressBar getProgressBar(VideoCropActivity var0) {
        return var0.progressBar;
    }
    public static int getOutputWidth(VideoCropActivity var0) {
        return var0.outputWidth;
    }
    public static int getOutputHeight(VideoCropActivity var0) {
        return var0.outputHeight;
    }
    public static int getDurationSeconds(VideoCropActivity var0) {
        return var0.durationSeconds;
    }
    public static String getFolderPath(VideoCropActivity var0) {
        return var0.folderPath;
    }
    public static boolean isExporting (VideoCropActivity var0){
        return var0.isExporting;
    }
    public static String[] getFfmpegCommand(VideoCropActivity var0) {
        return var0.ffmpegCommand;
    }
    public static void runCropWithProgress(VideoCropActivity var0) {
        var0.executeCropWithProgress();
    }
    public static RelativeLayout getVideoLayout(VideoCropActivity var0) {
        return var0.videoLayout;
    }
    public static void runWithPrintLog(VideoCropActivity var0) {
        var0.executeWithPrintLog();
    }
    public static String getOutputFilePath(VideoCropActivity var0) {
        return var0.outputFilePath;
    }
    public static Uri getVideoUri(VideoCropActivity var0) {
        return var0.videoUri;
    }
    public static int getWatermarkOffsetX(VideoCropActivity var0) {
        return var0.watermarkOffsetX;
    }
    public static int getWatermarkOffsetY(VideoCropActivity var0) {
        return var0.watermarkOffsetY;
    }
    public static int getLogoWidth(VideoCropActivity var0) {
        return var0.logoWidth;
    }
    public static int getLogoHeight(VideoCropActivity var0) {
        return var0.logoHeight;
    }
    public static int getProgressDone(VideoCropActivity var0) {
        return var0.progressDone;
    }
    public static RelativeLayout getContainerLayout(VideoCropActivity var0) {
        return var0.containerLayout;
    }
    public static float getVideoAspectRatio(VideoCropActivity var0) {
        return var0.videoAspectRatio;
    }
    public static Bitmap getLogoBitmap(VideoCropActivity var0) {
        return var0.logoBitmap;
    }
    public static Bitmap getPreviewBitmap(VideoCropActivity var0) {
        return var0.previewBitmap;
    }
    public static Dialog getSaveDialog(VideoCropActivity var0) {
        return var0.saveDialog;
    }
    public static int setOutputWidth(VideoCropActivity var0, int var1){
        var0.outputWidth = var1;
        return var1;
    }
    public static Dialog setProgressDialog(VideoCropActivity var0, Dialog var1) {
        var0.progressDialog = var1;
        return var1;
    }

    public static int setOutputHeight(VideoCropActivity var0, int var1){
        var0.outputHeight = var1;
        return var1;
    }
    public static int setDurationSeconds(VideoCropActivity var0, int var1) {
        var0.durationSeconds = var1;
        return var1;
    }
    public static int setWatermarkOffsetX(VideoCropActivity var0, int var1){
        var0.watermarkOffsetX = var1;
        return var1;
    }
    public static int setWatermarkOffsetY(VideoCropActivity var0, int var1){
        var0.watermarkOffsetY = var1;
        return var1;
    }
    public static TextView setProgressText(VideoCropActivity var0, TextView var1){
        var0.progressText = var1;
        return var1;
    }
    public static RoundedHorizontalProgressBar setProgressBar(VideoCropActivity var0, RoundedHorizontalProgressBar var1) {
        var0.progressBar = var1;
        return var1;
    }
    public static String setOutputFilePath(VideoCropActivity var0, String var1){
        var0.outputFilePath = var1;
        return var1;
    }
    public static String setFolderPath(VideoCropActivity var0, String var1){
        var0.folderPath = var1;
        return var1;
    }
    public static String[] setFfmpegCommand(VideoCropActivity var0, String[] var1){
        var0.ffmpegCommand = var1;
        return  var1;
    }
    public static Uri setVideoUri(VideoCropActivity var0, Uri var1){
        var0.videoUri = var1;
        return var1;
    }
    public static Bitmap setLogoBitmap(VideoCropActivity var0, Bitmap var1) {
        var0.logoBitmap = var1;
        return var1;
    }
    public static Bitmap setPreviewBitmap(VideoCropActivity var0, Bitmap var1) {
        var0.previewBitmap = var1;
        return var1;
    }
}
