/*
 * Immutable pair of an integer width and height, both set at construction.
 */
package app.ui;

public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
