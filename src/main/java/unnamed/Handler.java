/*
 * Single-method callback that receives the source object of an event.
 */
package unnamed;

public interface Handler {
  void handle(Object source);
}
