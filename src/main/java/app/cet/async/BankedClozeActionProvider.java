/*
 * Kind 0 binds the BankedClozeActivity's current data again. Any other kind builds a new
 * CetSpeechControls for that activity.
 */
package app.cet.async;

import com.ixdalix.kaoyan.bean.CetBankedClozeData;
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BankedClozeActionProvider implements Function0 {
    public final int kind;
    public final BankedClozeActivity activity;

    public BankedClozeActionProvider(BankedClozeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        BankedClozeActivity activity = this.activity;
        int i = this.kind;
        switch (i) {
            case 0:
                CetBankedClozeData bundle = activity.data;
                // While data is null nothing is bound, and the call just returns Unit.
                if (bundle == null) return Unit.INSTANCE;
                activity.bindData(bundle);
                return Unit.INSTANCE;
            default:
                // Unlike case 0, this branch returns the new CetSpeechControls itself rather than
                // Unit, so the caller gets it as the function's value.
                return new CetSpeechControls(activity);
        }
    }
}
