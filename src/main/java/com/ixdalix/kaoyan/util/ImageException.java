/*
 * Checked exception whose message describes why an image was rejected.
 */
package com.ixdalix.kaoyan.util;

public final class ImageException extends Exception {
    public ImageException(String str) {
        super(str);
    }
}
