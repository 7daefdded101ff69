/*
 * Single-method ordering callback, so one sort routine can order vectors of any element type.
 */
package unnamed;

/**
 * Orders two entries for ArrayUtils.sortVectorWith: negative when the first goes first.
 */
public interface EntryComparator {
    int compare(Object o1, Object o2);
}
