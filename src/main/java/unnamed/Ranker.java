/*
 * Single-method contract that maps any object to an int rank.
 */
package unnamed;

public interface Ranker {
  int rank(Object item);
}
