/*
 * Sends HTTP requests through the javax.microedition.io Connector to URLs formed by appending a
 * relative path to a fixed base URL. openResponse returns the open body stream wrapped in a
 * NamedStream and leaves closing it to the caller, while fetchBytes reads the whole body into an
 * array and closes everything itself. When parameters are given, both methods append a changing t
 * parameter and then those parameters. Both report progress to an optional ProgressReporter, log
 * through DebugLog, and return null on a non-200 status, an IOException or a SecurityException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import com.velvelor.cameleon.DebugLog;
import com.velvelor.cameleon.ProgressReporter;

public final class HttpClient {
    
    /**
     * Always ends in "/" once the constructor has run, and paths are appended directly. For
     * example, base "srv/api" and path "list" give "srv/api/list", while a path of "/list" would
     * produce a double slash.
     */
    private String baseUrl;

    /**
     * A null baseUrl fails with NullPointerException at endsWith.
     */
    public HttpClient(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = new StringBuffer(String.valueOf(baseUrl)).append("/").toString();
        }
        this.baseUrl = baseUrl;
    }

    /**
     * Returns null unless the status is 200; on success, the connection stays open behind the
     * returned stream.
     */
    public final NamedStream openResponse(String url, Hashtable params, ProgressReporter reporter) {
        int code;
        String address = new StringBuffer(String.valueOf(baseUrl)).append(url).toString();
        if (reporter != null) {
            // startLoading fires before the URL is built or the connection is opened, so it is
            // reported even when opening fails.
            reporter.startLoading();
        }
        if ((params != null) && (params.size() > 0)) {
            Enumeration iter = params.keys();
            // A "?" already in the path switches the first separator to "&". A "?" at index 0 is
            // not counted, because the test is > 0.
            if (address.indexOf("?") > 0) {
                // Milliseconds past a fixed offset, divided by 100, so t advances by one every 100
                // ms.
                address = new StringBuffer(String.valueOf(address)).append("&t=").append((System.currentTimeMillis() - 1292792371000L) / 100L).toString();
            } else {
                address = new StringBuffer(String.valueOf(address)).append("?t=").append((System.currentTimeMillis() - 1292792371000L) / 100L).toString();
            }
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                String value = (String) params.get(key);
                // Keys and values are appended as given, with no URL encoding, so they must
                // already be URL-safe; their order follows the Hashtable's unspecified enumeration
                // order.
                address = new StringBuffer(String.valueOf(address)).append("&").append(key).append("=").append(value).toString();
            }
        }
        DebugLog.log(new StringBuffer("HTTP: ").append(address).toString());
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(address);
            // Asking for the response code sends the request; markConnected then follows whatever
            // the status is.
            code = conn.getResponseCode();
            if (reporter != null) {
                reporter.markConnected();
            }
            DebugLog.log(new StringBuffer("HTTP status: ").append(code).toString());
            if (code == HttpConnection.HTTP_OK) {
                String contentType = ((ContentConnection) conn).getType();
                DebugLog.log(new StringBuffer("HTTP content type: ").append(contentType).toString());
                // ContentConnection.getLength returns -1 when the length is unknown, and that
                // value is passed on to NamedStream unchanged.
                int length = (int) ((ContentConnection) conn).getLength();
                DebugLog.log(new StringBuffer("HTTP content len: ").append(length).toString());
                InputStream result = ((InputConnection) conn).openInputStream();
                if (reporter != null) {
                    reporter.markDownloading();
                }
                // The stream holds the connection from here; the caller closes it.
                conn = null;
                return new NamedStream(result, length, address);
            }
        } catch (IOException ioe) {
            DebugLog.log("Error openning HTTP connection:");
            DebugLog.log(new StringBuffer("   ").append(ioe.getClass()).toString());
            DebugLog.log(new StringBuffer("   ").append(ioe.getMessage()).toString());
            return null;
        } catch (SecurityException se) {
            // Connector.open throws SecurityException when network permission is denied; like
            // IOException, it is logged and turned into a null result.
            DebugLog.log("Openning HTTP connection unauthorized:");
            DebugLog.log(new StringBuffer("   ").append(se.getClass()).toString());
            DebugLog.log(new StringBuffer("   ").append(se.getMessage()).toString());
            return null;
        } finally {
            // Closes the connection on every path except a successful return, where conn was
            // cleared beforehand; close failures are ignored.
            try {
                if (conn != null) conn.close();
            } catch (IOException e) {}
        }
        // Reached for any status other than 200, after the finally block has closed the
        // connection.
        return null;
    }

    /**
     * Downloads the whole body. Returns null on a non-200 status or any caught failure, and may
     * return an empty array when a 200 response has no body.
     */
    public final byte[] fetchBytes(String url, Hashtable params, ProgressReporter reporter) {
        int code;
        String address = new StringBuffer(String.valueOf(baseUrl)).append(url).toString();
        if (reporter != null) {
            reporter.startLoading();
        }
        // The query string is built as in openResponse.
        if ((params != null) && (params.size() > 0)) {
            address = address + (address.indexOf("?") > 0 ? "&t=" : "?t=") + (System.currentTimeMillis() - 1292792371000L) / 100L;
            for (Enumeration iter = params.keys(); iter.hasMoreElements();) {
                String key = (String) iter.nextElement();
                address = address + "&" + key + "=" + params.get(key);
            }
        }
        DebugLog.log(new StringBuffer("HTTP: ").append(address).toString());
        HttpConnection conn = null;
        InputStream dataStream = null;
        try {
            conn = (HttpConnection) Connector.open(address);
            DebugLog.log(new StringBuffer("HTTP connection open: ").append(conn).toString());
            code = conn.getResponseCode();
            DebugLog.log(new StringBuffer("HTTP status: ").append(code).toString());
            if (code == HttpConnection.HTTP_OK) {
                if (reporter != null) {
                    reporter.markConnected();
                }
                String contentType = ((ContentConnection) conn).getType();
                DebugLog.log(new StringBuffer("HTTP content type: ").append(contentType).toString());
                int length = (int) ((ContentConnection) conn).getLength();
                dataStream = ((InputConnection) conn).openInputStream();
                byte[] data;
                // With a known positive length, reads into an array of exactly that size. It loops
                // because a single read may return fewer bytes than requested, and stops when the
                // array is full or read returns 0 or -1.
                if (length > 0) {
                    data = new byte[length];
                    int read = 0;
                    do {
                        int c;
                        if (read < length) {
                            c = dataStream.read(data, read, length - read);
                            read += c;
                            if (c <= 0) break;
                        } else break;
                    } while (true);
                } else {
                    // For a length of 0 or -1 (unknown), collects the body in reads of at most
                    // 1048 bytes until read returns 0 or -1. For example, a 3000-byte body could
                    // arrive as 1048, 1048 and 904.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1048];
                    int c;
                    while ((c = dataStream.read(buf)) > 0) {
                        baos.write(buf, 0, c);
                    }
                    data = baos.toByteArray();
                }
                return data;
            } else {
                // markConnected is also reported for a non-200 response, before returning null.
                if (reporter != null) {
                    reporter.markConnected();
                }
                return null;
            }
        } catch (IOException ioe) {
            DebugLog.log("Error openning HTTP connection:");
            DebugLog.log(new StringBuffer("   ").append(ioe.getClass()).toString());
            DebugLog.log(new StringBuffer("   ").append(ioe.getMessage()).toString());
            return null;
        } catch (SecurityException se) {
            DebugLog.log("Openning HTTP connection unauthorized:");
            DebugLog.log(new StringBuffer("   ").append(se.getClass()).toString());
            DebugLog.log(new StringBuffer("   ").append(se.getMessage()).toString());
            return null;
        } finally {
            // Runs after every return above, closing the stream before the connection; close
            // errors are swallowed.
            try {
                if (dataStream != null) dataStream.close();
                if (conn != null) conn.close();
            } catch (IOException e) {}
        }
    }
}
