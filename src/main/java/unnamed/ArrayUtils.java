/*
 * Static helpers over arrays and Vectors: linear lookups in parallel key and value arrays,
 * counting and membership tests, index checks, resizing and copying, a duplicate-free union, and
 * in-place bubble sorts. Every search is a plain scan from index 0 that returns the first match.
 * Class objects for the int, long and float array types are loaded through Class.forName on first
 * use and cached in static fields.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class ArrayUtils {

    /**
     * Filled lazily by loadClass with the runtime classes of int[], long[] and float[] for the
     * type checks in resizeArray and cloneFloatArray.
     */
    private static Class intArrayClass;
    private static Class longArrayClass;
    private static Class floatArrayClass;

    static {
        new Random();
    }

    /**
     * Widens each short into a new int array of the same length, keeping the sign, so -5 stays -5.
     */
    public static int[] toIntArray(final short[] shorts) {
        final int n = shorts.length;
        final int[] integers = new int[n];

        for (int i = 0; i < shorts.length; ++i) {
            integers[i] = shorts[i];
        }
        return integers;
    }

    public static int countTrue(final boolean[] array) {
        int count = 0;
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                ++count;
            }
        }
        return count;
    }

    public static int countZeros(final int[] source, final int n) {
        int count = 0;
        for (int i = 0; i < source.length; ++i) {
            if (source[i] == 0) {
                ++count;
            }
        }
        return count;
    }
/**
 * Ticks each element in order, taking the size once before the loop, so elements appended during a
 * tick wait for the next call; every element must be a Ticker or the cast fails.
 */
public static void updateAll(final Vector tickers) {
    final int size = tickers.size();
    int i = 0;
    while (i < size) {
        ((Ticker)tickers.elementAt(i)).tick();
        ++i;
    }
}


    /**
     * Matches by reference, not equals, and returns the value at the first matching key's index,
     * or null when no key matches.
     */
    public static Object lookupValue(final Object needle, final Object[] keys, final Object[] result) {
        for (int i = 0; i < keys.length; ++i) {
            if (needle == keys[i]) {
                return result[i];
            }
        }
        return null;
    }

    /**
     * Returns the value at the first matching key's index, or 0 when absent, which cannot be told
     * apart from a stored 0; lookupIntOrDefault lets the caller choose that fallback.
     */
    public static int lookupInt(final int needle, final int[] keys, final int[] values) {
        for (int j = 0; j < keys.length; j++) {
            if (needle == keys[j]) {
                return values[j];
            }
        }

        return 0;
    }

    public static int lookupIntOrDefault(final int needle, final int defaultValue, final int[] keys, final int[] result) {
        for (int i = 0; i < keys.length; ++i) {
            if (needle == keys[i]) {
                return result[i];
            }
        }
        return defaultValue;
    }

    /**
     * Object arrays are compared by reference, Vectors by equals with a null needle matching null
     * elements, and any other haystack gives 0. For a Vector holding "a", a separately built "a"
     * and null, the needle "a" counts 2.
     */
    public static int countOccurrences(final Object needle, final Object haystack) {
        int count = 0;

        if (haystack.getClass().isArray()) {
            final Object[] array = (Object[]) haystack;
            for (int i = 0; i < array.length; ++i) {
                if (array[i] == needle) {
                    ++count;
                }
            }
        }
        else if (haystack instanceof Vector) {
            final Vector vector = (Vector) haystack;
            for (int size = vector.size(), j = 0; j < size; ++j) {
                final Object o = vector.elementAt(j);
                if (needle == null) {
                    if (o == null) {
                        ++count;
                    }
                }
                else if (needle.equals(o)) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * A null vector counts as invalid instead of throwing.
     */
    public static boolean isValidVectorIndex(final Vector vector, final int index) {
        if (vector != null && index >= 0 && index < vector.size()) {
            return true;
        }
        return false;
    }

    /**
     * For a non-null array this is just 0 <= index < length; an empty array always gives false.
     */
    public static boolean isValidIntIndex(final int[] array, final int index) {
        if (array.length != 0 && index >= 0 && index < array.length) {
            return true;
        }
        return false;
    }

    public static boolean isValidArrayIndex(final Object[] array, final int index) {
        if (array.length != 0 && index >= 0 && index < array.length) {
            return true;
        }
        return false;
    }

    public static boolean containsTrue(final boolean value, final boolean[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                return true;
            }
        }
        return false;
    }

    public static int indexOfNull(final Object[] array, final Object o) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a new array of the requested length holding the overlapping prefix of the source,
     * with extra slots left 0 or null: {1, 2, 3} resized to 2 gives {1, 2}, resized to 5 gives {1,
     * 2, 3, 0, 0}. int and long arrays keep their type; anything else comes back as a plain
     * Object[].
     */
    public static Object resizeArray(final Object source, final int length) {
        final Class cls;
        if ((cls = source.getClass()) == ((ArrayUtils.intArrayClass == null) ? (ArrayUtils.intArrayClass = loadClass("[I")) : ArrayUtils.intArrayClass)) {
            final int[] dest = new int[length];
            final int[] ints = (int[]) source;
            for (int i = 0; i < ints.length && i < length; ++i) {
                dest[i] = ints[i];
            }
            return dest;
        }
        if (cls == ((ArrayUtils.longArrayClass == null) ? (ArrayUtils.longArrayClass = loadClass("[J")) : ArrayUtils.longArrayClass)) {
            final long[] dest2 = new long[length];
            final long[] longs = (long[]) source;
            for (int j = 0; j < longs.length && j < length; ++j) {
                dest2[j] = longs[j];
            }
            return dest2;
        }
        final Object[] dest3 = new Object[length];
        final Object[] objects = (Object[]) source;
        for (int k = 0; k < objects.length && k < length; ++k) {
            dest3[k] = objects[k];
        }
        return dest3;
    }

    /**
     * An empty array yields true.
     */
    public static boolean isAllNull(final Object[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps first-seen order, a's elements before b's, dropping any value equal to one already
     * kept: {x, y} and {y, z} give {x, y, z}. Duplicates inside a single array are dropped too.
     */
    public static Object[] unionArrays(final Object[] a, final Object[] b) {
        final Vector vector = new Vector();
        for (int i = 0; i < a.length; ++i) {
            if (!vector.contains(a[i])) {
                vector.addElement(a[i]);
            }
        }
        for (int j = 0; j < b.length; ++j) {
            if (!vector.contains(b[j])) {
                vector.addElement(b[j]);
            }
        }
        final Object[] array = new Object[vector.size()];
        vector.copyInto(array);
        vector.removeAllElements();
        return array;
    }

    public static boolean containsObject(final Object needle, final Object[] haystack) {
        for (int i = 0; i < haystack.length; ++i) {
            if (haystack[i].equals(needle)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsInt(final int needle, final int[] haystack) {
        for (int i = 0; i < haystack.length; ++i) {
            if (haystack[i] == needle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a float array element by element; a null argument or any other type yields null.
     */
    public static Object cloneFloatArray(final Object o) {
        if (o != null) {
            final Class cls;
            if ((cls = o.getClass()) == ((ArrayUtils.floatArrayClass == null) ? (ArrayUtils.floatArrayClass = loadClass("[F")) : ArrayUtils.floatArrayClass)) {
                final float[] dest = new float[((float[]) o).length];
                final float[] src = (float[]) o;
                for (int i = 0; i < src.length; ++i) {
                    dest[i] = src[i];
                }
                return dest;
            }
        }
        return null;
    }

    /**
     * Appends source's elements to the end of target in order; either being null makes this a
     * no-op.
     */
    public static void addAll(final Vector target, final Vector source) {
        if (target != null && source != null) {
            int i = 0;
            while (i < source.size()) {
                target.addElement(source.elementAt(i));
                ++i;
            }
        }
    }

    // SORT
    public static void sortVector(final Vector vector) {
        // Bubble sort in place, choosing the comparison from the first element's type: Ranker.rank
        // for Rankers, String.compareTo for Strings. Other element types leave the vector
        // untouched, as do sizes 0 and 1, and every element must share the first one's type or the
        // cast fails.
        final int n;
        if ((n = vector.size()) > 1) {
            final Object o = vector.elementAt(0);
            int sorted = 1;
            int j = 0;
            if (o instanceof Ranker) {
                while (true) {
                    final Object first = vector.elementAt(j);
                    final Object second = vector.elementAt(j + 1);
                    // A pair swaps only when the first ranks strictly above the second, so equal
                    // elements keep their order.
                    if (((Ranker) first).rank(second) > 0) {
                        vector.setElementAt(second, j);
                        vector.setElementAt(first, j + 1);
                        sorted = 0;
                    }
                    ++j;
                    if (j != n - 1) {
                        continue;
                    }
                    // After each full pass j returns to 0, and a pass without a swap ends the
                    // loop. For [3, 1, 2] the first pass swaps twice to reach [1, 2, 3], and the
                    // second pass finds nothing to swap and stops.
                    if (sorted != 0) {
                        break;
                    }
                    j = 0;
                    sorted = 1;
                }
            }
            else if (o instanceof String) {
                while (true) {
                    final String first = (String)vector.elementAt(j);
                    final String second = (String)vector.elementAt(j + 1);
                    if (first.compareTo(second) > 0) {
                        vector.setElementAt(second, j);
                        vector.setElementAt(first, j + 1);
                        sorted = 0;
                    }
                    ++j;
                    if (j != n - 1) {
                        continue;
                    }
                    if (sorted != 0) {
                        break;
                    }
                    j = 0;
                    sorted = 1;
                }
            }
        }
    }

    /**
     * Same bubble sort as sortVector, with every pair ordered by the given comparator and no type
     * check, so any element types the comparator accepts can be sorted.
     */
    public static void sortVectorWith(final Vector vector, final EntryComparator entryComparator) {
        final int n;
        if ((n = vector.size()) > 1) {
            vector.elementAt(0);
            boolean sorted = true;
            int i = 0;
            while (true) {
                final Object first = vector.elementAt(i);
                final Object second = vector.elementAt(i + 1);
                if (entryComparator.compare(first, second) > 0) {
                    vector.setElementAt(second, i);
                    vector.setElementAt(first, i + 1);
                    sorted = false;
                }
                ++i;
                if (i != n - 1) {
                    continue;
                }
                if (sorted) {
                    break;
                }
                i = 0;
                sorted = true;
            }
        }
    }

    /**
     * Null for a null or empty vector, otherwise the element at index 0.
     */
    public static Object firstOrNull(final Vector vector) {
        if (vector != null && vector.size() != 0) {
            return vector.firstElement();
        }
        return null;
    }

    /**
     * Null for a null or empty vector, otherwise the last element.
     */
    public static Object lastOrNull(final Vector vector) {
        if (vector != null && vector.size() != 0) {
            return vector.lastElement();
        }
        return null;
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError.
     */
    private static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
