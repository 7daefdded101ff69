/*
 * Parsed event holding a type code and text; entry access relies on subclasses overriding
 * getEntries, because the base version throws.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
	int cursor = -1;
	private int type;
	private String text;

	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public final int getType() {
		return type;
	}

	/**
	 * 
	 * @param entryName
	 *            entry to find
	 * @return the entry with this name and an empty value, or null
	 */
	public final NamedValue findEntry(final String entryName) {
		// An entry is returned only if its name equals entryName and its value equals the empty
		// string; the first such entry in list order wins.
		final String entryValue = "";

		Vector parts = getEntries();
		int count = getCount();

		for (int i = 0; i < count; i++) {
			NamedValue currentEntry = (NamedValue) parts.elementAt(i);
			if (currentEntry.getName().equals(entryName)) {
				if ((entryValue.equals(currentEntry.getValue()))) {
					return currentEntry;
				}
			}
		}
		return null;
	}

	public final int getCount() {
		Vector parts = getEntries();
		// A null entry list counts as zero entries, so findEntry then returns null.
		if (parts == null) {
			return 0;
		}
		return parts.size();
	}

	public Vector getEntries() {
		throw new RuntimeException("Method not supported for the given event type!");
	}

	public String getLabel() {
		return null;
	}

	public final String getText() {
		return text;
	}

	public String toString() {
		return "ParseEvent type=" + type + " text='" + text + "'";
	}
}
