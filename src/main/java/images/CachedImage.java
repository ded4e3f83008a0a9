/*
 * Wrapper that CardImages stores in its SparseArray for each loaded image.
 */
package images;

/**
 * One loaded image; value is its Bitmap.
 */
public final class CachedImage {

    public final Object value;

    public CachedImage(Object value) {
        this.value = value;
    }
}
