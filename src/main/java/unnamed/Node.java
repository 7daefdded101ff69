package unnamed;

public abstract class Node {
	int id;
	String label;
	int sortOrder;
	protected Filter owner;
	protected Filter icon;
	protected HasId settings;

	abstract IntValue[] createItems();

	public void onActivate() {}

	/**
	 * This constructor leaves sortOrder at -1.
	 */
	public Node( String label, int id, Filter icon, HasId settings ) {
		this( label, id, -1, icon, settings );
	}

	public Node( String label, int id, int sortOrder, Filter icon, HasId settings ) {
		this.label = label;
		this.id = id;
		this.sortOrder = sortOrder;
		this.icon = icon;
		this.settings = settings;
	}

	/**
	 * By default every item is enabled, and costFor prices it at zero. Subclasses override these.
	 */
	protected boolean isEnabled( Property item ) {
		return true;
	}

	protected int costFor( Property item ) {
		return 0;
	}
}
