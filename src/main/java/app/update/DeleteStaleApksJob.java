/*
 * Coroutine body that deletes stale APK files from DownloadFiles.updateDir and returns how many
 * deletions succeeded. It builds a session key only when hasUpdateInfo is true and hands it, with
 * the directory listing, to DownloadFiles.filterStaleApks. It then deletes every file that call
 * returns, and any thrown error turns into a count of 0.
 */
package app.update;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import com.ixdalix.kaoyan.bean.AppUpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import c4.DownloadFiles;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.Result.Failure;
import kotlin.Unit;

public final class DeleteStaleApksJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final boolean hasUpdateInfo;
    public final AppUpdateInfo updateInfo;

    /**
     * Arity 2 matches Function2: invoke takes the scope and the continuation.
     */
    public DeleteStaleApksJob(Context context, boolean hasUpdateInfo, AppUpdateInfo updateInfo, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.hasUpdateInfo = hasUpdateInfo;
        this.updateInfo = updateInfo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteStaleApksJob(this.context, this.hasUpdateInfo, this.updateInfo, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String sessionKey;
        if (this.hasUpdateInfo) {
            AppUpdateInfo updateInfo = this.updateInfo;
            // hasUpdateInfo true requires a non-null updateInfo; otherwise this throws before any
            // file is touched.
            Intrinsics.checkNotNull(updateInfo);
            sessionKey = DownloadFiles.sessionKey(updateInfo);
        } else {
            sessionKey = null;
        }
        Object result;
        try {
            File[] files = DownloadFiles.updateDir(this.context).listFiles();
            // listFiles returns null when the directory is missing or unreadable; that case is
            // filtered as an empty list.
            List list = files != null ? ArraysKt.toList(files) : null;
            ArrayList staleFiles = DownloadFiles.filterStaleApks(sessionKey, list == null ? EmptyList.INSTANCE : list);
            int i = 0;
            if (!staleFiles.isEmpty()) {
                int size = staleFiles.size();
                for (int index = 0; index < size; index++) {
                    // counts the files actually deleted
                    if (((File) staleFiles.get(index)).delete() && ++i < 0) {
                        // throwCountOverflow throws once the counter wraps negative, so the throw
                        // after it never runs.
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            result = i;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Any failure becomes 0; for three stale files of which one fails to delete, the result is
        // 2.
        int deleted = ((Number) (result instanceof Failure ? Integer.valueOf(0) : result)).intValue();
        return new Integer(deleted);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance via create; the body has no suspension point, so it
        // runs to completion here.
        return ((DeleteStaleApksJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
