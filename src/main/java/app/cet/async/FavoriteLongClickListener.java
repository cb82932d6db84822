/*
 * On a long press of one translation segment, toggles that segment as a favourite in
 * CetFavoriteStore and shows the result in a toast.
 */
package app.cet.async;

import android.view.View;
import android.widget.Toast;

import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.bean.CetTranslationSegment;
import com.ixdalix.kaoyan.ui.cet.TranslationActivity;
import com.ixdalix.kaoyan.util.CetFavoriteStore;
import kotlin.text.StringsKt;

public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final TranslationActivity activity;
    public final CetTranslationSegment segment;

    public FavoriteLongClickListener(TranslationActivity activity, CetTranslationSegment segment) {
        this.activity = activity;
        this.segment = segment;
    }

    @Override
    public final boolean onLongClick(View view) {
        CetTranslationSegment segment = this.segment;
        String reference = segment.getReferenceEnglish();
        String translation = segment.getChinese();
        TranslationActivity activity = this.activity;
        // Only a non-null, non-blank reference is saved.
        if (reference != null && !StringsKt.isBlank(reference)) {
            // The favourite holds the activity's passageId, the tag "translation", the reference
            // English, the Chinese text (empty when null), the current time and the kind
            // "sentence". The boolean from toggleFavorite picks the toast: true means it was
            // added.
            boolean added = CetFavoriteStore.toggleFavorite(activity, new CetFavorite(activity.passageId, "translation", reference, translation == null ? "" : translation, System.currentTimeMillis(), "sentence", false));
            Toast.makeText(activity, added ? "已收藏" : "已取消收藏", 0).show();
        }
        // Returning true consumes the long press even when nothing was saved, so no click follows
        // it.
        return true;
    }
}
