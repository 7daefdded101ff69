/*
 * Pairs a name with a value; getValue indexes into an Object array value and otherwise ignores the
 * index.
 */
package unnamed;

public final class Property {
	private String name;
	private Object value;

	public Property(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public final boolean hasName(String otherName) {
		return name.equals(otherName);
	}

	public final Object getValue(int index) {
		if (value.getClass().isArray()) {
			return ((Object[]) value)[index];
		}
		return value;
	}
}
