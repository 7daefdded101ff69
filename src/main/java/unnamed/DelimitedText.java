/*
 * Holds one string whose parts are marked with '~'. "~~" separates segments, a single '~'
 * separates fields inside a segment, and a "~~~" or "~~~~" marker comes before trailing numbers.
 * setText must be called before getSegment, which reads text without a null check.
 */
package unnamed;

public final class DelimitedText {
	
	private String text;
	private int segmentCount;

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
		segmentCount = 0;
		if (!IntConstants.isBlank(this.text)) {
			String firstPart = SystemUtils.split(this.text, "~~~")[0];
			segmentCount = SystemUtils.split(firstPart, "~~").length;
		}
	}

	/**
	 * For "a~b~~c~d", getSegment(1, 0) stops after the first "~~" and returns "c". getSegment(1,
	 * 1) then passes one single '~' and returns "d". A "~~" met while counting fields gives null.
	 */
	public final String getSegment(int skip, int length) {
		// skip past 'skip' "~~" separators, then past 'length' single '~' separators
		int offset;
		if (skip != 0) {
			offset = -1;
			int end = text.length() - 2;
			for (int i = 0; i < end; i++) {
				if (text.charAt(i) == '~' && text.charAt(++i) == '~' && text.charAt(++i) != '~' && --skip == 0) {
					offset = i;
					break;
				}
			}
		} else {
			offset = 0;
		}

		// With no such segment offset stays -1, and null is returned.
		if (length != 0 && offset >= 0) {
			int start = offset;
			offset = -1;
			// A '~' one before the last character still starts a one-character field.
			int end = text.length() - 1;
			for (int i = start; i < end; i++) {
				if (text.charAt(i) == '~') {
					if (text.charAt(++i) == '~') {
						break;
					}
					if (--length == 0) {
						offset = i;
						break;
					}
				}
			}
		}
		
		if (offset < 0) {
			return null;
		}

		int fieldLength = 0, textLength = text.length();
		for (int i = offset; i < textLength; i++) {
			if (text.charAt(i) != '~') {
				fieldLength++;
			} else {
				break;
			}
		}

		return text.substring(offset, offset + fieldLength);
	}

	public final int getSegmentCount() {
		return segmentCount;
	}

	/**
	 * For "x~~~3~7" the trailing int is 7 and the leading int is 3. "~~~~" is tested first because
	 * "~~~" also matches inside it. Null text gives 0, a missing marker gives -1, and a
	 * non-numeric part throws NumberFormatException.
	 */
	public final int getTrailingInt() {
		if (text == null) {
			return 0;
		}
		
		int i;
		if ((i = text.indexOf("~~~~")) >= 0) {
			return Integer.parseInt(text.substring(i + 4));
		}
		
		if ((i = text.indexOf("~~~")) < 0) {
			return -1;
		}
		
		String rest = text.substring(i + 3);
		int j;
		if ((j = rest.indexOf('~')) > 0) {
			return Integer.parseInt(rest.substring(j + 1));
		} else {
			return -1;
		}
	}

	/**
	 * Parses the number between "~~~" and the next '~'. For "x~~~~9" that '~' is at index 0 of the
	 * rest, so the result is -1.
	 */
	public final int getLeadingInt() {
		if (text == null) {
			return 0;
		}
		
		int i;
		if ((i = text.indexOf("~~~")) < 0) {
			return -1;
		} else {
			String rest = text.substring(i + 3);
			int j;
			
			if ((j = rest.indexOf('~')) > 0) {
				return Integer.parseInt(rest.substring(0, j));
			}
			
			return -1;
		}
	}
}
