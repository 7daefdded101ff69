/*
 * Single-method callback that receives a source object and an argument.
 */
package unnamed;

public interface Listener
{
    void dispatch(Object source, Object argument);
}
