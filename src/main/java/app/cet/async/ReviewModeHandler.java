/*
 * Applies an integer selection to CetReviewActivity according to mode. Mode 0 stores it as the
 * current tab, refreshes the list and calls the activity's missing-session handler when the
 * session token is null or blank. Any other mode maps 1 to word favorites and every other value to
 * sentence favorites, then refreshes.
 */
package app.cet.async;

import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;

import kotlin.jvm.functions.Function1;
import app.session.SessionManager;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class ReviewModeHandler implements Function1 {
    public final int mode;
    public final CetReviewActivity activity;

    public ReviewModeHandler(CetReviewActivity cetReviewActivity, int mode) {
        this.mode = mode;
        this.activity = cetReviewActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        CetReviewActivity cetReviewActivity = this.activity;
        int mode = this.mode;
        int value = ((Integer) obj).intValue();
        switch (mode) {
            case 0:
                cetReviewActivity.tab = value;
                cetReviewActivity.refreshList();
                String token = SessionManager.getInstance(cetReviewActivity).getToken();
                // A token made only of spaces counts as missing, since isBlank is true for it.
                if (token == null || StringsKt.isBlank(token)) {
                    cetReviewActivity.onSessionMissing();
                }
                return Unit.INSTANCE;
            default:
                float[] steps = CetReviewActivity.speedSteps;
                // For example, 0 and 2 both select sentence favorites.
                cetReviewActivity.favoriteType = value == 1 ? "word" : "sentence";
                cetReviewActivity.refreshList();
                return Unit.INSTANCE;
        }
    }
}
