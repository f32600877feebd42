/*
 * onCreate reads the path, shows the GIF and wires two buttons to onClick. The home button goes
 * through onBackPressed, and any other click builds a share intent for the file. A missing
 * "videourl" extra makes new File(null) throw a NullPointerException during onCreate.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;

/**
 * Shows the GIF that GifVideoActivity or VideoConverteractivity wrote (extra "videourl") and shares
 * it. Back and home report RESULT_OK, as ShareActivity does for videos, so the caller closes too.
 */
public class GIFPreview1Activity extends AppCompatActivity implements View.OnClickListener {
    public String gifPath;
    public Intent shareIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifpreview);
        gifPath = getIntent().getStringExtra("videourl");
        ImageView gifView = (ImageView) findViewById(R.id.gifView);
        // From API 28 the ImageView decodes a GIF into an animated drawable, which plays once
        // started; older versions show its first frame.
        gifView.setImageURI(Uri.fromFile(new File(gifPath)));
        if (gifView.getDrawable() instanceof Animatable) {
            ((Animatable) gifView.getDrawable()).start();
        }
        findViewById(R.id.ichome).setOnClickListener(this);
        findViewById(R.id.ivshare6).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only ichome is tested, so a click on any other wired view shares.
        if (v.getId() == R.id.ichome) {
            onBackPressed();
            return;
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/gif");
        // The file is shared as a content URI from the app's FileProvider, so the authority string
        // must match the declared provider. A file outside its configured paths makes
        // getUriForFile throw IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "mymovie.trimmer.videomaker.videoeditor.provider", new File(gifPath)));
        startActivity(Intent.createChooser(shareIntent, "Share GIF using"));
    }

    @Override
    public void onBackPressed() {
        // -1 is RESULT_OK; it is set before finish so the caller receives it.
        setResult(-1);
        finish();
    }
}
