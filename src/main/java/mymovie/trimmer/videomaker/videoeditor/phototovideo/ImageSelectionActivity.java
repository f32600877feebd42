/*
 * Lets the user pick images album by album into a horizontal, drag-reorderable strip, then opens
 * AnimationActivity1 to build the video. onCreate makes sure the storage folders exist and reads
 * whether it came from a preview. It then runs bindViews, initRecyclerViews and setupListeners in
 * that order, since each step uses fields the one before it sets. The three adapters keep each
 * other up to date through ViewBinder callbacks that refresh one another, and reordering writes
 * the lowest moved position and a changed flag into static fields of MyApplication. Request code
 * 112 links the animation launch to onActivityResult, which passes RESULT_OK back and closes this
 * screen.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import ui.adapter.FolderAdapter;
import ui.adapter.ImageAdapter;
import ui.adapter.SelectedImagesAdapter;

import app.imageutil.ViewBinder;

import data.ImageItem;
import data.MediaStorage;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.EmptyRecyclerView;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

public class ImageSelectionActivity extends AppCompatActivity {
    public LinearLayout backButton;
    public EmptyRecyclerView selectedImagesList;
    public SelectedImagesAdapter selectedAdapter;
    public ImageAdapter imageAdapter;
    public FolderAdapter albumAdapter;
    public RecyclerView albumList;
    public LinearLayout doneButton;
    public RecyclerView imageAlbumList;
    public MyApplication app;
    public LinearLayout albumContainer;
    /**
     * Set in onCreate from whether the intent carries extra_from_preview; in that mode Done starts
     * hidden and back returns RESULT_OK while keeping the selection.
     */
    public boolean fromPreview = false;
    public File tempDir;
    /**
     * Marks that onPause ran, so onResume refreshes the image grid and the selected strip only
     * when coming back, not on the first resume after onCreate.
     */
    public boolean paused = false;
    // Drag handling for the list of selected images
    public ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Accepting every move lets ItemTouchHelper go on to call onMoved, where the swap is
            // done.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag is allowed in all four directions and swipe in none, so items are reordered
            // only by long-press dragging.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        // Moves the dragged image and remembers the lowest changed position
        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            selectedAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Keeps the smallest index touched by any drag: with the stored value at 4, a move
            // from 5 to 2 leaves 2.
            MyApplication.minChangedPosition = Math.min(MyApplication.minChangedPosition, Math.min(fromPos, toPos));
            MyApplication.imagesChanged = true;
        }

        // Refreshes the selected list once dragging has ended
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                selectedAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * True while an album's images are shown instead of the album grid, so back first returns to
     * the grid.
     */
    public boolean albumShown = false;

    /**
     * Relies on bindViews having found the three lists. Only the selected strip gets the touch
     * helper, so it alone can be reordered, and both grids use three columns.
     */
    public final void initRecyclerViews() {
        albumAdapter = new FolderAdapter(this);
        imageAdapter = new ImageAdapter(this);
        selectedAdapter = new SelectedImagesAdapter(this);
        albumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumAdapter);
        imageAlbumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageAlbumList.setItemAnimator(new DefaultItemAnimator());
        imageAlbumList.setAdapter(imageAdapter);
        selectedImagesList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        selectedImagesList.setItemAnimator(new DefaultItemAnimator());
        selectedImagesList.setAdapter(selectedAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(selectedImagesList);
        selectedImagesList.setEmptyView(findViewById(R.id.list_empty));
    }

    /**
     * Restarts from the first image and frame before opening the animation screen; its result
     * comes back to onActivityResult under 112.
     */
    public final void launchAnimation() {
        app.setSelectedIndex(0);
        app.frameIndex = 0;
        startActivityForResult(new Intent(this, AnimationActivity1.class), 112);
    }

    public final void showAlbumList() {
        albumContainer.setVisibility(View.VISIBLE);
        imageAlbumList.setVisibility(View.GONE);
    }

    public final void showImageList(String album) {
        albumContainer.setVisibility(View.GONE);
        imageAlbumList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 112) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back in order: from an album's images to the album grid; then, when opened from a
        // preview, closes with RESULT_OK; otherwise clears both the static list and the app's
        // selection before closing.
        if (albumShown) {
            showAlbumList();
            albumShown = false;
        } else if (fromPreview) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            MyApplication.selectedImageList.clear();
            app.clearSelection(getApplicationContext());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_select);
        this.app = MyApplication.getInstance();
        createTempDirs();
        // Only the presence of the extra counts, not its value.
        this.fromPreview = getIntent().hasExtra("extra_from_preview");
        bindViews();
        initRecyclerViews();
        setupListeners();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            imageAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    public final void setupListeners() {
        // From a preview, Done stays hidden until an image is picked, because the image callback
        // shows it again.
        if (fromPreview) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }
        albumAdapter.setListener(new ViewBinder<Object>() {
            public void bind(View v, Object album) {
                // The album object is cast to ImageItem to read its album name, and the image grid
                // is refreshed before it is shown.
                ImageSelectionActivity.this.albumShown = true;
                imageAdapter.notifyDataSetChanged();
                showImageList(((ImageItem) album).albumName);
            }
        });
        imageAdapter.setListener(new ViewBinder<Object>() {
            public void bind(View v, Object image) {
                selectedAdapter.notifyDataSetChanged();
                doneButton.setVisibility(View.VISIBLE);
                // Scroll to the newly added image once the list has updated
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Targets the last item: with four images selected it scrolls to index 3.
                        selectedImagesList.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
                    }
                }, 10);
            }
        });
        selectedAdapter.setListener(new ViewBinder<Object>() {
            public void bind(View v, Object image) {
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    public final void bindViews() {
        backButton = findViewById(R.id.icBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneButton = findViewById(R.id.icDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than 2 means at least three images; with exactly two, only the toast
                // appears and nothing is launched.
                if (ImageSelectionActivity.this.app.getSelectedImages().size() > 2) {
                    // From a preview the frame and selected indexes are kept and the flag is
                    // passed on; otherwise launchAnimation resets them first.
                    if (fromPreview)
                        startActivityForResult(new Intent(ImageSelectionActivity.this, AnimationActivity1.class).putExtra("extra_from_preview", ImageSelectionActivity.this.fromPreview), 112);
                    else
                        launchAnimation();
                } else {
                    Toast.makeText(getApplicationContext(), "Select more than 2 Images for create video", Toast.LENGTH_LONG).show();
                }
            }
        });
        albumList = findViewById(R.id.rvAlbum);
        imageAlbumList = findViewById(R.id.rvImageAlbum);
        selectedImagesList = findViewById(R.id.rvSelectedImagesList);
        findViewById(R.id.default_home_screen_panel);
        albumContainer = findViewById(R.id.llrvAlbum);
    }

    /**
     * Creates the root folder first so the hidden .Temporary folder can be made inside it; each
     * step is skipped when its folder already exists.
     */
    public final void createTempDirs() {
        if (!MediaStorage.rootDir.exists()) {
            MediaStorage.rootDir.mkdirs();
        }
        this.tempDir = new File(MediaStorage.rootDir, ".Temporary");
        if (!this.tempDir.exists()) {
            this.tempDir.mkdirs();
        }
    }
}
