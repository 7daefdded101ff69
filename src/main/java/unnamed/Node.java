/*
 * Abstract base keeping an event name, an operation code, an optional value index, a filter and an
 * amount source; subclasses must supply createItems, while isEnabled, costFor and onActivate
 * default to true, 0 and doing nothing.
 */
package unnamed;

public abstract class Node {
	int operation;
	String eventName;
	int valueIndex;
	protected Filter owner;
	protected Filter filter;
	protected HasId amountSource;

	abstract IntValue[] createItems();

	public void onActivate() {}

	/**
	 * This constructor leaves valueIndex at -1.
	 */
	public Node( String eventName, int operation, Filter filter, HasId amountSource ) {
		this( eventName, operation, -1, filter, amountSource );
	}

	public Node( String eventName, int operation, int valueIndex, Filter filter, HasId amountSource ) {
		this.eventName = eventName;
		this.operation = operation;
		this.valueIndex = valueIndex;
		this.filter = filter;
		this.amountSource = amountSource;
	}

	protected boolean isEnabled( Property item ) {
		return true;
	}

	protected int costFor( Property item ) {
		return 0;
	}
}
