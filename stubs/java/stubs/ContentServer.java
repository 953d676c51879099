/*
 * Content server stand-in: a small working replacement for the app's server, for trying the app
 * on this machine and for the tests. It answers what the app asks at its fixed base URL, which
 * reaches it through the emulator JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=<its port>):
 *   GET  /<appKey>.id                    a new client id for each caller
 *   GET  /<name>?t=..&w=..&h=..[&id=..]  the BXL document built from the readable source
 *                                        stubs/documents/<name>, or 404 when there is none
 *   POST /status/<appKey>[/<clientId>]   a load report, printed
 * A source has one item a line: an element name of AttributeRegistry (APPLICATION, PANEL,
 * COMPONENT, ...) starts an element, END ends it, and KEY value gives the open element an
 * attribute, its value read as the key's AttributeType says (numbers in decimal or 0x hex,
 * strings as the rest of the line with \n for a new line, byte arrays as @file beside the
 * source, BOOLEAN_TRUE keys alone). # starts a comment.
 *
 *   java -cp target/classes:target/test-classes stubs.ContentServer <port> [documents folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import unnamed.Attribute;
import unnamed.AttributeKey;
import unnamed.AttributeRegistry;
import unnamed.AttributeType;

public final class ContentServer {
    /** Every request line the server answered, as "METHOD uri". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Every load report's body. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final File documents;
    private final AtomicInteger clients = new AtomicInteger();
    private final HttpServer server;

    public ContentServer(int port, File documents) throws IOException {
        this.documents = documents;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = new ContentServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/documents"));
        System.out.println("content server on 127.0.0.1:" + s.port());
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] body;
        int code = 200;
        if (path.startsWith("/status/")) {
            String report = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            reports.add(report);
            System.out.println("load report " + path + ": " + report);
            body = new byte[0];
        } else if (path.endsWith(".id")) {
            body = ("client-" + clients.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        } else {
            File source = new File(documents, path.substring(1));
            if (path.length() > 1 && source.isFile() && source.getParentFile().equals(documents)) {
                body = encode(source);
            } else {
                code = 404;
                body = ("no document " + path).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** The marker byte of each name, looked up through the app's own AttributeRegistry. */
    private static Map<String, Integer> codes() {
        Map<String, Integer> codes = new HashMap<>();
        for (int i = 0; i < 256; i++) {
            Attribute a = AttributeRegistry.getAttribute((byte) i);
            if (a == null) continue;
            String name = a.toString();
            if (name.endsWith("]")) name = name.substring(name.indexOf('[') + 1, name.length() - 1);
            codes.put(a.getType() == 0 ? "END" : name, i);
        }
        return codes;
    }

    /** Builds the BXL document of a source: the header of BxlParser.readHeader, then the body. */
    public static byte[] encode(File source) throws IOException {
        Map<String, Integer> codes = codes();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        int lineNo = 0;
        for (String line : Files.readAllLines(source.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            String name = sp < 0 ? line : line.substring(0, sp);
            String value = sp < 0 ? null : line.substring(sp + 1).trim();
            Integer code = codes.get(name);
            if (code == null) throw new IOException(source + ":" + lineNo + ": unknown name " + name);
            out.writeByte(code);
            Attribute a = AttributeRegistry.getAttribute(code.byteValue());
            if (a.getType() == 2) writeValue(out, ((AttributeKey) a).getDataType(), value, source);
        }
        byte[] data = body.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(doc);
        header.write(new byte[] {'B', 'X', 'L'});
        header.writeShort(1);
        header.writeByte(0);
        header.writeUTF(source.getName());
        header.writeInt((int) (source.lastModified() / 1000));
        header.writeInt(data.length);
        header.writeInt((int) crc.getValue());
        header.write(data);
        return doc.toByteArray();
    }

    private static void writeValue(DataOutputStream out, AttributeType type, String value, File source)
            throws IOException {
        if (type == AttributeType.TYPE_BYTE) {
            out.writeByte(Long.decode(value).intValue());
        } else if (type == AttributeType.TYPE_SHORT) {
            out.writeShort(Long.decode(value).intValue());
        } else if (type == AttributeType.TYPE_INTEGER) {
            out.writeInt(Long.decode(value).intValue());
        } else if (type == AttributeType.TYPE_UTF8_STRING) {
            out.writeUTF(value.replace("\\n", "\n"));
        } else if (type == AttributeType.TYPE_BYTE_ARRAY) {
            byte[] bytes = Files.readAllBytes(new File(source.getParentFile(), value.substring(1)).toPath());
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }
}
