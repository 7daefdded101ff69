/*
 * Static helpers for splitting and replacing strings, reading a bundled resource into bytes, and
 * keeping one byte array per RecordStore name. writeRecord stores the data as record 1, and
 * readRecord reads that record back, returning null when the store is empty or on any error.
 * recordExists only probes whether a store can be opened without creating it. The record methods
 * close the store in finally and swallow exceptions.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SystemUtils {
  /**
   * Shared Random instance for callers across the program.
   */
  public static Random random = new Random();

  /**
   * Keeps empty parts: split("a,,b", ",") gives [a, "", b] and split("a,", ",") gives [a, ""]. A
   * text without the separator yields a single element holding the whole text.
   */
  public static String[] split(String text, String separator) {
    Vector parts = new Vector();
    int start = 0;
    int found = text.indexOf(separator);
    int separatorLength = separator.length();

    for(; found >= 0; found = text.indexOf(separator, start)) {
      parts.addElement(text.substring(start, found));
      start = found + separatorLength;
    }

    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /**
   * Returns null if any argument is null. For example, replace("aXbX", "X", "--") gives "a--b--".
   */
  public static String replace(String text, String target, String replacement) {
    String result = null;
    if(text != null && target != null && replacement != null) {
      StringBuffer buffer = new StringBuffer();
      int start = 0;

      int found;
      // found starts at 0 only so the loop body runs once; a search with no further match appends
      // the tail and ends the loop.
      for(found = 0; found >= 0; ) {
        if((found = text.indexOf(target, start)) >= 0) {
          buffer.append(text.substring(start, found));
          buffer.append(replacement);
          start = found + target.length();
        } else {
          buffer.append(text.substring(start));
        }
      }

      result = buffer.toString();
    }

    return result;
  }

  public static byte[] readResource(String path) {
    byte[] data = null;

    try {
      // The leading '/' makes the path resolve from the resource root rather than relative to
      // String's package.
      if(path.charAt(0) != '/') {
        path = "/" + path;
      }

      InputStream stream;
      // The buffer is sized by available() and filled with one read. Any failure prints the stack
      // trace and leaves data null.
      data = new byte[(stream = "".getClass().getResourceAsStream(path)).available()];
      stream.read(data);
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return data;
  }

  public static void writeRecord(String storeName, byte[] data) {
    RecordStore store = null;

    try {
      // record 1 holds the data, as read by readRecord
      if((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
        return;
      }

      // A new store gets record id 1 for its first record, which is the id readRecord asks for.
      store.addRecord(data, 0, data.length);
    } catch (Exception e) {
      // Errors are dropped silently; the finally block still closes the store.
      return;
    } finally {
      try {
        if(store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        ;
      }

    }

  }

  public static byte[] readRecord(String storeName) {
    RecordStore store = null;
    byte[] data = null;

    try {
      // Opening with create set to true means a missing store is created empty, and null is
      // returned.
      if((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
        data = store.getRecord(1);
      }
    } catch (Exception e) {
      ;
    } finally {
      try {
        if(store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        ;
      }

    }

    return data;
  }

  public static boolean recordExists(String storeName) {
    RecordStore store = null;

    try {
      // With create set to false, opening throws when the store does not exist, which maps to
      // false.
      store = RecordStore.openRecordStore(storeName, false);
    } catch (Exception e) {
      return false;
    } finally {
      try {
        if(store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        ;
      }

    }

    return true;
  }
}
