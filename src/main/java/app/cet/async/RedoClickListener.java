/*
 * Handles clicks in CetRedoActivity: kinds 0 and 1 both close the screen. Any other kind advances
 * to the next question, or shows the result with false after the last one.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.CetRedoActivity;

import java.util.List;

public final class RedoClickListener implements View.OnClickListener {
    public final int kind;
    public final CetRedoActivity activity;

    public RedoClickListener(CetRedoActivity cetRedoActivity, int i2) {
        this.kind = i2;
        this.activity = cetRedoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CetRedoActivity cetRedoActivity = this.activity;
        switch (this.kind) {
            case 0:
                cetRedoActivity.finish();
                return;
            case 1:
                cetRedoActivity.finish();
                return;
            default:
                // With 5 questions, currentIndex 3 moves to 4 and shows it. At 4 there is no next
                // question, so showResult(false) runs instead.
                if (cetRedoActivity.currentIndex + 1 < ((List) cetRedoActivity.questions).size()) {
                    cetRedoActivity.currentIndex++;
                    cetRedoActivity.showQuestion();
                    return;
                } else {
                    cetRedoActivity.showResult(false);
                    return;
                }
        }
    }
}
