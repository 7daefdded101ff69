/*
 * Single-method predicate that answers true or false for one Property.
 */
package unnamed;

public interface Filter {
  boolean accept(Property property);
}
