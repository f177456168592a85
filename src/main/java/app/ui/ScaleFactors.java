/*
 * Shared static X and Y scale and offset values, each starting at zero.
 */
package app.ui;

public class ScaleFactors {
    public static float scaleY = 0.0f;
    public static float scaleX = 0.0f;
    public static float offsetY = 0.0f;
    public static float offsetX = 0.0f;
}
