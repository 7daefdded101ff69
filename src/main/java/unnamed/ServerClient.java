/*
 * Builds the URL, performs one blocking HTTP exchange and either returns the reply body or throws
 * ApiException. A static failedAt timestamp links call and isReachable: an IOException stamps it
 * and any completed exchange clears it, so isReachable reports false for 15 seconds after a
 * failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.telrilin.dragracing.DragRacing4x4;

/**
 * The game's HTTP client for its server. A call goes to <base>/<group>/<method>?<params>, where
 * the base URL is the app property Server-URL (the jar's manifest or JAD); it is a POST carrying
 * the body when there is one, else a GET. A reply other than 200 carries the server's decimal
 * error code in its Error-Code header and reaches the caller as ApiException; a failed connection
 * as SERVER_CONNECTION_FAILED.
 */
public final class ServerClient {
    /**
     * Looked up first in the MIDlet's app properties, then in the system properties.
     */
    public static final String URL_PROPERTY = "Server-URL";
    /**
     * After a failed connection the server counts as unreachable for this long.
     */
    private static final long OFFLINE_MS = 15000L;
    /**
     * 0 means no failure since the last completed exchange.
     */
    private static long failedAt;

    public static String getBaseUrl() {
        String url = null;
        // Before the MIDlet instance exists, only the system property can supply the URL.
        if (DragRacing4x4.instance != null) {
            url = DragRacing4x4.instance.getAppProperty(URL_PROPERTY);
        }
        if (url == null) {
            url = System.getProperty(URL_PROPERTY);
        }
        return url;
    }

    /**
     * False without a configured server or shortly after a connection to it failed.
     */
    public static boolean isReachable() {
        // Example: a failure at time t gives false until more than 15,000 ms have passed, then
        // true again without any new call.
        return getBaseUrl() != null && (failedAt == 0 || System.currentTimeMillis() - failedAt > OFFLINE_MS);
    }

    /**
     * params[0] is the service group; the others are "name=value" query parameters.
     */
    public static byte[] call(ServerClient client, byte[] body, String method, String[] params) {
        String base = getBaseUrl();
        if (base == null) {
            // Reported as the same error as a network failure, but failedAt is left unchanged.
            throw new ApiException(ErrorCode.SERVER_CONNECTION_FAILED);
        }
        StringBuffer url = new StringBuffer(base);
        // Example: params {"g", "a=1", "b=2"} and method m give <base>/g/m?a=1&b=2.
        url.append('/').append(params[0]).append('/').append(method);
        for (int i = 1; i < params.length; i++) {
            // Only the parameters are encoded; the group and the method are appended as they are.
            url.append(i == 1 ? '?' : '&').append(encode(params[i]));
        }
        HttpConnection connection = null;
        int status;
        byte[] reply = null;
        String error = null;
        try {
            connection = (HttpConnection) Connector.open(url.toString());
            // Without a body the connection keeps its default method, GET.
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
            }
            // For a GET, this is where the request goes out, so its network errors surface here.
            status = connection.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                reply = readAll(connection.openInputStream());
            } else {
                // The header is read now, while the connection is still open; finally closes it.
                error = connection.getHeaderField("Error-Code");
            }
            // Any HTTP answer, an error status included, counts as reaching the server.
            failedAt = 0;
        } catch (IOException e) {
            failedAt = System.currentTimeMillis();
            // Every connection or stream error maps to one code; finally still closes the
            // connection.
            throw new ApiException(ErrorCode.SERVER_CONNECTION_FAILED);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        // status is always assigned here, because the catch above always throws.
        if (status != HttpConnection.HTTP_OK) {
            int code = 0;
            try {
                // A missing header gives null, which parseInt rejects, leaving code 0 and
                // GENERIC_ERROR; a header of 0 maps the same way.
                code = Integer.parseInt(error);
            } catch (NumberFormatException e) {
            }
            throw new ApiException(code == 0 ? ErrorCode.GENERIC_ERROR : ErrorCode.fromCode(code));
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int count;
        // Loops until read returns -1 at the end of the stream.
        while ((count = in.read(chunk)) > 0) {
            data.write(chunk, 0, count);
        }
        in.close();
        return data.toByteArray();
    }

    /**
     * Escapes what a player's name may hold; '=' of "name=value" stays.
     */
    private static String encode(String param) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);
            // Letters, digits and - _ . = pass through; '&', '?' and spaces are escaped, so a
            // value cannot start another parameter.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '=' || c == '-' || c == '_' || c == '.') {
                out.append(c);
            } else {
                byte[] bytes;
                try {
                    // One %XX per UTF-8 byte; example: 'é' becomes %C3%A9 and a space %20.
                    bytes = String.valueOf(c).getBytes("UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    // The fallback keeps only the char's low byte.
                    bytes = new byte[]{(byte) c};
                }
                for (int j = 0; j < bytes.length; j++) {
                    // The mask after the shift keeps negative bytes in range: byte 0xC3 gives C
                    // and then 3.
                    out.append('%').append("0123456789ABCDEF".charAt((bytes[j] >> 4) & 15)).append("0123456789ABCDEF".charAt(bytes[j] & 15));
                }
            }
        }
        return out.toString();
    }
}
