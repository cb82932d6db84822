/*
 * Long-pressing a subtitle line toggles it as a favorite on the listening screen and recolors its
 * icon from the state that comes back.
 */
package app.cet.async;

import android.view.View;
import android.widget.ImageView;

import com.ixdalix.kaoyan.bean.CetSubtitle;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;

public final class SubtitleLongClickListener implements View.OnLongClickListener {
    public final ImageView imageView;
    public final ListeningActivity activity;
    public final CetSubtitle subtitle;

    public SubtitleLongClickListener(ListeningActivity listeningActivity, CetSubtitle cetSubtitle, ImageView imageView) {
        this.activity = listeningActivity;
        this.subtitle = cetSubtitle;
        this.imageView = imageView;
    }

    @Override
    public final boolean onLongClick(View view) {
        ImageView imageView = this.imageView;
        ListeningActivity listeningActivity = this.activity;
        CetSubtitle cetSubtitle = this.subtitle;
        // The boolean from toggleFavorite picks the tint: true gives favoriteTint and false gives
        // iconTint, both from the current theme. The icon therefore follows the result rather than
        // its previous color.
        int i = listeningActivity.toggleFavorite(cetSubtitle.getEnglishText(), cetSubtitle.getChineseTranslation())
                ? ThemeViews.currentTheme.favoriteTint
                : ThemeViews.currentTheme.iconTint;
        imageView.setColorFilter(i);
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // on release.
        return true;
    }
}
