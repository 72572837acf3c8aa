package newsstand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small stand-in for the newsstand server behind api_url, for this machine only. POST /newsstand
 * answers the newsstand XML built from the data folder; every other path serves a file of it, and
 * <issue>/<issue>.zip (or <issue>_hd.zip for rt=1) is zipped on the fly from <issue>/content/.
 */
public class NewsstandServer {

    private final HttpServer server;
    private final File dataDir;
    private final String base;

    private NewsstandServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/newsstand", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
                    boolean hd = ("&" + form + "&").contains("&rt=1&");
                    send(exchange, "text/xml; charset=UTF-8", newsstandXml(hd).getBytes("UTF-8"));
                } else {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                }
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(NewsstandServer.this.dataDir, path);
                File issueDir = file.getParentFile();
                byte[] body = null;
                if (!path.contains("..") && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else if (!path.contains("..") && file.getName().matches(Pattern.quote(issueDir.getName()) + "(_hd)?\\.zip")
                        && new File(issueDir, "content").isDirectory()) {
                    body = zip(new File(issueDir, "content"), file.getName().replace(".zip", ""));
                }
                send(exchange, URLConnection.guessContentTypeFromName(path), body);
            }
        });
        server.start();
    }

    public static NewsstandServer start(int port, File dataDir) throws IOException {
        return new NewsstandServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/newsstand/data");
        start(port, dataDir);
        System.out.println("Newsstand on http://127.0.0.1:" + port + "/newsstand, data " + dataDir.getAbsolutePath());
    }

    /** A 404 when body is null. */
    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /**
     * Each magazine folder holds magazine.properties, each issue folder inside it issue.properties.
     * Keys become tags, except the attributes id, lang and version; a value naming a file beside
     * the properties becomes that file's URL. A high-resolution request (rt=1) gets each issue's
     * zip under another name, <issue>_hd.zip, as issues made for another resolution are.
     */
    private String newsstandXml(boolean hd) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Newsstand>\n");
        for (File magazineDir : folders(dataDir, "magazine.properties")) {
            TreeMap<String, String> magazine = read(new File(magazineDir, "magazine.properties"));
            xml.append("<Magazine id=\"").append(escape(magazine.remove("id"))).append("\">\n");
            appendTags(xml, magazine, magazineDir);
            for (File issueDir : folders(magazineDir, "issue.properties")) {
                TreeMap<String, String> issue = read(new File(issueDir, "issue.properties"));
                String name = issueDir.getName() + (hd ? "_hd" : "") + ".zip";
                xml.append("<Issue name=\"").append(escape(name))
                        .append("\" id=\"").append(escape(issue.remove("id")))
                        .append("\" lang=\"").append(escape(issue.remove("lang")))
                        .append("\" version=\"").append(escape(issue.remove("version"))).append("\">\n");
                xml.append("<url>").append(escape(url(issueDir, name))).append("</url>\n");
                appendTags(xml, issue, issueDir);
                xml.append("</Issue>\n");
            }
            xml.append("</Magazine>\n");
        }
        return xml.append("</Newsstand>\n").toString();
    }

    private void appendTags(StringBuilder xml, TreeMap<String, String> tags, File dir) {
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            String value = new File(dir, tag.getValue()).isFile() ? url(dir, tag.getValue()) : tag.getValue();
            xml.append('<').append(tag.getKey()).append('>').append(escape(value))
                    .append("</").append(tag.getKey()).append(">\n");
        }
    }

    private String url(File dir, String fileName) {
        return base + dataDir.toURI().relativize(dir.toURI()).getPath() + fileName;
    }

    private static ArrayList<File> folders(File dir, String marker) {
        ArrayList<File> folders = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (new File(file, marker).isFile()) {
                    folders.add(file);
                }
            }
        }
        return folders;
    }

    private static TreeMap<String, String> read(File file) throws IOException {
        Properties properties = new Properties();
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            properties.load(reader);
        } finally {
            reader.close();
        }
        TreeMap<String, String> values = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One top folder named top, holding the content folder's tree. */
    private static byte[] zip(File content, String top) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, content, top + "/");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
