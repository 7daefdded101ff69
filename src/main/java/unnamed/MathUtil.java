/*
 * Static helpers with no state of their own beyond the shared SystemUtils.random generator.
 */
package unnamed;

import java.util.Vector;

/**
 * Number helpers shared by the game. Random values come from SystemUtils.random; upper bounds of
 * the random helpers are exclusive, so randomInt(0, size) is a valid index.
 */
public final class MathUtil {

    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        // >>> 1 clears the sign bit, so the remainder is never negative. E.g. min 2 and max 5 give
        // 2, 3 or 4, and an empty or reversed range returns min.
        return min + (SystemUtils.random.nextInt() >>> 1) % (max - min);
    }

    public static float randomFloat(float min, float max) {
        return min + SystemUtils.random.nextFloat() * (max - min);
    }

    public static Object randomElement(Vector items) {
        return items.elementAt(randomInt(0, items.size()));
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Both bounds are inclusive here, unlike in the random helpers.
     */
    public static boolean inRange(long value, long min, long max) {
        return value >= min && value <= max;
    }
}
