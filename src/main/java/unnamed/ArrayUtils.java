package unnamed;

import java.util.Random;
import java.util.Vector;

public final class ArrayUtils {

    private static Class intArrayClass;
    private static Class longArrayClass;
    private static Class floatArrayClass;

    static {
        new Random();
    }

    /**
     * Sign is kept: -1 stays -1.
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
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                ++n;
            }
        }
        return n;
    }

    public static int countZeros(final int[] source, final int n) {
        int n2 = 0;
        for (int i = 0; i < source.length; ++i) {
            if (source[i] == 0) {
                ++n2;
            }
        }
        return n2;
    }
/**
 * The size is read once, so tickers added during the pass are not ticked. Tickers must not remove
 * elements during the pass.
 */
public static void updateAll(final Vector vector) {
    final int n = vector.size();
    int i = 0;
    while (i < n) {
        ((Ticker)vector.elementAt(i)).tick();
        ++i;
    }
}


    /**
     * keys and result are parallel arrays matched by identity, and the first match wins. A null
     * return cannot be told apart from a stored null.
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
     * Returns 0 when the key is absent, the same as a stored 0; lookupIntOrDefault can tell them
     * apart.
     */
    public static int lookupInt(final int i, final int[] keys, final int[] values) {
        for (int j = 0; j < keys.length; j++) {
            if (i == keys[j]) {
                return values[j];
            }
        }

        return 0;
    }

    public static int lookupIntOrDefault(final int needleindex, final int defaultValue, final int[] keys, final int[] result) {
        for (int i = 0; i < keys.length; ++i) {
            if (needleindex == keys[i]) {
                return result[i];
            }
        }
        return defaultValue;
    }

    /**
     * Object arrays match by identity, Vectors by equals with null matching null, and any other
     * type counts 0. A primitive array passes isArray but fails the Object[] cast.
     */
    public static int countOccurrences(final Object needle, final Object haystack) {
        int n = 0;

        if (haystack.getClass().isArray()) {
            final Object[] array = (Object[]) haystack;
            for (int i = 0; i < array.length; ++i) {
                if (array[i] == needle) {
                    ++n;
                }
            }
        }
        else if (haystack instanceof Vector) {
            final Vector vector = (Vector) haystack;
            for (int size = vector.size(), j = 0; j < size; ++j) {
                final Object o = vector.elementAt(j);
                if (needle == null) {
                    if (o == null) {
                        ++n;
                    }
                }
                else if (needle.equals(o)) {
                    ++n;
                }
            }
        }
        return n;
    }

    public static boolean isValidVectorIndex(final Vector vector, final int n) {
        if (vector != null && n >= 0 && n < vector.size()) {
            return true;
        }
        return false;
    }

    public static boolean isValidIntIndex(final int[] array, final int n) {
        if (array.length != 0 && n >= 0 && n < array.length) {
            return true;
        }
        return false;
    }

    public static boolean isValidArrayIndex(final Object[] array, final int n) {
        if (array.length != 0 && n >= 0 && n < array.length) {
            return true;
        }
        return false;
    }

    public static boolean containsTrue(final boolean b, final boolean[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first null slot, or -1 when the array is full.
     */
    public static int indexOfNull(final Object[] array, final Object o) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * int[] and long[] keep their type; anything else comes back as a plain Object[]. Shorter
     * input is padded, so {1,2,3} to length 5 gives {1,2,3,0,0} and to length 2 gives {1,2}.
     */
    public static Object resizeArray(final Object source, final int length) {
        final Class class2;
        if ((class2 = source.getClass()) == ((ArrayUtils.intArrayClass == null) ? (ArrayUtils.intArrayClass = loadClass("[I")) : ArrayUtils.intArrayClass)) {
            final int[] dest = new int[length];
            final int[] ints = (int[]) source;
            for (int i = 0; i < ints.length && i < length; ++i) {
                dest[i] = ints[i];
            }
            return dest;
        }
        if (class2 == ((ArrayUtils.longArrayClass == null) ? (ArrayUtils.longArrayClass = loadClass("[J")) : ArrayUtils.longArrayClass)) {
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

    public static boolean isAllNull(final Object[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps first-seen order: a's distinct elements, then b's new ones. Duplicates by equals are
     * dropped, including those within a.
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

    /**
     * Calls equals on each element, so a null element throws NullPointerException.
     */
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
     * Returns null for null or any argument that is not a float[].
     */
    public static Object cloneFloatArray(final Object o) {
        if (o != null) {
            final Class class1;
            if ((class1 = o.getClass()) == ((ArrayUtils.floatArrayClass == null) ? (ArrayUtils.floatArrayClass = loadClass("[F")) : ArrayUtils.floatArrayClass)) {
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

    public static void addAll(final Vector vector, final Vector vector2) {
        if (vector != null && vector2 != null) {
            int i = 0;
            while (i < vector2.size()) {
                vector.addElement(vector2.elementAt(i));
                ++i;
            }
        }
    }

    // SORT
    public static void sortVector(final Vector vector) {
        final int n;
        if ((n = vector.size()) > 1) {
            final Object o = vector.elementAt(0);
            int i = 1;
            int j = 0;
            if (o instanceof Ranker) {
                while (true) {
                    final Object obj = vector.elementAt(j);
                    final Object obj2 = vector.elementAt(j + 1);
                    final int rank;
                    if ((rank = ((Ranker) obj).rank(obj2)) > 0) {
                        vector.setElementAt(obj2, j);
                        vector.setElementAt(obj, j + 1);
                        i = 0;
                    }
                    ++j;
                    if (j != n - 1) {
                        continue;
                    }
                    if (i != 0) {
                        break;
                    }
                    j = 0;
                    i = 1;
                }
            }
            else if (o instanceof String) {
                while (true) {
                    final String s = (String)vector.elementAt(j);
                    final String s2 = (String)vector.elementAt(j + 1);
                    if (s.compareTo(s2) > 0) {
                        vector.setElementAt(s2, j);
                        vector.setElementAt(s, j + 1);
                        i = 0;
                    }
                    ++j;
                    if (j != n - 1) {
                        continue;
                    }
                    if (i != 0) {
                        break;
                    }
                    j = 0;
                    i = 1;
                }
            }
        }
    }

    /**
     * Same pass scheme driven by the comparator; only results above 0 swap, so equal elements keep
     * their order.
     */
    public static void sortVectorWith(final Vector vector, final EntryComparator entryComparator) {
        final int n;
        if ((n = vector.size()) > 1) {
            vector.elementAt(0);
            boolean b = true;
            int i = 0;
            while (true) {
                final Object first = vector.elementAt(i);
                final Object second = vector.elementAt(i + 1);
                if (entryComparator.compare(first, second) > 0) {
                    vector.setElementAt(second, i);
                    vector.setElementAt(first, i + 1);
                    b = false;
                }
                ++i;
                if (i != n - 1) {
                    continue;
                }
                if (b) {
                    break;
                }
                i = 0;
                b = true;
            }
        }
    }

    public static Object firstOrNull(final Vector vector) {
        if (vector != null && vector.size() != 0) {
            return vector.firstElement();
        }
        return null;
    }

    public static Object lastOrNull(final Vector vector) {
        if (vector != null && vector.size() != 0) {
            return vector.lastElement();
        }
        return null;
    }

    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
