import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

/**
 * Builds a /locale-XX.bin as LocalizedStrings reads it (short n, then n writeUTF strings) from a
 * "id<TAB>text" list. Run by Maven at generate-resources: java LocaleBuilder.java in.txt out.bin
 */
public class LocaleBuilder {
    public static void main(String[] args) throws Exception {
        TreeMap texts = new TreeMap();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            int tab = line.indexOf('\t');
            if (line.startsWith("#") || tab < 0) {
                continue;
            }
            texts.put(Integer.valueOf(line.substring(0, tab)), line.substring(tab + 1).replace("\\n", "\n"));
        }
        in.close();
        int count = ((Integer) texts.lastKey()).intValue() + 1;
        new File(args[1]).getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            String text = (String) texts.get(Integer.valueOf(i));
            out.writeUTF(text == null ? "" : text);
        }
        out.close();
    }
}
