/*
 * Converts a Bitmap into an ESC/POS byte stream that prints it as 24-dot-high bit-image bands,
 * optionally centred, and restores default spacing and alignment afterwards.
 */
package pl.zallatia.android.wapromobile.printing;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class QRCodeBitmap
{
    private QRCodeBitmap() {
    }

    public static byte[] toEscStar(Bitmap src, boolean alignCenter) {
        // A null source yields an empty array, so nothing is sent to the printer.
        if (src == null)
            return new byte[]{};
        Bitmap bitmap;
        // Wider images are scaled to 832 pixels keeping the aspect ratio, with a height of at
        // least 1; e.g. 1664x400 becomes 832x200.
        if (src.getWidth() > 832) {
            int targetWidth = 832;
            int targetHeight = Math.max(1, (int) Math.round(src.getHeight() * (targetWidth / (double) src.getWidth())));
            bitmap = Bitmap.createScaledBitmap(src, targetWidth, targetHeight, true);
        } else {
            bitmap = src;
        }

        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Band count is rounded up, e.g. a height of 50 gives (50+23)/24 = 3 bands; it only sizes
        // the buffer estimate.
        int lines = (height + 23) / 24;
        ByteArrayOutputStream output = new ByteArrayOutputStream(lines * (width * 3 + 7) + 8);
        // ESC a sets justification, and ESC 3 24 sets line spacing to 24 dots so consecutive bands
        // touch without gaps.
        output.write(0x1B);
        output.write('a');
        output.write(alignCenter ? 1 : 0);
        output.write(0x1B);
        output.write('3');
        output.write(24);

        for (int y = 0; y < height; y += 24) {
            output.write(0x1B);
            output.write('*');
            // Mode 33 is 24-dot double density, followed by the width as low and high byte; e.g.
            // 600 gives 0x58, 0x02.
            output.write(33);
            output.write(width & 0xFF);
            output.write((width >> 8) & 0xFF);
            for (int x = 0; x < width; x++) {
                // Each column is three bytes, top to bottom, and within a byte the most
                // significant bit is the topmost pixel.
                for (int slice = 0; slice < 3; slice++) {
                    int column = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int pixelY = y + slice * 8 + bit;
                        // Rows past the bottom of the last band stay white.
                        if (pixelY < height) {
							/* liczenie luminacji */
                            int color = bitmap.getPixel(x, pixelY);
                            int red = (color >> 16) & 0xFF;
                            int green = (color >> 8) & 0xFF;
                            int blue = color & 0xFF;
                            // Alpha is ignored and a pixel prints black when luminance is below
                            // 128; e.g. pure red gives 255*299/1000 = 76, so it prints.
                            int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
                            if (luminance < 128)
                                column |= (1 << (7 - bit));
                        }
                    }
                    output.write(column);
                }
            }
            output.write('\n');
        }
        // ESC 2 restores default line spacing and ESC a 0 restores left alignment for the
        // following text.
        output.write(0x1B);
        output.write('2');
        output.write(0x1B);
        output.write('a');
        output.write(0);
        return output.toByteArray();
    }
}
