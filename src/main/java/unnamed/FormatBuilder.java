/*
 * Builds strings from a format containing %d, %s and %f placeholders through one shared instance.
 * begin sets the format, append extends it and addArg queues argument strings. toString then
 * expands the placeholders and clears both the format and the arguments. Arguments are already
 * strings: %d and %s insert them unchanged, and %f only pads or cuts the fraction. Chains on the
 * shared instance must not interleave, because each one writes into the same buffer and list.
 */
package unnamed;

import java.util.Vector;

public final class FormatBuilder {
    /**
     * Private so that the static instance is the only object; callers reach it through
     * getInstance.
     */
    private FormatBuilder() {
        this.args = new Vector();
        this.buffer = new StringBuffer();
    }

    public static FormatBuilder getInstance() {
        return FormatBuilder.instance;
    }

    /**
     * Discards any unfinished format and arguments first, so a chain left without toString does
     * not leak into the next one.
     */
    public final FormatBuilder begin(final String format) {
        this.buffer.setLength(0);
        this.args.removeAllElements();
        this.buffer.append(format);
        return FormatBuilder.instance;
    }

    public final FormatBuilder append(final String text) {
        this.buffer.append(text);
        return this;
    }

    /**
     * Arguments are kept in call order, so a placeholder without an n$ index takes the argument at
     * its own position among the placeholders.
     */
    public final FormatBuilder addArg(final String arg) {
        this.args.addElement(arg);
        return this;
    }

    // Expands %d, %s and %f placeholders (optional n$ index, .n precision) with the collected arguments.
    @Override
    public final String toString() {
        final String format = this.buffer.toString();
        final StringBuffer sb = new StringBuffer();
        final Vector texts = new Vector();
        final Vector specs = new Vector();
        int textStart = 0;
        int i = format.indexOf('%');
        final int length = format.length();
        while (i >= 0) {
            sb.delete(0, sb.length());
            boolean found = false;
            int j = i;
            while (j < length) {
                final char c = format.charAt(j);
                sb.append(c);
                // When a spec grows past six characters without a conversion it is abandoned, and
                // its '%' stays as literal text.
                if (sb.length() > 6) {
                    break;
                }
                if (c == 'd' || c == 's' || c == 'f') {
                    found = true;
                    break;
                }
                ++j;
            }
            if (found) {
                texts.addElement(format.substring(textStart, i));
                specs.addElement(sb.toString());
                textStart = i + sb.length();
            }
            // A '%' that has no conversion stays in the text; the next search starts after it.
            i = format.indexOf('%', found ? textStart : i + 1);
        }
        // texts always ends up holding one more entry than specs; this last entry is the tail
        // after the final spec and may be empty.
        texts.addElement(format.substring(textStart));
        sb.delete(0, sb.length());
        for (int k = 0; k < specs.size(); ++k) {
            sb.append(texts.elementAt(k));
            final String spec;
            final char conversion = (spec = (String) specs.elementAt(k)).charAt(spec.length() - 1);
            final int dollar;
            // Reads only the single digit before '$', counted from one: for "Lap %1$d of %2$d"
            // with args 3 and 5 the indexes are 0 and 1, giving "Lap 3 of 5".
            int argIndex = ((dollar = spec.indexOf('$')) < 0) ? k : (spec.charAt(dollar - 1) - '0' - 1);
            final int dot;
            // Reads only one digit after '.'; -1 means no precision, so %f prints the argument
            // unchanged.
            final int precision = ((dot = spec.indexOf('.')) < 0) ? -1 : (spec.charAt(dot + 1) - '0');
            switch (conversion) {
                case 'd': {
                    sb.append((String) this.args.elementAt(argIndex));
                    break;
                }
                case 's': {
                    sb.append((String) this.args.elementAt(argIndex));
                    break;
                }
                case 'f': {
                    int fractionDigits;
                    String number;
                    // Pads with zeros until the fraction has precision digits, then cuts it to
                    // exactly precision. Precision 0 drops the point. Example: 2.5 with "%.2f"
                    // gives "2.50".
                    for (number = (String) this.args.elementAt(argIndex); precision >= 0 && (fractionDigits = number.length() - number.indexOf('.') - 1) < precision; ++fractionDigits) {
                        number = new StringBuffer().append(number).append('0').toString();
                    }
                    if (precision >= 0) {
                        // Cutting does not round: "3.14159" with %.1f ends at index 3 and gives
                        // "3.1", and "7.9" with %.0f gives "7".
                        number = number.substring(0, number.indexOf('.') + precision + ((precision > 0) ? 1 : 0));
                    }
                    sb.append(number);
                    break;
                }
            }
        }
        sb.append(texts.lastElement());
        // Clears the state for the next begin; a second toString without a new begin returns an
        // empty string.
        this.buffer.setLength(0);
        this.args.removeAllElements();
        return sb.toString();
    }

    private Vector args;
    private StringBuffer buffer;
    private static FormatBuilder instance = new FormatBuilder();
}
