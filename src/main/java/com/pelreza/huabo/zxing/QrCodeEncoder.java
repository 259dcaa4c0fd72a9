/*
 * Draws a QR code for a text into a bitmap of the requested size, with an optional logo in the
 * middle. ZXing's QRCodeWriter gives a matrix of dark and light modules. Each module is copied
 * into an ARGB pixel array as black or white. The bitmap made from that array is copied to a
 * mutable one so that the logo can be drawn on it.
 */
package com.pelreza.huabo.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码, 中间放logo
 */
public final class QrCodeEncoder {
    private QrCodeEncoder() {
    }

    /**
     * A logo takes a fifth of the width in the middle; the high error correction keeps the code
     * readable under it. Returns null when the text can't be encoded.
     */
    public static Bitmap createQrCode(String text, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-Latin text such as Chinese be encoded; the margin leaves one module of
        // quiet zone around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer scales the code to width by height; an empty text or a bad size throws,
            // and the catch below returns null.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // Pixels are stored row by row, so pixel (x, y) lands at y * width + x; in a 200-wide
        // image, (3, 2) lands at 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // A bitmap made from a pixel array is immutable and a Canvas needs a mutable one, so the
        // copy is required.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            // A 500 by 500 code, for example, gives a 100-pixel square from (200, 200) to (300,
            // 300), and the logo is stretched to fit that square.
            int size = width / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }
}
