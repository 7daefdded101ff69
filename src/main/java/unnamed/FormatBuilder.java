package unnamed;

import java.util.Vector;

/**
 * There is a single shared builder. begin() resets it and toString() clears it, so each format
 * must finish before the next starts, and it is not for concurrent use.
 */
public final class FormatBuilder {
    private FormatBuilder() {
        this.args = new Vector<>();
        this.buffer = new StringBuffer();
    }

    public static FormatBuilder getInstance() {
        return FormatBuilder.instance;
    }

    public final FormatBuilder begin(final String s) {
        this.buffer.setLength(0);
        this.args.removeAllElements();
        this.buffer.append(s);
        // Returns the shared instance, which is this same object.
        return FormatBuilder.instance;
    }

    public final FormatBuilder append(final String s) {
        this.buffer.append(s);
        return this;
    }

    public final FormatBuilder addArg(final String s) {
        this.args.addElement(s);
        return this;
    }

    // Expands %d, %s and %f placeholders (optional n$ index, .n precision) with the collected arguments.
    @Override
    public final String toString() {
        final String string = this.buffer.toString();
        final StringBuffer sb = new StringBuffer();
        final Vector<String> vector = new Vector<>();
        final Vector<String> vector2 = new Vector<>();
        int n = 0;
        int i = string.indexOf('%');
        final int length = string.length();
        while (i >= 0) {
            sb.delete(0, sb.length());
            boolean b = false;
            int j = i;
            // Looks at most 6 characters from '%' for a conversion letter, and longer specs stay
            // as plain text. Example: "%1$.2f" is exactly 6 and is accepted.
            while (j < length) {
                final char char1 = string.charAt(j);
                sb.append(char1);
                if (sb.length() > 6) {
                    break;
                }
                if (char1 == 'd' || char1 == 's' || char1 == 'f') {
                    b = true;
                    break;
                }
                ++j;
            }
            if (b) {
                vector.addElement(string.substring(n, i));
                vector2.addElement(sb.toString());
                n = i + sb.length();
            }
            // A '%' that has no conversion stays in the text; the next search starts after it.
            i = string.indexOf('%', b ? n : i + 1);
        }
        vector.addElement(string.substring(n));
        sb.delete(0, sb.length());
        for (int k = 0; k < vector2.size(); ++k) {
            sb.append(vector.elementAt(k));
            final String s;
            final char char2 = (s = vector2.elementAt(k)).charAt(s.length() - 1);
            final int index;
            // An n$ index is one digit and 1-based, so "%2$s" uses the second argument. Without
            // one, arguments are taken in order.
            int n2 = ((index = s.indexOf('$')) < 0) ? k : (s.charAt(index - 1) - '0' - 1);
            final int index2;
            // Precision is the single digit after '.', and -1 means none was given.
            final int n3 = ((index2 = s.indexOf('.')) < 0) ? -1 : (s.charAt(index2 + 1) - '0');
            switch (char2) {
                case 'd': {
                    sb.append((String) this.args.elementAt(n2));
                    break;
                }
                case 's': {
                    sb.append((String) this.args.elementAt(n2));
                    break;
                }
                case 'f': {
                    int n4;
                    String string2;
                    // Pads with zeros until the fraction has n3 digits, then cuts it to exactly
                    // n3. Precision 0 drops the point. Example: 2.5 with "%.2f" gives "2.50".
                    for (string2 = (String) this.args.elementAt(n2); n3 >= 0 && (n4 = string2.length() - string2.indexOf('.') - 1) < n3; ++n4) {
                        string2 = new StringBuffer().append(string2).append('0').toString();
                    }
                    if (n3 >= 0) {
                        string2 = string2.substring(0, string2.indexOf('.') + n3 + ((n3 > 0) ? 1 : 0));
                    }
                    sb.append(string2);
                    break;
                }
            }
        }
        // The text after the last placeholder is always appended, so a format without placeholders
        // comes back unchanged.
        sb.append(vector.lastElement());
        this.buffer.setLength(0);
        this.args.removeAllElements();
        return sb.toString();
    }

    private Vector args;
    private StringBuffer buffer;
    private static FormatBuilder instance = new FormatBuilder();
}
