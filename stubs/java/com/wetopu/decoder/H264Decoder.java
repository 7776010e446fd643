package com.wetopu.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the native H.264 IDR-frame decoder (com.wetopu.decoder), which is not served by any
 * registry. It turns the thumbnail bytes a camera sends on its data link into a picture: bytes that
 * are a JPEG or PNG image are decoded with BitmapFactory; anything else (a raw H.264 frame) gives no
 * picture (null), as this stand-in has no video decoder.
 */
public class H264Decoder {
    private static H264Decoder instance;

    private H264Decoder() {
    }

    public static synchronized H264Decoder getInstance() {
        if (instance == null) {
            instance = new H264Decoder();
        }
        return instance;
    }

    /** Decodes the first {@code len} bytes of {@code data}; null when they are no JPEG/PNG image. */
    public Bitmap decodeIDR2Bitmap(byte[] data, int len) {
        if (data == null) {
            return null;
        }
        len = Math.min(len, data.length);
        if (!isJpeg(data, len) && !isPng(data, len)) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, len);
    }

    private static boolean isJpeg(byte[] b, int len) {
        return len >= 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF;
    }

    private static boolean isPng(byte[] b, int len) {
        return len >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                && b[4] == 0x0D && b[5] == 0x0A && b[6] == 0x1A && b[7] == 0x0A;
    }
}
