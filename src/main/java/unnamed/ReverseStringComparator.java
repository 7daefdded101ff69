/*
 * Orders objects by their toString text, in descending lexicographic order.
 */
package unnamed;

final class ReverseStringComparator 
    implements ObjectComparator {
    public final int compare(Object o1, Object o2) {
        String first  = o1.toString(), 
               second = o2.toString();
               
        // Comparing second to first reverses the order, so "b" sorts before "a".
        return (second.compareTo(first));
    }
}
