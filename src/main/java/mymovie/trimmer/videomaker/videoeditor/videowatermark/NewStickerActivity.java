package mymovie.trimmer.videomaker.videoeditor.videowatermark;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import mymovie.trimmer.videomaker.videoeditor.R;
import stickers.StickerResources;

/**
 * A grid of the sticker images. A tap stores the pick in StickerResources.selectedSticker and
 * returns RESULT_OK to WatermarkActivity (request 101).
 */
public class NewStickerActivity extends AppCompatActivity {
    public static boolean stickerPicked;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        stickerPicked = false;
        setContentView(R.layout.activity_new_sticker);
        GridView grid = (GridView) findViewById(R.id.stickerGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return StickerResources.stickers.length;
            }

            @Override
            public Object getItem(int position) {
                return StickerResources.stickers[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(NewStickerActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(-1, 200));
                imageView.setImageResource(StickerResources.stickers[position]);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerResources.selectedSticker = StickerResources.stickers[position];
                stickerPicked = true;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
