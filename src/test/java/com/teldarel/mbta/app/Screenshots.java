/*
 * Renders a view into an ARGB bitmap through its draw method and writes it as a PNG. The file goes
 * into the folder named by the screenshot.dir system property, target/screens by default, and the
 * folder is created when missing.
 */
package com.teldarel.mbta.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws a view (normally a window's decor view) into a PNG file. Needs @GraphicsMode(NATIVE). */
final class Screenshots {
    private Screenshots() {
    }

    static File dir() {
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        return dir;
    }

    static File write(View view, String name) throws IOException {
        // A view that is not laid out has zero width or height, and createBitmap rejects zero, so
        // each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File(dir(), name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
