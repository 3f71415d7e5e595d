/*
 * A mutable pair of float width and height that defaults to 1x1, which callers can compare with
 * another size and overwrite in place.
 */
package app.animation;

public class FloatSize {
    private float width;
    private float height;

    public FloatSize() {
        this(1f, 1f);
    }

    public FloatSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Uses exact == on both floats, so there is no tolerance and a NaN width or height never
     * matches.
     */
    public boolean isEqualTo(float width, float height) {
        return (this.width == width && this.height == height);
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // Prints the size as width, x, height, so a 2 by 3 size prints as 2.0x3.0.
        return getWidth() + "x" + getHeight();
    }
}
