/*
 * Holds one shared static array of four long duration values.
 */
package app.attrs;

public abstract class AnimationDurations {

    public static final long[] durations = { 0, 400, 200, 400 };
}
