package app.cet.async;

import android.content.Context;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import navigation.DownloadFiles;

public final class ShareTask implements Function0 {
    public final Context context;
    public final PracticeHomeFragment owner;
    public final String subject;
    public final String title;
    public final String body;

    /**
     * Arguments are stored as title, subject and body. They are passed to openPassage in that same
     * order when invoke() runs.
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
        DownloadFiles.openPassage(context, owner.getViewLifecycleOwner(), title, subject, body);
        return Unit.INSTANCE;
    }
}
