/*
 * Decodes a stream of chunks, each with a two-byte length prefix. A chunk's bytes are undone by a
 * chained XOR seeded with the key's first byte, then reversed, then undone again. The decoded
 * chunk must end with the key bytes, which are checked and dropped. readChunk fills decoded with
 * one payload, and both read methods and skip serve bytes from it, loading the next chunk once
 * position runs past the end. A chunk that fails the check throws IOException, and a stream that
 * ends before a length prefix reads as -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class XorCryptInputStream extends InputStream {

    private InputStream stream;
    private String key;
    private int keyLength;
    private int bufferSize;
    private byte[] decoded;
    private byte[] buffer;
    private int chunkLength;
    private int position;

    public XorCryptInputStream(InputStream stream, String key) {
        this.stream = stream;
        this.key = key;
        keyLength = key.getBytes().length;
        bufferSize = keyLength * 10;
        this.buffer = new byte[this.bufferSize + this.keyLength];
    }

    private boolean readChunk() throws IOException {
        int c1 = stream.read();
        int c2 = stream.read();
        // Big-endian length: bytes 0x01 and 0x2C give 300; if either byte is missing the length is
        // -1 and the stream counts as ended.
        chunkLength = c1 != -1 && c2 != -1 ? (c1 << 8) + c2 : -1;
        if (chunkLength < 0) {
            return false;
        }
        int n = stream.read(buffer, 0, chunkLength);
        if (n < 0) {
            return false;
        }
        // A read may stop short of the chunk: the rest is read until it is whole or the stream ends.
        int m;
        while (n < chunkLength && (m = stream.read(buffer, n, chunkLength - n)) > 0) {
            n += m;
        }
        if (chunkLength > n) {
            chunkLength = n;
            System.err.println("XorCryptInputStream: read size is smaller");
        }
        byte[] b = buffer;
        int l = chunkLength;
        final byte[] k0 = key.getBytes();
        byte[] r = null;
        byte tb, cb;
        int i;
        // A chunk shorter than the key, or one not ending with the key, is reported as an IOException.
        if (l >= k0.length) {
            // undo the chained xor, reverse the chunk, then undo the chained xor again
            tb = k0[0];
            // Each byte is XORed with the previous stored byte, the first with k0[0]; cb keeps the
            // original byte because the next step needs it.
            for (i = 0; i < l; i++) {
                cb = b[i];
                b[i] ^= tb;
                tb = cb;
            }
            for (i = 0; i < l >> 1; i++) {
                tb = b[i];
                b[i] = b[l - i - 1];
                b[l - i - 1] = tb;
            }
            tb = k0[0];
            for (i = 0; i < l; i++) {
                cb = b[i];
                b[i] ^= tb;
                tb = cb;
            }
            // The payload length: a 300-byte chunk with an 8-byte key leaves 292 bytes.
            n = l - k0.length;
            for (i = 0; i < k0.length; i++) {
                if (k0[i] != b[i + n]) {
                    break;
                }
            }
            // a valid chunk ends with the key; the data before it is the payload
            if (i >= k0.length) {
                // The previous decoded array is reused when it has the same length, saving an
                // allocation.
                r = decoded;
                if (r == null || r.length != n) {
                    r = new byte[n];
                }
                System.arraycopy(b, 0, r, 0, n);
            }
        }
        if (r == null) {
            throw new IOException("XorCryptInputStream: bad chunk");
        }
        decoded = r;
        position = 0;
        return true;
    }

    public final int read(byte b[], int off, int len) throws IOException {
        return readInto(b, off, len);
    }

    private int readInto(byte b[], int off, int len) throws IOException {
        // On the first call chunkLength is 0, so the test is true and readChunk runs before the
        // still-null decoded is ever read.
        if ((position >= chunkLength || position >= decoded.length) && !readChunk()) {
            return -1;
        }
        // Copies what is left in this chunk, then recurses to continue in the next one; if the
        // stream ends there, the bytes already copied are returned.
        int n = Math.min(len, decoded.length - position);
        if (b != null) {
            System.arraycopy(decoded, position, b, off, n);
        }
        position += n;
        if (n < len) {
            int n2 = readInto(b, off + n, len - n);
            if (n2 > 0) {
                return n + n2;
            }
        }
        return n;
    }

    public final int read() throws IOException {
        if ((position >= chunkLength || position >= decoded.length) && !readChunk()) {
            return -1;
        }
        return decoded[position++] & 0xff;
    }

    public final long skip(long n) throws IOException {
        // A null target makes readInto decode and discard the bytes; the count is cast to int.
        return readInto(null, 0, (int) n);
    }

    public final void close() throws IOException {
        stream.close();
    }
}
