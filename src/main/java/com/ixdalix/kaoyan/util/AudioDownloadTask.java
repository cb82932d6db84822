package com.ixdalix.kaoyan.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AudioDownloadTask extends z3.h_2 implements G3.p_2 {
    public final File file;
    public final String url;

    public AudioDownloadTask(File file, String url, x3.d_2 continuation) {
        super(2, continuation);
        this.file = file;
        this.url = url;
    }

    @Override
    public final x3.d_2 a(Object obj, x3.d_2 continuation) {
        return new AudioDownloadTask(this.file, this.url, continuation);
    }

    @Override
    public final Object f(Object obj) {
        b0.d_2.R(obj);
        File file = this.file;
        // An existing non-empty target file is returned without any network request; an empty one
        // is downloaded again.
        if (file.isFile() && file.length() > 0L) {
            return file;
        }
        // The download goes to a separate ".part" file and is renamed only once complete. Any
        // non-empty file at the target path is returned as finished above, so writing straight to
        // the target would let an interrupted download pass that check.
        File partFile = new File(d2.d_2.f(file.getPath(), ".part"));
        String url = this.url;
        // Two attempts; only an IOException on the first attempt leads to a retry
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                U3.x_2 client = (U3.x_2) AuthRepository.okHttpClient.a();
                D1.i_2 builder = new D1.i_2(2);
                builder.v(url);
                l4.d_2 request = builder.e();
                U3.D_2 response = new Y3.j_2(client, request).d();
                InputStream stream = null;
                try {
                    boolean accepted = false;
                    if (response.b()) {
                        String contentType = U3.D_2.a(response, "Content-Type");
                        if (contentType != null && N3.o_2.Y(contentType, "audio/", false)) {
                            accepted = true;
                            U3.G_2 body = response.g;
                            if (body != null) {
                                stream = body.l().v();
                            }
                        }
                    }
                    if (!accepted) {
                        Log.w("CetSentenceAudio", "Audio download rejected: HTTP " + response.d + ", type=" + U3.D_2.a(response, "Content-Type"));
                    }
                } catch (Throwable th) {
                    b0.d_2.m(response, th);
                    throw th;
                }
                // A rejected response or a missing body returns null at once, with no second
                // attempt.
                if (stream == null) {
                    response.close();
                    partFile.delete();
                    return null;
                }
                try {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                        try {
                            com.bumptech.glide.d_2.h(stream, fileOutputStream);
                        } catch (Throwable th) {
                            b0.d_2.m(fileOutputStream, th);
                            throw th;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th) {
                        b0.d_2.m(stream, th);
                        throw th;
                    }
                    stream.close();
                } catch (Throwable th) {
                    b0.d_2.m(response, th);
                    throw th;
                }
                response.close();
                // An empty body or a failed rename counts as failure, and the part file is
                // removed.
                if (partFile.length() > 0L && partFile.renameTo(file)) {
                    partFile.delete();
                    return file;
                }
                Log.w("CetSentenceAudio", "Cannot save downloaded audio (" + partFile.length() + " bytes)");
                partFile.delete();
                return null;
            } catch (Exception e) {
                Log.w("CetSentenceAudio", "Audio download failed", e);
                // Both branches remove the part file, so a retry writes from an empty file. The
                // else branch covers non-IO exceptions and any failure on the second attempt, and
                // ends the task with null.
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
    public final Object i(Object obj, Object continuation) {
        return ((AudioDownloadTask) a(obj, (x3.d_2) continuation)).f(t3.g.b);
    }
}
