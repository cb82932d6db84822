package app.cet.async;

import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;

import functions.ClickCallback;
import app.session.SessionManager;
import core.Unit;
import text.StringChecks;

/**
 * Mode 0 selects a tab and reports a missing session when the token is null or blank. Other modes
 * set the favourite type: 1 means "word", any other value "sentence".
 */
public final class ReviewModeHandler implements ClickCallback {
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
                // The list refreshes before the session check, so it redraws even without a token.
                cetReviewActivity.tab = value;
                cetReviewActivity.refreshList();
                String token = SessionManager.getInstance(cetReviewActivity).getToken();
                if (token == null || StringChecks.isBlank(token)) {
                    cetReviewActivity.onSessionMissing();
                }
                return Unit.INSTANCE;
            default:
                float[] steps = CetReviewActivity.speedSteps;
                cetReviewActivity.favoriteType = value == 1 ? "word" : "sentence";
                cetReviewActivity.refreshList();
                return Unit.INSTANCE;
        }
    }
}
