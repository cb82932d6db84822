/*
 * Runs one action on a single mistake entry in CetReviewActivity, chosen by kind. Kind 0 and any
 * kind above 2 write a false or true flag for the entry, identified by passage id and question
 * number, then refresh the list. Kind 1 redoes just this mistake, and kind 2 loads and plays its
 * passage.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;
import com.ixdalix.kaoyan.util.CetMistakeStore;

public final class ReviewClickListener implements View.OnClickListener {
    public final int kind;
    public final CetReviewActivity activity;
    public final CetMistake mistake;

    public ReviewClickListener(CetReviewActivity cetReviewActivity, CetMistake cetMistake, int i2) {
        this.kind = i2;
        this.activity = cetReviewActivity;
        this.mistake = cetMistake;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CetReviewActivity cetReviewActivity = this.activity;
        CetMistake cetMistake = this.mistake;
        switch (this.kind) {
            case 0:
                // The store is updated first and the list rebuilt afterwards, so the screen shows
                // the stored flag.
                CetMistakeStore.updateMistake(cetReviewActivity, cetMistake.getPassageId(), cetMistake.getQuestionNo(), false);
                cetReviewActivity.refreshList();
                return;
            case 1:
                // Wrapping the entry in a one-item list lets a single mistake use the same redo
                // path as a group.
                cetReviewActivity.redoMistakes(kotlin.collections.CollectionsKt.listOf(cetMistake));
                return;
            case 2:
                // Passes the entry's passage id and kind, so the matching passage type is loaded.
                cetReviewActivity.loadAndPlay(cetMistake.getPassageId(), cetMistake.getKind());
                return;
            default:
                CetMistakeStore.updateMistake(cetReviewActivity, cetMistake.getPassageId(), cetMistake.getQuestionNo(), true);
                cetReviewActivity.refreshList();
                return;
        }
    }
}
