/*
 * Keeps the scaled card images keyed by card id and draws them onto a canvas at a given position.
 * loadImage reads an asset, scales it and stores it under its id. draw looks the id up and draws
 * nothing when no image is stored for it. Building an instance makes it the renderer CardUtils
 * holds, so the most recently built one is what GameCanvas draws with.
 */
package images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.util.SparseArray;
import app.solitaire.cards.CardUtils;
import java.io.IOException;
import java.io.InputStream;

/**
 * The card images, by card id, at the size the board wants, and the sound a move plays. The
 * newest instance is the one CardUtils.renderer draws with.
 */
public final class CardImages {

    /**
     * Maps card id to CachedImage; loadImage fills it and draw reads it.
     */
    public final SparseArray images = new SparseArray();
    public SoundPool soundPool;
    public int sound;
    public Activity owner;
    public int requestedWidth;
    public boolean dirty;
    public int cardWidth, cardHeight;

    public CardImages() {
        CardUtils.renderer = this;
    }

    /**
     * Loads an image from the assets, scaled to width with its proportions kept.
     */
    public final void loadImage(int id, Context context, String path, int width) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The height keeps the aspect ratio in integer arithmetic and never falls below 1
            // pixel. For example, a 100x150 bitmap at width 60 gives 150*60/100 = 90, while a very
            // wide strip still gets height 1.
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            images.put(id, new CachedImage(Bitmap.createScaledBitmap(bitmap, width, height, true)));
        } catch (IOException e) {
            // A failed read only prints the trace. The id keeps any image stored earlier, or stays
            // absent so that draw skips it.
            e.printStackTrace();
        }
    }

    public final void draw(int id, Canvas canvas, int x, int y) {
        CachedImage image = (CachedImage) images.get(id);
        if (image != null) {
            canvas.drawBitmap((Bitmap) image.value, x, y, null);
        }
    }
}
