/*
 * Reuses the sticker behaviour and only adapts its listeners. setOperationListener wraps a
 * TextOverlayOperationListener in a sticker OperationListener that passes this text view to onTop
 * and onEdit, and it notifies the select listener before onEdit.
 */
package overlay;

import android.content.Context;

/**
 * A picture of typed text laid over the video; it moves, scales, turns and is deleted like a
 * sticker. The slideshow editor's select listener names its call onSelect and the watermark
 * screen's onSelected.
 */
public class TextOverlayView extends StickerOverlayView {
    public interface TextOverlaySelectListener {
        /**
         * Both calls have defaults, and onSelect forwards to onSelected, so a listener may
         * override either one.
         */
        default void onSelect() {
            onSelected();
        }

        default void onSelected() {
        }
    }

    public interface TextOverlayOperationListener {
        void onDeleteClick();

        void onTop(TextOverlayView view);

        void onEdit(TextOverlayView view);
    }

    public TextOverlaySelectListener selectListener;

    public TextOverlayView(Context context, TextOverlaySelectListener selectListener) {
        super(context);
        this.selectListener = selectListener;
    }

    public void setOperationListener(final TextOverlayOperationListener listener) {
        super.setOperationListener(new OperationListener() {
            @Override
            public void onDeleteClick() {
                listener.onDeleteClick();
            }

            @Override
            public void onTop(StickerOverlayView view) {
                listener.onTop(TextOverlayView.this);
            }

            @Override
            public void onEdit(StickerOverlayView view) {
                // Runs only on a touch that starts while the view is not in edit mode, because the
                // sticker view calls onEdit only then.
                selectListener.onSelect();
                listener.onEdit(TextOverlayView.this);
            }
        });
    }
}
