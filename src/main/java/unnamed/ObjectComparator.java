package unnamed;

/**
 * The same ordering contract as EntryComparator, under the name some comparators use.
 */
public interface ObjectComparator extends EntryComparator {
}
