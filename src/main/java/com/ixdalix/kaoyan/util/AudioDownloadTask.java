/*
 * Downloads an audio file over HTTP into a given file as a coroutine body, reusing the file when
 * it already holds data. invokeSuspend streams the response into a sibling ".part" file and
 * renames it onto the target only after the copy finishes, so a partial download never sits at the
 * target path. The result is the target file on success, or null when the response is rejected or
 * the download fails. create and invoke only rebuild the task around a continuation and run
 * invokeSuspend.
 */
package com.ixdalix.kaoyan.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AudioDownloadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;
    public final String url;

    public AudioDownloadTask(File file, String url, Continuation continuation) {
        super(2, continuation);
        this.file = file;
        this.url = url;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The incoming value is ignored; each new instance carries the same file and url, so
        // repeated runs hit the same target and part paths.
        return new AudioDownloadTask(this.file, this.url, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        File file = this.file;
        // A non-empty regular file counts as already downloaded and is returned without a request;
        // a zero-length file is fetched again.
        if (file.isFile() && file.length() > 0L) {
            return file;
        }
        // For a target /cache/a.mp3 the download goes to /cache/a.mp3.part.
        File partFile = new File(file.getPath() + ".part");
        String url = this.url;
        // Two attempts; only an IOException on the first attempt leads to a retry
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                OkHttpClient client = (OkHttpClient) AuthRepository.plainClient.getValue();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                InputStream stream = null;
                try {
                    boolean accepted = false;
                    if (response.isSuccessful()) {
                        String contentType = response.header("Content-Type");
                        // startsWith is case-sensitive here, so a type such as "Audio/mpeg" or a
                        // missing header rejects the response even with a 2xx code.
                        if (contentType != null && StringsKt.startsWith(contentType, "audio/", false)) {
                            accepted = true;
                            ResponseBody body = response.body();
                            if (body != null) {
                                stream = body.byteStream();
                            }
                        }
                    }
                    if (!accepted) {
                        Log.w("CetSentenceAudio", "Audio download rejected: HTTP " + response.code() + ", type=" + response.header("Content-Type"));
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
                // A null stream covers both a rejected response and an accepted one with no body;
                // the latter returns null without a log line.
                if (stream == null) {
                    response.close();
                    partFile.delete();
                    return null;
                }
                try {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                        try {
                            ByteStreamsKt.copyTo(stream, fileOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileOutputStream, th);
                            throw th;
                        }
                        // Resources close in the order output file, body stream, response; each
                        // catch closes its resource with the pending error attached before
                        // rethrowing.
                        fileOutputStream.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(stream, th);
                        throw th;
                    }
                    stream.close();
                } catch (Throwable th) {
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
                response.close();
                // Only a non-empty part file renamed onto the target counts as success; an empty
                // body or a failed rename returns null without a retry.
                if (partFile.length() > 0L && partFile.renameTo(file)) {
                    partFile.delete();
                    return file;
                }
                Log.w("CetSentenceAudio", "Cannot save downloaded audio (" + partFile.length() + " bytes)");
                partFile.delete();
                return null;
            } catch (Exception e) {
                Log.w("CetSentenceAudio", "Audio download failed", e);
                // Exceptions rethrown from the copy also land here: an IOException on attempt 0
                // deletes the part file and loops again, while any other Exception, or any on
                // attempt 1, returns null.
                if ((e instanceof IOException) && attempt != 1) {
                    partFile.delete();
                } else {
                    partFile.delete();
                    return null;
                }
            } catch (Throwable th) {
                partFile.delete();
                throw th;
            }
        }
        return null;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh task bound to the given continuation and starts it with Unit; the scope
        // argument is unused.
        return ((AudioDownloadTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
