package app.cet.async;

import android.content.Context;

import navigation.DownloadFiles;

public final class ShareTask implements G3.a_2 {
    public final Context context;
    public final PracticeHomeFragment owner;
    public final String subject;
    public final String title;
    public final String body;

    /**
     * Arguments are stored as title, subject and body. They are passed to openPassage in that same
     * order when a() runs.
     */
    public ShareTask(Context context, PracticeHomeFragment practiceHomeFragment, String str, String str2, String str3) {
        this.context = context;
        this.owner = practiceHomeFragment;
        this.title = str;
        this.subject = str2;
        this.body = str3;
    }

    @Override
    public final Object a() {
        DownloadFiles.openPassage(context, owner.h(), title, subject, body);
        return t3.g.b;
    }
}
