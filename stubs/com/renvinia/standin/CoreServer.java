/*
 * Stand-in for the vendor's servers: the online book database "Core" (core.php: search by ISBN
 * or author/title, a book's details by id; instantsearch: the books that match the words typed
 * so far, as JSON suggestions; batchdetail: the details of many ids for Update from
 * Core, the covers it names; missing.php: an ISBN it did not
 * know, submitted with the user's author, title, publisher and year, which it then finds; submit:
 * a book's data from Submit to Core; ebay.php: a book's eBay listing search), the licence server
 * (verify and start_freemode, which always refuse) and the currency list that
 * CurrencyManagerBooks fetches at every start. A small HTTP server on 127.0.0.1 at a port it
 * picks; start() points the app at it through the system property renvinia.server, which
 * QueryExecutor reads. It answers from the made-up books of stubs/server/catalogue.txt.
 * Protocol as the app speaks it: a POST whose form field q is the XML query mangled by
 * CLZStringMangler (raw deflate behind 10 junk bytes, base64, first 6 characters moved to the
 * end); the reply is the XML, raw-deflated and base64-encoded, as QueryExecutor unmangles it.
 * The cloud sync server and the sign-in service answer on the same port (CloudServer).
 */
package com.renvinia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.parsers.DocumentBuilderFactory;

public final class CoreServer {
    /** The setting that QueryExecutor reads: the base URL every request of the app goes to. */
    public static final String PROPERTY = "renvinia.server";

    private static CoreServer running;
    /** The eBay site of each region code that the app sends. */
    private static final Map<String, String> EBAY_SITES = Map.of("US", "ebay.com", "UK", "ebay.co.uk", "CA", "ebay.ca", "AU", "ebay.com.au",
            "DE", "ebay.de", "FR", "ebay.fr", "NL", "ebay.nl", "IT", "ebay.it", "ES", "ebay.es");

    private final HttpServer server;
    private final File dir;
    private final List<String[]> books = new ArrayList<>();
    /** The covers that users uploaded, by book id and cover type. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final CloudServer cloud;
    /** What each request asked, in order (a file, or the action and query), for the tests to read while the server adds to it. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private CoreServer(File dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) books.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        cloud = new CloudServer(baseUrl());
        server.start();
    }

    /** Starts the server (once per process) and points the app's server URLs at it. */
    public static synchronized CoreServer start() {
        if (running == null) {
            try {
                running = new CoreServer(new File(System.getProperty("user.dir"), "stubs/server"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(PROPERTY, running.baseUrl());
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            boolean query = "POST".equals(exchange.getRequestMethod()) && !path.startsWith("/covers/");
            if (!query) {
                log.add(path);
            }
            if (path.startsWith("/covers/")) {
                File file = new File(new File(dir, "covers"), new File(path).getName());
                if (file.isFile()) reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                else reply(exchange, 404, "text/plain", new byte[0]);
            } else if (path.startsWith("/cloudcovers/")) {
                byte[] cover = cloud.cover(path);
                reply(exchange, cover == null ? 404 : 200, "image/jpeg", cover == null ? new byte[0] : cover);
            } else if (path.equals("/currencylist.php")) {
                reply(exchange, 200, "text/xml", Files.readAllBytes(new File(dir, "currencylist.xml").toPath()));
            } else if (path.equals("/api/books/instantsearch")) {
                // Instant search while typing: the matching books, as JSON suggestions.
                String words = form(String.valueOf(exchange.getRequestURI().getRawQuery())).getOrDefault("query", "");
                StringBuilder json = new StringBuilder();
                for (String[] book : books) {
                    if (matches(book, words)) json.append(json.length() == 0 ? "" : ",").append("{\"title\":").append(quote(book[2])).append(",\"author\":").append(quote(book[3])).append("}");
                }
                reply(exchange, 200, "application/json", ("{\"suggest\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
            } else if (query) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, byte[]> parts = type.startsWith("multipart/form-data") ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : null;
                Map<String, String> form = new HashMap<>();
                if (parts == null) form = form(new String(body, StandardCharsets.UTF_8));
                else for (String name : List.of("q", "username")) if (parts.containsKey(name)) form.put(name, new String(parts.get(name), StandardCharsets.UTF_8));
                if (form.get("q").startsWith("<")) {
                    // A plain query: the sign-in service's login or sign-up.
                    reply(exchange, 200, "text/xml", cloud.signIn(parse(form.get("q"))).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String q = unmangle(form.get("q"));
                Document doc = parse(q);
                String action = doc.getDocumentElement().getTagName().equals("query") ? "ebay" : text(doc, "action");
                if (CloudServer.ACTIONS.contains(action)) {
                    log.add(action + " user=" + form.get("username"));
                }
                String xml = CloudServer.ACTIONS.contains(action) ? cloud.sync(action, doc, form.get("username"), parts == null ? null : parts.get("picturefile"))
                        : parts != null && parts.containsKey("image") ? upload(q, parts.get("image")) : core(q);
                reply(exchange, 200, "text/plain", mangleReply(xml).getBytes(StandardCharsets.US_ASCII));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd < 0 || name < 0 || name > headersEnd) continue;
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** A cover that Submit to Core uploads for a book: the server keeps it with the book. */
    private String upload(String query, byte[] image) throws Exception {
        Document doc = parse(query);
        String id = text(doc, "id");
        log.add("upload id=" + id + " " + text(doc, "covertype") + " " + image.length + " bytes");
        uploads.put(id + "-" + text(doc, "covertype"), image);
        return "<renvinia><response><iserror>false</iserror></response></renvinia>";
    }

    /** CLZStringMangler.mangledString undone: last 6 characters to the front, base64, drop 10 bytes, inflate. */
    static String unmangle(String mangled) throws Exception {
        String b64 = mangled.substring(mangled.length() - 6) + mangled.substring(0, mangled.length() - 6);
        byte[] data = Base64.getDecoder().decode(b64);
        Inflater inflater = new Inflater(true);
        inflater.setInput(data, 10, data.length - 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && inflater.needsInput()) break;
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The reply as CLZStringMangler.unmangledString reads it: raw deflate, base64. */
    static String mangleReply(String xml) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(xml.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String text(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private String core(String query) throws Exception {
        Document doc = parse(query);
        String action = doc.getDocumentElement().getTagName().equals("query") ? "ebay" : text(doc, "action");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><renvinia>");
        if (action.equals("search")) {
            String isbn = text(doc, "isbn");
            String words = text(doc, "authortitle").toLowerCase(Locale.ROOT);
            log.add("search isbn=" + isbn + " authortitle=" + words);
            if (!isbn.isEmpty()) {
                // An ISBN finds its book, with the details, or nothing.
                for (String[] book : books) {
                    if (isbn13(isbn).equals(book[1])) xml.append(details(book, true));
                }
            } else {
                for (String[] book : books) {
                    if (matches(book, words)) xml.append(match(book));
                }
            }
        } else if (action.equals("detail")) {
            String id = text(doc, "id");
            log.add("detail id=" + id);
            for (String[] book : books) {
                if (book[0].equals(id)) xml.append(details(book, false));
            }
        } else if (action.equals("batchdetail")) {
            // Update from Core: each asked id that the catalogue holds, with its details as they are now.
            NodeList ids = doc.getElementsByTagName("id");
            for (int i = 0; i < ids.getLength(); i++) {
                String id = ids.item(i).getTextContent().trim();
                log.add("batchdetail id=" + id);
                for (String[] book : books) {
                    if (book[0].equals(id)) xml.append("<bookdetail><bookid>").append(id).append("</bookid><bookinfo>").append(details(book, false)).append("</bookinfo></bookdetail>");
                }
            }
        } else if (action.equals("submit")) {
            // Submit to Core: the user's data replaces the catalogue's book of that id, or joins the
            // catalogue under a new id; the answer names the id and the book's page.
            String id = text(doc, "clzbookid");
            String[] book = null;
            for (String[] known : books) if (known[0].equals(id)) book = known;
            if (book == null) {
                book = new String[] {String.valueOf(2001 + books.size()), text(doc, "isbn"), "", "", "", "", "", "", ""};
                books.add(book);
            }
            book[2] = text(doc, "title");
            NodeList publisher = doc.getElementsByTagName("publisher");
            if (publisher.getLength() > 0) {
                NodeList name = ((org.w3c.dom.Element) publisher.item(0)).getElementsByTagName("displayname");
                book[4] = (name.getLength() > 0 ? name.item(0) : publisher.item(0)).getTextContent().trim();
            }
            book[7] = text(doc, "pagecount");
            book[8] = text(doc, "plot");
            log.add("submit id=" + book[0] + " title=" + book[2] + " pages=" + book[7]);
            xml.append("<data><id>").append(book[0]).append("</id><url>").append(baseUrl()).append("/books/").append(book[0]).append("</url></data>");
        } else if (action.equals("ebay")) {
            // ebay.php: the listing search for the book on the region's eBay site, sold listings only
            // when asked; a book with neither ISBN nor title has nothing to search for.
            String words = !text(doc, "isbn").isEmpty() ? text(doc, "isbn") : text(doc, "title");
            log.add("ebay region=" + text(doc, "region") + " showsold=" + text(doc, "showsold") + " q=" + words);
            if (words.isEmpty()) {
                xml.append("<response><iserror>true</iserror><code>2</code><message>Nothing to search for: the book has no ISBN or title.</message></response>");
            } else {
                String site = EBAY_SITES.getOrDefault(text(doc, "region"), "ebay.com");
                xml.append("<url>https://www.").append(site).append("/sch/i.html?_nkw=").append(java.net.URLEncoder.encode(words, StandardCharsets.UTF_8))
                        .append(text(doc, "showsold").equals("1") ? "&amp;LH_Sold=1&amp;LH_Complete=1" : "").append("</url>");
            }
        } else if (action.equals("missingisbn")) {
            // A submitted ISBN joins the catalogue under a new id; the answer names that id.
            String[] book = {String.valueOf(2001 + books.size()), isbn13(text(doc, "isbn")), text(doc, "title"), text(doc, "author"),
                    text(doc, "publisher"), text(doc, "publicationyear"), "", "", ""};
            log.add("missingisbn isbn=" + book[1] + " title=" + book[2]);
            books.add(book);
            xml.append("<data><book><clzbookid>").append(book[0]).append("</clzbookid></book></data>");
        } else if (action.equals("verify") || action.equals("start_freemode")) {
            // The licence server knows no licence, ever: verify answers a user status without a
            // subscription (expires 0, not granted, no days left on a vendor-store subscription), and
            // start_freemode hands out no free-mode token.
            log.add(action);
            xml.append(action.equals("verify") ? "<data><userstatus><expires>0</expires><daysleftonclzstoresubscription>-1</daysleftonclzstoresubscription></userstatus></data>"
                    : "<response><iserror>true</iserror><code>1</code><message>Free mode is not available.</message></response>");
        } else {
            xml.append("<response><iserror>true</iserror><code>1</code><message>Unknown action ").append(esc(action)).append("</message></response>");
        }
        return xml.append("</renvinia>").toString();
    }

    /** Author/title search: a book matches when its title or author holds each word. */
    private static boolean matches(String[] book, String words) {
        String hay = (book[2] + " " + book[3]).toLowerCase(Locale.ROOT);
        boolean all = !words.isBlank();
        for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) all &= hay.contains(word);
        return all;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** An ISBN-10 as its ISBN-13; other values as they are. */
    private static String isbn13(String isbn) {
        if (isbn.length() != 10) return isbn;
        String base = "978" + isbn.substring(0, 9);
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (base.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return base + (10 - sum % 10) % 10;
    }

    /** The cover's URL, or nothing for a book without a cover image (one that a user submitted). */
    private String cover(String[] book) {
        if (!new File(new File(dir, "covers"), book[0] + ".png").isFile()) return "";
        return baseUrl() + "/covers/" + book[0] + ".png";
    }

    private String match(String[] book) {
        return "<match><id>" + book[0] + "</id><title>" + esc(book[2]) + "</title><author><displayname>" + esc(book[3])
                + "</displayname></author><publisher><displayname>" + esc(book[4]) + "</displayname></publisher><format>" + esc(book[6])
                + "</format><isbn>" + book[1] + "</isbn><lccn></lccn><description>" + esc(book[8]) + "</description><cover>Yes</cover><thumb>"
                + cover(book) + "</thumb><coverlarge>" + cover(book) + "</coverlarge><publicationyear>" + book[5] + "</publicationyear></match>";
    }

    /** One book's details as Book.updateWithCoreXml reads them; script "details" marks a search's single hit. */
    private String details(String[] book, boolean script) {
        String[] names = book[3].split(" ", 2);
        return "<booklist><book>" + (script ? "<script>details</script>" : "") + match(book)
                + "<clzbookid>" + book[0] + "</clzbookid><mainsection><title>" + esc(book[2]) + "</title><plot>" + esc(book[8])
                + "</plot><pagecount>" + book[7] + "</pagecount><credits><credit><role>Author</role><person><displayname>" + esc(book[3])
                + "</displayname><firstname>" + esc(names[0]) + "</firstname><lastname>" + esc(names.length > 1 ? names[1] : "")
                + "</lastname></person></credit></credits></mainsection><isbn>" + book[1] + "</isbn><publisher><displayname>" + esc(book[4])
                + "</displayname><sortname>" + esc(book[4]) + "</sortname></publisher><format><displayname>" + esc(book[6])
                + "</displayname><sortname>" + esc(book[6]) + "</sortname></format><publicationdate><year>" + book[5]
                + "</year></publicationdate><coverfront>" + cover(book) + "</coverfront></book></booklist>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
