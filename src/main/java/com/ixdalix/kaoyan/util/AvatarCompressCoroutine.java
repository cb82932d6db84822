/*
 * Turns a picked image Uri into a compressed JPEG temp file for the avatar upload. It runs
 * straight through with no suspension points. The checks come first: MIME type, a 20 MiB size cap
 * and decodable bounds. Then it subsamples while decoding, applies EXIF rotation, scales the
 * longest side to 1080 px and flattens onto white. Last, it tries each quality in
 * AvatarUploader.JPEG_QUALITIES until the file is at most 2 MiB. Every rejection is an
 * ImageException with a user-facing message, and the temp file is deleted on any failure.
 */
package com.ixdalix.kaoyan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class AvatarCompressCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Supplies the Context used for the content resolver and the cache directory.
     */
    public final AvatarUploader compressor;
    public final Uri uri;

    public AvatarCompressCoroutine(AvatarUploader compressor, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.compressor = compressor;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Builds a fresh instance for each start, carrying the same uploader and Uri; the value
        // argument is ignored.
        return new AvatarCompressCoroutine(compressor, uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Starts the work by creating a new instance and running its body with Unit as the resume
        // value.
        return ((AvatarCompressCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            String type;
            Bitmap bitmapCreateBitmap;
            Bitmap bitmapCreateScaledBitmap;
            Bitmap bitmapCreateBitmap2;
            Bitmap bitmapCreateBitmap3;
            // Rethrows if this coroutine was resumed with a failure.
            ResultKt.throwOnFailure(result);
            Context context = compressor.context;
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = this.uri;
            String type2 = contentResolver.getType(uri);
            if (type2 != null) {
                // Drops MIME parameters and lowercases, so "image/JPEG; x=y" becomes "image/jpeg"
                // before the allow-list check.
                int separator = StringsKt.indexOf(type2, ';', 0, false);
                if (separator != -1) {
                    type2 = type2.substring(0, separator);
                }
                type = type2.toLowerCase(Locale.ROOT);
            } else {
                type = null;
            }
            // An unknown (null) type passes this check, and the decode steps below decide whether
            // the file is an image.
            if (type != null && !AvatarUploader.ALLOWED_IMAGE_TYPES.contains(type)) {
                throw new ImageException("请选择 JPG、PNG 或 WebP 格式的图片");
            }
            // File size, or a failure marker when it cannot be read
            Object length;
            try {
                AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(uri, "r");
                if (descriptor == null) {
                    length = null;
                } else {
                    try {
                        length = descriptor.getLength();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(descriptor, th);
                        throw th;
                    }
                    descriptor.close();
                }
            } catch (Throwable th3) {
                length = ResultKt.createFailure(th3);
            }
            // An unreadable size, a null descriptor or an UNKNOWN_LENGTH of -1 all pass the cap.
            // 20971520 is 20 × 1024 × 1024 bytes.
            Long l = (Long) (length instanceof Result.Failure ? null : length);
            if ((l != null ? l.longValue() : -1L) > 20971520L) {
                throw new ImageException("图片不能超过 20 MB");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only dimensions are decoded here, so no pixel memory is allocated for a possibly
            // huge image.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = contentResolver.openInputStream(uri);
            if (boundsStream == null) {
                throw new ImageException("无法读取所选图片");
            }
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } catch (Throwable th) {
                CloseableKt.closeFinally(boundsStream, th);
                throw th;
            }
            boundsStream.close();
            // BitmapFactory leaves the dimensions non-positive when the stream is not a decodable
            // image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new ImageException("所选文件不是有效图片");
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            int width = options.outWidth;
            int height = options.outHeight;
            // Downsample by powers of two until both sides fit in 2160 px
            int sampleSize = 1;
            while (true) {
                // Example: 5000×3000 tries 1 (5000 too wide), then 2 (2500 too wide), then 4
                // (1250×750 fits), so sampleSize is 4.
                if (width / sampleSize <= 2160 && height / sampleSize <= 2160) {
                    break;
                }
                sampleSize *= 2;
            }
            options2.inSampleSize = sampleSize;
            // A new stream is opened because the bounds pass consumed the previous one.
            InputStream imageStream = contentResolver.openInputStream(uri);
            if (imageStream != null) {
                try {
                    bitmapCreateBitmap = BitmapFactory.decodeStream(imageStream, null, options2);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(imageStream, th);
                    throw th;
                }
                imageStream.close();
                // A null stream or a failed decode falls through to the final parse-failure
                // exception.
                if (bitmapCreateBitmap != null) {
                    Bitmap bitmap = bitmapCreateBitmap;
                    try {
                        Object orientation;
                        try {
                            // EXIF is read from a third stream. Any failure, or a missing tag,
                            // leaves orientation 1, which means no rotation.
                            InputStream exifStream = contentResolver.openInputStream(uri);
                            if (exifStream == null) {
                                orientation = null;
                            } else {
                                try {
                                    orientation = new ExifInterface(exifStream).getAttributeInt("Orientation", 1);
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(exifStream, th);
                                    throw th;
                                }
                                exifStream.close();
                            }
                        } catch (Throwable th) {
                            orientation = ResultKt.createFailure(th);
                        }
                        Integer num = (Integer) (orientation instanceof Result.Failure ? null : orientation);
                        int rotation = num != null ? num.intValue() : 1;
                        Matrix matrix = new Matrix();
                        // EXIF orientations 3, 6 and 8 rotate by 180, 90 and 270 degrees. Every
                        // other value, mirrored ones included, leaves the bitmap as decoded.
                        if (rotation == 3) {
                            matrix.postRotate(180.0f);
                            bitmapCreateBitmap3 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } else if (rotation == 6) {
                            matrix.postRotate(90.0f);
                            bitmapCreateBitmap3 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } else if (rotation != 8) {
                            bitmapCreateBitmap3 = bitmap;
                        } else {
                            matrix.postRotate(270.0f);
                            bitmapCreateBitmap3 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        // The old bitmap is recycled only when a distinct one was produced, so the
                        // bitmap still in use is never freed.
                        if (bitmapCreateBitmap3 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmapCreateBitmap3;
                        }
                        int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                        // Example: 2000×1500 gives scale 0.54 and a 1080×810 result. Each side is
                        // clamped to at least 1 so a very thin image still yields a valid bitmap.
                        if (maxSide > 1080) {
                            float scale = 1080.0f / maxSide;
                            float scaledWidth = bitmap.getWidth() * scale;
                            if (Float.isNaN(scaledWidth)) {
                                throw new IllegalArgumentException("Cannot round NaN value.");
                            }
                            int targetWidth = Math.round(scaledWidth);
                            if (targetWidth < 1) {
                                targetWidth = 1;
                            }
                            float scaledHeight = bitmap.getHeight() * scale;
                            if (Float.isNaN(scaledHeight)) {
                                throw new IllegalArgumentException("Cannot round NaN value.");
                            }
                            int targetHeight = Math.round(scaledHeight);
                            bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight >= 1 ? targetHeight : 1, true);
                        } else {
                            bitmapCreateScaledBitmap = bitmap;
                        }
                        if (bitmapCreateScaledBitmap != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmapCreateScaledBitmap;
                        }
                        // Flatten onto a white background so transparency does not turn black in JPEG
                        bitmapCreateBitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmapCreateBitmap2);
                        // -1 is opaque white (0xFFFFFFFF).
                        canvas.drawColor(-1);
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        if (bitmapCreateBitmap2 != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmapCreateBitmap2;
                        }
                        // On success the caller receives this file and is responsible for it.
                        File fileCreateTempFile = File.createTempFile("avatar_", ".jpg", context.getCacheDir());
                        try {
                            // Try each quality in turn until the file fits in 2 MB
                            for (int quality : AvatarUploader.JPEG_QUALITIES) {
                                // Opened without append so each quality attempt overwrites the
                                // previous output.
                                FileOutputStream fileOutputStream = new FileOutputStream(fileCreateTempFile, false);
                                try {
                                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)) {
                                        throw new ImageException("图片压缩失败，请更换一张图片");
                                    }
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(fileOutputStream, th);
                                    throw th;
                                }
                                fileOutputStream.close();
                                // 2097152 is 2 × 1024 × 1024 bytes. The first quality in array
                                // order that fits wins.
                                if (fileCreateTempFile.length() <= 2097152L) {
                                    return fileCreateTempFile;
                                }
                            }
                            // Thrown after every quality was tried and the output stayed above the
                            // cap.
                            throw new ImageException("图片处理后仍然过大，请更换一张图片");
                        } catch (Exception e) {
                            // Removes the partial or oversized file on any failure, including the
                            // exception just above, before rethrowing.
                            fileCreateTempFile.delete();
                            throw e;
                        }
                    } finally {
                        // The working bitmap is always freed here. On success the JPEG is already
                        // on disk, so nothing needs the pixels.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            throw new ImageException("图片解析失败，请更换一张图片");
        } catch (Throwable undeclared) {
            // Lets checked exceptions such as ImageException and IOException leave invokeSuspend unwrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is rather than failing
        // the cast. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
