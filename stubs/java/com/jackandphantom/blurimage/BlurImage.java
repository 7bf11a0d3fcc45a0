/*
 * Stand-in for the BlurImage library (com.jackandphantom.blurimage), which no registry here
 * serves. Only the calls the app makes: with(Context).load(Bitmap).intensity(float).Async(boolean)
 * .into(ImageView). It really blurs: a box blur whose radius grows with the intensity.
 */
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class BlurImage {

    private static final int MAX_RADIUS = 25;

    private Bitmap source;
    private float intensity = 1f;
    private boolean async;

    private BlurImage() {
    }

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    public BlurImage intensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    public void into(final ImageView imageView) {
        if (source == null) {
            return;
        }
        if (!async) {
            imageView.setImageBitmap(blur());
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred = blur();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(blurred);
                    }
                });
            }
        }).start();
    }

    /**
     * A box blur, run once along the rows and once along the columns.
     */
    Bitmap blur() {
        int radius = Math.max(1, Math.min(MAX_RADIUS, Math.round(intensity)));
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = pass(pixels, width, height, radius, 1, width);
        pixels = pass(pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: step is the
     * distance between neighbours, lineStep between lines.
     */
    private static int[] pass(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return out;
    }
}
