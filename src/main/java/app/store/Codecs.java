/*
 * Holds three shared BitmapHelper instances built with the arguments 0, 1 and 2.
 */
package app.store;

public abstract class Codecs {
    public static final BitmapHelper FIRST_CODEC = new BitmapHelper(0);
    public static final BitmapHelper SECOND_CODEC = new BitmapHelper(1);
    public static final BitmapHelper THIRD_CODEC = new BitmapHelper(2);
}
