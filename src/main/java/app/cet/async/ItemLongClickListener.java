/*
 * Long-press listener that toggles the favorite state of its PassageAudioBar. It returns true so
 * the long click counts as consumed.
 */
package app.cet.async;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final PassageAudioBar item;

    public ItemLongClickListener(PassageAudioBar target) {
        this.item = target;
    }

    @Override
    public final boolean onLongClick(View v) {
        item.toggleFavorite();
        return true;
    }
}
