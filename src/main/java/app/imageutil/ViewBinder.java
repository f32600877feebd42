/*
 * Item-pick callback: the list passes the picked cell's view and its item.
 */
package app.imageutil;

import android.view.View;

/**
 * Called by a list when one of its items is picked.
 */
public interface ViewBinder<T> {
    void bind(View v, T item);
}
