package unnamed;

/**
 * Base for named conditions. All constructors end in one that stores the parameter definitions
 * returned by createItems.
 */
public class ConditionBase extends Node {
  public ConditionBase(String name, IntValue[] params) {
    // Kind defaults to 1, index to -1, and filter and owner to null.
    this(name, 1, params);
  }

  public ConditionBase(String name, int kind, Filter filter, HasId owner, IntValue[] params) {
    this(name, kind, -1, filter, owner, params);
  }

  public ConditionBase(String name, int kind, IntValue[] params) {
    this(name, kind, -1, params);
  }

  public ConditionBase(String name, int kind, int index, IntValue[] params) {
    this(name, kind, index, null, null, params);
  }

  private ConditionBase(String name, int kind, int index, Filter filter, HasId owner, IntValue[] params) {
    super(name, kind, index, filter, owner);
    requirements = params;
  }

  private IntValue[] requirements;

  /**
   * Returns the stored array itself, so changes to it reach this condition.
   */
  final IntValue[] createItems() {
    return requirements;
  }
}
