// Replacement for the app's web service (getBoxArea.php, getBox.php) and for the Nominatim-style
// search service, which can't be reached here: a small HTTPS server on this machine that reads its
// boxes from an OSM XML file with the project's own lorlavo.box classes and answers in the JSON
// that BoxCollection(JsonElement) and Box(JsonElement) read. The hosts file and certificate that
// point the services' names at it are made by tools/android-build.sh.
package lorlavo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lorlavo.box.struktur.Box;
import lorlavo.box.struktur.BoxCollection;
import lorlavo.box.struktur.sub.Item;

public class ReplacementServer {

    private final Map<String, Box> boxes = new LinkedHashMap<String, Box>();
    private HttpsServer server;

    /**
     * Reads the nodes of an OSM XML file: vending machines give one box per type that they sell,
     * other amenities one box of their kind.
     */
    public ReplacementServer(InputStream osm) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(osm).getElementsByTagName("node");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String amenity = tag(node, "amenity");
            if ("vending_machine".equals(amenity)) {
                for (Box box : new BoxCollection(node).getBoxList()) boxes.put(box.getUniqueId(), box);
            } else if (amenity != null) {
                Box box = new Box(node);
                boxes.put(box.getUniqueId(), box);
            }
        }
    }

    private static String tag(Node node, String key) {
        NodeList tags = ((Element) node).getElementsByTagName("tag");
        for (int i = 0; i < tags.getLength(); i++) {
            Element tag = (Element) tags.item(i);
            if (tag.getAttribute("k").equals(key)) return tag.getAttribute("v");
        }
        return null;
    }

    /**
     * Serves on the loopback address with the key of a PKCS12 key store.
     */
    public void start(int port, InputStream keyStore, char[] password) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl(keyStore, password)));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** TLS with the key of a PKCS12 key store. */
    public static SSLContext ssl(InputStream keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(keyStore, password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app sends its request as a body too; it is read and not needed.
        exchange.getRequestBody().readAllBytes();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.equals("/getBoxArea.php") && query.containsKey("area")) {
            answer = area(Long.parseLong(query.get("area")));
        } else if (path.equals("/getBox.php") && boxes.containsKey(query.get("uid"))) {
            answer = box(boxes.get(query.get("uid")));
        } else if (path.equals("/search") && query.containsKey("q")) {
            answer = search(query.get("q"), Integer.parseInt(query.getOrDefault("limit", "10")));
        }
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** Every box whose area key is the one asked for. */
    private String area(long area) {
        JsonObject list = new JsonObject();
        for (Box box : boxes.values()) {
            if (box.getAreaKey() != area) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("typ", String.valueOf(box.getTyp().getTyp()));
            entry.addProperty("lat", String.valueOf(box.getLat()));
            entry.addProperty("lon", String.valueOf(box.getLon()));
            list.add(box.getUniqueId(), entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("area", area);
        answer.add("list", list);
        return answer.toString();
    }

    private String box(Box box) {
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", box.getUniqueId());
        String address = address(box);
        answer.add("displayname", address.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(address));
        String name = box.getData().getItem("name");
        answer.add("name", name.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(name));
        JsonArray tags = new JsonArray();
        for (Item item : box.getData().getItems()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("k", item.getKey());
            tag.addProperty("v", item.getValue());
            tags.add(tag);
        }
        answer.add("tags", tags);
        // toString keeps the null members, which Box(JsonElement) reads.
        return answer.toString();
    }

    /** "Street 1, 12345 Town", from the addr:* tags that the box has. */
    private static String address(Box box) {
        String street = (box.getData().getItem("addr:street") + " " + box.getData().getItem("addr:housenumber")).trim();
        String town = (box.getData().getItem("addr:postcode") + " " + box.getData().getItem("addr:city")).trim();
        return street.isEmpty() || town.isEmpty() ? street + town : street + ", " + town;
    }

    private static final String[][] ADDRESS_PARTS = {{"road", "addr:street"}, {"house_number", "addr:housenumber"},
            {"postcode", "addr:postcode"}, {"city", "addr:city"}, {"country", "addr:country"}};

    /** The places whose name or address holds every word of the text, one per OSM node. */
    private String search(String text, int limit) {
        JsonArray found = new JsonArray();
        Set<Long> nodes = new HashSet<Long>();
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Box box : boxes.values()) {
            if (found.size() >= limit) break;
            String name = box.getData().getItem("name");
            String address = address(box);
            String place = (name + " " + address).toLowerCase(Locale.ROOT);
            boolean matches = !text.isBlank();
            for (String word : words) matches &= place.contains(word);
            if (!matches || !nodes.add(box.getId())) continue;
            JsonObject parts = new JsonObject();
            for (String[] part : ADDRESS_PARTS) {
                String value = box.getData().getItem(part[1]);
                if (!value.isEmpty()) parts.addProperty(part[0], value);
            }
            JsonObject result = new JsonObject();
            result.addProperty("lat", String.valueOf(box.getLat()));
            result.addProperty("lon", String.valueOf(box.getLon()));
            result.addProperty("display_name", (name + ", " + address).replaceAll("^, |, $", ""));
            result.add("address", parts);
            found.add(result);
        }
        return found.toString();
    }
}
