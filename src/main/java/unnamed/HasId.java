/*
 * Single-method contract for objects that expose an integer id.
 */
package unnamed;

public interface HasId {

    int getId();

}
