/*
 * A Node that also keeps the IntValue array given at construction and hands it back from
 * createItems; every public constructor chains to the private one, filling the arguments it lacks
 * with defaults.
 */
package unnamed;

public class ConditionBase extends Node {
  public ConditionBase(String name, IntValue[] params) {
    // Operation defaults to 1, index to -1, and filter and amount source to null.
    this(name, 1, params);
  }

  public ConditionBase(String name, int operation, Filter filter, HasId amountSource, IntValue[] params) {
    this(name, operation, -1, filter, amountSource, params);
  }

  public ConditionBase(String name, int operation, IntValue[] params) {
    this(name, operation, -1, params);
  }

  public ConditionBase(String name, int operation, int index, IntValue[] params) {
    this(name, operation, index, null, null, params);
  }

  private ConditionBase(String name, int operation, int index, Filter filter, HasId amountSource, IntValue[] params) {
    super(name, operation, index, filter, amountSource);
    values = params;
  }

  private IntValue[] values;

  /**
   * Returns the very array passed in, so changes made through it show in this condition too.
   */
  final IntValue[] createItems() {
    return values;
  }
}
