/*
 * Stand-in for the vendor's cloud sync server (AppConstants.getCloudV2SyncURL) and its sign-in
 * service (CLZAccountUtils' login and sign-up), served by CoreServer on its port. The sign-in
 * accepts any user name and password. The sync server keeps each account's cloud in memory: the
 * books that its clients send (the book element as the app writes it), their uploaded covers,
 * deletions and the custom-field definitions, each change numbered by the account's update
 * count (usn); a client asks for the changes after the last usn it saw, so a second device
 * gets the first one's books. Accounts are told apart by the username form field that
 * QueryExecutor.mangledQuery sends with each query. The settings' Delete account asks it too:
 * can_delete_account (no subscription runs here), then delete_account, which forgets the account.
 */
package com.renvinia.standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

final class CloudServer {
    /** The actions of CloudSyncService that this server answers. */
    static final List<String> ACTIONS = List.of("getfastsyncstate", "getsyncstate", "getsyncchunk", "getudf", "updateudf", "update", "uploadcover", "delete", "reset",
            "can_delete_account", "delete_account");
    /** What the server tells clients to send and fetch per request. */
    private static final int CHUNK_SIZE = 50;

    private static final class Item {
        final String hash;
        int usn;
        boolean deleted;
        String book = "";
        final Map<String, byte[]> covers = new HashMap<>();

        Item(String hash) {
            this.hash = hash;
        }
    }

    private static final class Account {
        final String id;
        final String name;
        int updateCount;
        int clearCount;
        int udfUsn;
        String udfDefinitions = "";
        final Map<String, Item> items = new LinkedHashMap<>();

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** Ids are never given twice: an account made again after a deletion is another account. */
    private int accountsMade;
    private final String baseUrl;

    CloudServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Login and sign-up: a plain query with the user name and password in its meta section. */
    String signIn(Document doc) {
        String username = CoreServer.text(doc, "username");
        if (username.isEmpty() || CoreServer.text(doc, "password").isEmpty()) {
            return "<renvinia><response><iserror>true</iserror><code>12</code><message>Invalid login</message></response></renvinia>";
        }
        String data = doc.getElementsByTagName("email").getLength() == 0 ? ""
                : "<data><username>" + CoreServer.esc(username) + "</username><password>" + CoreServer.esc(CoreServer.text(doc, "password")) + "</password></data>";
        return "<renvinia><response><iserror>false</iserror><code>0</code><message></message></response>" + data + "</renvinia>";
    }

    /** One sync query of the account of that user name; picture is the uploaded cover file, if any. */
    synchronized String sync(String action, Document doc, String username, byte[] picture) throws Exception {
        if (username == null || username.isEmpty()) {
            return "<renvinia><response><iserror>true</iserror><code>103</code><message>Invalid login</message></response></renvinia>";
        }
        // The settings' Delete account: whether it may (310: no subscription runs here), then the account's cloud is forgotten.
        if (action.equals("can_delete_account")) {
            return "<renvinia><response><iserror>false</iserror><code>310</code><message></message></response></renvinia>";
        }
        if (action.equals("delete_account")) {
            accounts.remove(username.toLowerCase(Locale.ROOT));
            return "<renvinia><response><iserror>false</iserror><code>0</code><message>The account " + CoreServer.esc(username)
                    + " and its cloud data have been deleted.</message></response></renvinia>";
        }
        Account account = accounts.computeIfAbsent(username.toLowerCase(Locale.ROOT), key -> new Account(String.valueOf(5001 + accountsMade++), username));
        int after = doc.getElementsByTagName("afterusn").getLength() == 0 ? 0 : Integer.parseInt(CoreServer.text(doc, "afterusn"));
        StringBuilder meta = new StringBuilder();
        StringBuilder data = new StringBuilder();
        int code;
        switch (action) {
            case "getfastsyncstate":
            case "getsyncstate": {
                int total = 0, updates = 0, deletes = 0;
                for (Item item : account.items.values()) {
                    if (!item.deleted) total++;
                    if (item.usn > after) {
                        if (item.deleted) deletes++;
                        else updates++;
                    }
                }
                meta.append("<total>").append(total).append("</total><updates>").append(updates).append("</updates><deletes>").append(deletes).append("</deletes>");
                code = 203;
                break;
            }
            case "getsyncchunk": {
                // The changes after the client's usn, oldest first, as many as it asks for.
                List<Item> changed = new ArrayList<>();
                for (Item item : account.items.values()) if (item.usn > after) changed.add(item);
                changed.sort((a, b) -> Integer.compare(a.usn, b.usn));
                int max = Integer.parseInt(CoreServer.text(doc, "max"));
                if (changed.size() > max) changed = changed.subList(0, max);
                data.append("<bookinfo><booklist>");
                for (Item item : changed) data.append(bookForClient(account, item));
                data.append("</booklist></bookinfo>");
                meta.append("<chunkhighusn>").append(changed.isEmpty() ? account.updateCount : changed.get(changed.size() - 1).usn).append("</chunkhighusn>");
                code = 204;
                break;
            }
            case "getudf":
                data.append("<bookinfo>").append(account.udfDefinitions).append("</bookinfo>");
                code = 204;
                break;
            case "updateudf":
                account.udfDefinitions = xml(doc.getElementsByTagName("udfdefinitions").item(0));
                account.udfUsn++;
                code = 206;
                break;
            case "update": {
                // Each book sent is stored under its hash with a new usn; the answer gives the sizes
                // of the covers the server holds for it, so that the client uploads changed ones.
                data.append("<bookinfo><booklist>");
                NodeList books = doc.getElementsByTagName("book");
                for (int i = 0; i < books.getLength(); i++) {
                    Element book = (Element) books.item(i);
                    for (String tag : List.of("coverfront", "coverback", "usn", "isdeleted")) {
                        NodeList own = book.getElementsByTagName(tag);
                        while (own.getLength() > 0) own.item(0).getParentNode().removeChild(own.item(0));
                    }
                    Item item = account.items.computeIfAbsent(text(book, "hash"), Item::new);
                    item.book = xml(book);
                    item.deleted = false;
                    item.usn = ++account.updateCount;
                    data.append("<book><hash>").append(CoreServer.esc(text(book, "hash"))).append("</hash>").append(coverTags(account, item, false)).append("</book>");
                }
                data.append("</booklist></bookinfo>");
                code = 206;
                break;
            }
            case "uploadcover": {
                Item item = account.items.get(CoreServer.text(doc, "hash"));
                if (item == null || picture == null) {
                    return "<renvinia><response><iserror>true</iserror><code>302</code><message>No such book or no picture</message></response></renvinia>";
                }
                item.covers.put(CoreServer.text(doc, "covertype"), picture);
                item.usn = ++account.updateCount;
                code = 208;
                break;
            }
            case "delete": {
                NodeList hashes = doc.getElementsByTagName("hash");
                for (int i = 0; i < hashes.getLength(); i++) {
                    Item item = account.items.computeIfAbsent(hashes.item(i).getTextContent().trim(), Item::new);
                    item.deleted = true;
                    item.covers.clear();
                    item.usn = ++account.updateCount;
                }
                code = 207;
                break;
            }
            default: // reset: the cloud is emptied; clients see the raised clear count
                account.items.clear();
                account.udfDefinitions = "";
                account.clearCount++;
                code = 202;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        return "<renvinia><response><iserror>false</iserror><code>" + code + "</code><message></message></response><meta><action>" + action
                + "</action><updatecount>" + (action.equals("updateudf") || action.equals("getudf") ? account.udfUsn : account.updateCount)
                + "</updatecount><clearcount>" + account.clearCount + "</clearcount><time>" + time + "</time><fullsyncbefore>2000-01-01 00:00:00</fullsyncbefore><udfupdatecount>" + account.udfUsn
                + "</udfupdatecount><sizechunkdynamic>" + CHUNK_SIZE + "</sizechunkdynamic><sizeupdatesdynamic>" + CHUNK_SIZE
                + "</sizeupdatesdynamic><sizedeletesdynamic>" + CHUNK_SIZE + "</sizedeletesdynamic>" + meta + "<user><id>" + account.id
                + "</id><name>" + CoreServer.esc(account.name) + "</name></user></meta><data>" + data + "</data></renvinia>";
    }

    /** A stored cover, by the path that coverTags names: /cloudcovers/account/type/hash. */
    synchronized byte[] cover(String path) {
        String[] parts = path.split("/");
        for (Account account : accounts.values()) {
            Item item = parts.length == 5 && account.id.equals(parts[2]) ? account.items.get(parts[4]) : null;
            if (item != null && item.covers.containsKey(parts[3])) return item.covers.get(parts[3]);
        }
        return null;
    }

    /** A stored book as the client reads it in a chunk: its usn, whether it is deleted, and its covers' links. */
    private String bookForClient(Account account, Item item) {
        String body = item.deleted || item.book.isEmpty() ? "<book><hash>" + CoreServer.esc(item.hash) + "</hash>" : item.book.substring(0, item.book.lastIndexOf("</book>"));
        return body + "<usn>" + item.usn + "</usn><isdeleted>" + (item.deleted ? 1 : 0) + "</isdeleted>" + coverTags(account, item, true) + "</book>";
    }

    private String coverTags(Account account, Item item, boolean links) {
        StringBuilder tags = new StringBuilder();
        for (String type : List.of("front", "back")) {
            byte[] cover = item.covers.get(type);
            int size = cover == null ? 0 : cover.length;
            if (links && cover != null) {
                String url = baseUrl + "/cloudcovers/" + account.id + "/" + type + "/" + item.hash;
                tags.append("<cover").append(type).append('>').append(url).append("</cover").append(type).append("><cover").append(type)
                        .append("large>").append(url).append("</cover").append(type).append("large>");
            }
            tags.append("<cover").append(type).append("filesize>").append(size).append("</cover").append(type).append("filesize><cover")
                    .append(type).append("filesizelarge>").append(size).append("</cover").append(type).append("filesizelarge>");
        }
        return tags.toString();
    }

    private static String text(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String xml(Node node) throws Exception {
        if (node == null) return "";
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
