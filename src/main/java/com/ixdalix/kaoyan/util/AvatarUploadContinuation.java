/*
 * Holds the state of AvatarUploader.uploadAvatar across suspensions; on resume it stores the
 * result and re-enters uploadAvatar with itself.
 */
package com.ixdalix.kaoyan.util;

import java.io.File;

public final class AvatarUploadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public File file;
    public AvatarUploader owner;
    public Object result;
    public String name;
    public int label;
    public final AvatarUploader uploader;

    public AvatarUploadContinuation(AvatarUploader imageCompressor, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.uploader = imageCompressor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as being resumed, so uploadAvatar can reuse it
        // instead of creating a new one.
        this.label |= Integer.MIN_VALUE;
        return uploader.uploadAvatar(null, this);
    }
}
