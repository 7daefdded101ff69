/*
 * Declares one int property that callers can set and read back.
 */
package unnamed;

public interface IntValue {

    void setValue(int value);

    int getValue();

}
