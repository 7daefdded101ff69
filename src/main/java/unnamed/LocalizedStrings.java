/*
 * Loads a table of strings for the device locale from a binary resource in the JAR and serves them
 * by numeric id. The constructor takes the first two letters of the "microedition.locale"
 * property, upper-cased, and falls back to the first entry of LOCALES when that code is not
 * supported. The resource holds a short count followed by that many strings in the modified UTF-8
 * form read by DataInputStream.readUTF. An id past the end of the table yields a marker string
 * built from the id instead of a table entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Localization: strings loaded from JAR
 */
public final class LocalizedStrings {

    /**
     * Supported two-letter codes. Their order fixes the index getLocaleIndex returns, and index 0
     * is the fallback for both lookups.
     */
    private static final String[] LOCALES = {"EN", "DE", "ES", "FR", "IT", "BR", "RU"};

    private String[] strings; // real strings used in game

    public LocalizedStrings() {
        loadStrings(getLanguageCode());
    }

    public static String getLanguageCode() {
        String lang = System.getProperty("microedition.locale");
        // For example, "de-DE" gives "DE". With no property set the result is an empty code, which
        // matches no entry of LOCALES.
        return lang != null ? lang.substring(0, 2).toUpperCase() : "";
    }

    public static int getLocaleIndex() {
        String language = getLanguageCode();
        for (int i = 0; i < LOCALES.length; i++) {
            if (language.equals(LOCALES[i]))
                return i;
        }
        // Unknown codes map to 0, the same fallback loadStrings uses.
        return 0;
    }

    /* Loads the string table for the given locale, falling back to the first one. */

    private void loadStrings(final String language) {
        // determine locale file
        String locale = language;
        if (!ArrayUtils.containsObject(locale, LOCALES)) {
            locale = LOCALES[0];
        }

        // open locale file
        DataInputStream in;
        StringBuffer path = new StringBuffer();
        // For example, locale "DE" gives the path "/locale-DE.bin", resolved from the JAR root.
        path.append("/locale-").append(locale).append(".bin");
        try {
            InputStream input = "".getClass().getResourceAsStream(path.toString());
            if (input != null) {
                in = new DataInputStream(input);

                // load strings data
                short count = in.readShort();
                strings = new String[count];
                for (int i = 0; i < count; i++) {
                    // The entries are stored in id order, so the position in the file is the id
                    // passed to getString.
                    strings[i] = in.readUTF();
                }
                in.close();

                input.close();
            }
        } catch (IOException e) {
            // ignore
        }
        // Asks the VM to reclaim the stream buffers right after loading.
        System.gc();
    }

    public String getString(final short id) {
        // For example, id 500 in a table of 400 entries returns "XXX_500_XXX", so unmapped ids are
        // visible on screen.
        if (id >= strings.length) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("XXX_").append(id).append("_XXX");
            return buffer.toString();
        } else {
            return strings[id];
        }
    }
}
