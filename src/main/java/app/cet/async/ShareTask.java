package app.cet.async;

import android.content.Context;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.ixdalix.kaoyan.util.AccessGuardTask;

public final class ShareTask implements Function0 {
    public final Context context;
    public final PracticeHomeFragment owner;
    public final String subject;
    public final String title;
    public final String body;

    /**
     * Arguments are stored as title, subject and body: the passage id, kind and title that invoke()
     * hands to AccessGuardTask.guard.
     */
    public ShareTask(Context context, PracticeHomeFragment practiceHomeFragment, String str, String str2, String str3) {
        this.context = context;
        this.owner = practiceHomeFragment;
        this.title = str;
        this.subject = str2;
        this.body = str3;
    }

    @Override
    public final Object invoke() {
        AccessGuardTask.INSTANCE.guard(context, title, owner.getViewLifecycleOwner(), subject, body);
        return Unit.INSTANCE;
    }
}
