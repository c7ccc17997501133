/*
 * Renders QR and Code 128 barcodes with ZXing into black-on-white ARGB bitmaps. Both public
 * methods go through draw, which turns encoding failures into IllegalArgumentException.
 */
package brameza.commerce.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeUtils2 {
    /**
     * Maps each byte to one char through ISO-8859-1, and the hint names the same charset, so every
     * byte value from 0 to 255 reaches the QR payload unchanged.
     */
    public static Bitmap createQrBitmap(byte[] value, int margin) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        // margin is the quiet zone in modules; BarCodeActivity passes 1.
        hints.put(EncodeHintType.MARGIN, margin);
        return draw(new String(value, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, 400, 400, hints);
    }

    public static Bitmap createBarBitmap(String content) {
        // Without hints, ZXing's default Code 128 settings and margin apply.
        return draw(content, BarcodeFormat.CODE_128, 600, 200, null);
    }

    private static Bitmap draw(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException e) {
            // The checked WriterException, raised for content the format cannot hold, is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
        // Uses the matrix's own size, which can exceed the requested one when the code needs more
        // room.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Row-major layout: pixel (x, y) sits at y*w + x, which is what createBitmap expects with
        // a stride of w.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
