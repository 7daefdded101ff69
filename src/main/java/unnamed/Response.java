/*
 * Handles both directions of a race record. For upload, write(Driver) and then write(Snapshot)
 * append to an in-memory DataOutputStream and toBytes returns the bytes; for download, fromServer
 * reads the same order back, driver first and then the event log, and attaches the three texts.
 * The order of the write calls has to match the read order in fromServer. After release the
 * buffers are null, so write and toBytes can no longer be used.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A race record: the driver (EventStore layout) followed by its event log. lq writes one from a
 * finished race and uploads toBytes(); a downloaded one (fromServer) carries the opponent's driver,
 * replay, name, country and uid.
 */
public final class Response {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(buffer);
    private Driver driver;
    private Snapshot snapshot;
    private String title;
    private String subtitle;
    private String key;

    public final void write(Driver driver) {
        try {
            EventStore.write(driver, out);
        } catch (IOException e) {
            // Rethrown unchecked with only the exception's text, so the cause's stack trace is not
            // kept.
            throw new RuntimeException(e.toString());
        }
    }

    public final void write(Snapshot snapshot) {
        try {
            snapshot.write(out);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final byte[] toBytes() {
        // Returns everything written so far; called before both writes it yields a partial record.
        return buffer.toByteArray();
    }

    /**
     * Null when the blob cannot be read.
     */
    public static Response fromServer(byte[] race, String name, String country, String uid) {
        Response response = new Response();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(race));
            // Reading mirrors the writer: the driver's fields first, then the log, from the same
            // stream.
            response.driver = new EventStore().read(in);
            response.snapshot = Snapshot.read(in);
        } catch (Exception e) {
            return null;
        }
        response.title = name;
        response.subtitle = country;
        response.key = uid;
        return response;
    }

    public final Driver getDriver() {
        return driver;
    }

    public final Snapshot getSnapshot() {
        return snapshot;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getKey() {
        return key;
    }

    /**
     * Drops the buffers and the replay once the result is shown; the driver stays drawable.
     */
    public final void release() {
        // From here on write and toBytes would hit null, and getSnapshot returns null.
        buffer = null;
        out = null;
        snapshot = null;
    }

    public final String toString() {
        return title + " " + key;
    }
}
