// Stand-in for the canteen portal server (the real one can't be had here): see the class comment.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the canteen portal server that the app calls as
 * https://&lt;comune&gt;.canteenportal.example/index.php?r=... (the real one can't be had here).
 * It serves each route the app uses from a JSON data file (sample: stubs/portal/portal.json) and
 * keeps the accesses and meals it changes in memory. It speaks HTTPS only, with a self-signed
 * certificate for *.canteenportal.example that keytool makes once in target/portal.p12; a client
 * trusts it through getSslContext(). The app reaches it through the system properties
 * https.proxyHost=127.0.0.1 and https.proxyPort=&lt;port&gt;: the port tunnels each CONNECT to the
 * HTTPS server and refuses any other request. The comune is the first label of the Host header.
 * Days are "dd/MM" of the current year, as the app sends them.
 *
 * Run alone: java -cp &lt;test classes&gt;:&lt;gson jar&gt; portal.PortalServer &lt;port&gt; &lt;data file&gt;
 */
public class PortalServer {

    private final JsonObject comuni;
    private final SSLContext sslContext;
    private final HttpsServer server;
    private final ServerSocket tunnel;

    public PortalServer(int port, String dataFile) throws IOException, GeneralSecurityException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            comuni = JsonParser.parseReader(reader).getAsJsonObject();
        }
        sslContext = sslContext(new File("target/portal.p12"), "portal".toCharArray());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
        tunnel = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptTunnels);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The port to set as https.proxyPort. */
    public int getPort() {
        return tunnel.getLocalPort();
    }

    /** Holds the stand-in's certificate, so a client built on it trusts the stand-in. */
    public SSLContext getSslContext() {
        return sslContext;
    }

    public void stop() throws IOException {
        tunnel.close();
        server.stop(0);
    }

    private static SSLContext sslContext(File file, char[] password) throws IOException, GeneralSecurityException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(password), "-alias", "portal", "-keyalg", "RSA",
                    "-dname", "CN=canteenportal.example", "-ext", "SAN=dns:*.canteenportal.example",
                    "-validity", "3650").inheritIO().start();
            try {
                keytool.waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Joins each CONNECT to the HTTPS server; a plain HTTP request gets 405. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                StringBuilder header = new StringBuilder();
                for (int c; header.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
                    header.append((char) c);
                }
                OutputStream out = client.getOutputStream();
                if (!header.toString().startsWith("CONNECT ")) {
                    out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    client.close();
                    continue;
                }
                Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, https.getOutputStream(), https);
                pipe(https.getInputStream(), out, client);
            } catch (IOException e) {
                // stop() closed the tunnel, or a client went away.
            }
        }
    }

    /** Copies from one side of a tunnel to the other, then closes the receiving side. */
    private static void pipe(InputStream from, OutputStream to, Socket receiver) {
        Thread copier = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the other side closed
            } finally {
                try {
                    receiver.close();
                } catch (IOException ignored) {
                }
            }
        });
        copier.setDaemon(true);
        copier.start();
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        PortalServer portal = new PortalServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Portal stand-in listening on 127.0.0.1:" + portal.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject comune = comuni.getAsJsonObject(host.substring(0, host.indexOf('.')).toLowerCase());
        if (comune == null) {
            comune = new JsonObject();
        }
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JsonObject parent = findParent(comune, form.get("username"), form.get("password"));
        String route = String.valueOf(query.get("r"));
        String reply;
        switch (route) {
            case "user/login/loginMobile":
                reply = login(parent).toString();
                break;
            case "mensa/default/homeGenitore":
                reply = homeGenitore(comune, query.get("genitoreID"));
                break;
            case "mensa/alunniAccessi/viewAccessMobile":
                reply = viewAccess(comune, parent, query);
                break;
            case "mensa/alunniAccessi/add_access":
            case "mensa/alunniAccessi/remove_access":
                reply = storeAccess(comune, query, route.endsWith("add_access")).toString();
                break;
            case "mensa/default/ListForum":
                reply = parent == null ? "" : listForum(comune).toString();
                break;
            case "mensa/Default/DetailsForum":
                reply = parent == null ? "" : detailsForum(comune, query.get("forumID")).toString();
                break;
            case "mensa/caratteristiche/index":
                JsonObject intolleranze = new JsonObject();
                if (parent != null) {
                    intolleranze.add("Intolleranze", comune.get("intolleranze"));
                }
                reply = intolleranze.toString();
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject login(JsonObject parent) {
        JsonObject user = new JsonObject();
        if (parent != null) {
            user.add("id", parent.get("id"));
            user.add("genitoreid", parent.get("genitoreid"));
            user.add("nome", parent.get("nome"));
        }
        return user;
    }

    private String homeGenitore(JsonObject comune, String genitoreID) {
        for (JsonElement element : array(comune, "genitori")) {
            JsonObject parent = element.getAsJsonObject();
            if (!parent.get("genitoreid").getAsString().equals(genitoreID)) {
                continue;
            }
            String today = day(LocalDate.now());
            int accessi = 0;
            JsonArray figli = new JsonArray();
            for (JsonElement f : array(parent, "figli")) {
                JsonObject figlio = f.getAsJsonObject().deepCopy();
                boolean presente = false;
                for (JsonElement a : accessesOf(comune, figlio.get("ID").getAsInt())) {
                    accessi++;
                    presente |= a.getAsJsonObject().get("giorno").getAsString().equals(today);
                }
                figlio.addProperty("color", presente ? "#00FF99" : "#CCCCCC");
                figli.add(figlio);
            }
            JsonObject details = new JsonObject();
            details.add("saldo", parent.get("saldo"));
            details.add("totale", parent.get("totale"));
            details.add("totaleAnnuale", parent.get("totaleAnnuale"));
            // The stand-in only keeps the current year, so both counts are the same.
            details.addProperty("accessiAnnuali", accessi);
            details.addProperty("accessiTotali", accessi);
            details.add("pastiDisponibili", parent.get("pastiDisponibili"));
            details.add("userEmail", parent.get("email"));
            details.add("userName", parent.get("nome"));
            details.add("figli", figli);
            return details.toString();
        }
        return "";
    }

    private String viewAccess(JsonObject comune, JsonObject parent, Map<String, String> query) {
        int alunnoID = Integer.parseInt(query.get("alunnoID"));
        if (parent == null || findChild(parent, alunnoID) == null) {
            return "";
        }
        int dal = dayKey(query.get("dal"));
        int al = dayKey(query.get("al"));
        JsonArray accessi = new JsonArray();
        for (JsonElement a : accessesOf(comune, alunnoID)) {
            JsonObject stored = a.getAsJsonObject();
            int key = dayKey(stored.get("giorno").getAsString());
            if (key >= dal && key <= al) {
                JsonObject accesso = new JsonObject();
                accesso.add("tipo", stored.get("tipo"));
                accesso.addProperty("data", date(stored.get("giorno").getAsString()).toString());
                accesso.add("costo_accesso", stored.get("costo_accesso"));
                accesso.add("diritto_accesso", stored.get("diritto_accesso"));
                accessi.add(accesso);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("accessi", accessi);
        return reply.toString();
    }

    /**
     * Records (add) or removes that child's access on that day. A granted add uses up one of the
     * parent's meals and a remove gives it back; an add is refused when none is left.
     */
    private JsonObject storeAccess(JsonObject comune, Map<String, String> query, boolean add) {
        int alunnoID = Integer.parseInt(query.get("alunnoID"));
        String giorno = day(date(query.get("data")));
        JsonObject reply = new JsonObject();
        for (JsonElement element : array(comune, "genitori")) {
            JsonObject parent = element.getAsJsonObject();
            JsonObject figlio = findChild(parent, alunnoID);
            if (figlio == null) {
                continue;
            }
            int pasti = parent.get("pastiDisponibili").getAsInt();
            boolean presente = false;
            for (Iterator<JsonElement> it = array(comune, "accessi").iterator(); it.hasNext(); ) {
                JsonObject accesso = it.next().getAsJsonObject();
                if (accesso.get("alunnoID").getAsInt() == alunnoID && accesso.get("giorno").getAsString().equals(giorno)) {
                    presente = true;
                    if (!add) {
                        it.remove();
                    }
                }
            }
            boolean refused = add && !presente && pasti <= 0;
            if (add && !presente && !refused) {
                JsonObject accesso = new JsonObject();
                accesso.addProperty("alunnoID", alunnoID);
                accesso.addProperty("giorno", giorno);
                accesso.addProperty("tipo", "Entrata");
                accesso.add("costo_accesso", figlio.get("costoPasto"));
                accesso.addProperty("diritto_accesso", 1);
                array(comune, "accessi").add(accesso);
                pasti--;
            } else if (!add && presente) {
                pasti++;
            }
            parent.addProperty("pastiDisponibili", pasti);
            reply.addProperty("message", refused ? "Pasti esauriti: presenza non salvata"
                    : add ? "Presenza salvata per " + figlio.get("nome").getAsString() : "Assenza salvata");
            reply.addProperty("data", date(giorno).toString());
            reply.addProperty("diritto_accesso", refused ? -1 : 1);
            reply.addProperty("response", refused ? 0 : 1);
            reply.addProperty("error", refused);
            return reply;
        }
        return reply;
    }

    private static JsonObject listForum(JsonObject comune) {
        JsonArray forums = new JsonArray();
        for (JsonElement f : array(comune, "forums")) {
            JsonObject forum = f.getAsJsonObject().deepCopy();
            forum.remove("messaggi");
            forums.add(forum);
        }
        JsonObject reply = new JsonObject();
        reply.add("forums", forums);
        return reply;
    }

    private static JsonObject detailsForum(JsonObject comune, String forumID) {
        JsonArray messaggi = new JsonArray();
        for (JsonElement f : array(comune, "forums")) {
            if (f.getAsJsonObject().get("ID").getAsString().equals(forumID)) {
                messaggi = array(f.getAsJsonObject(), "messaggi");
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("messaggi", messaggi);
        return reply;
    }

    private static JsonObject findParent(JsonObject comune, String username, String password) {
        for (JsonElement element : array(comune, "genitori")) {
            JsonObject parent = element.getAsJsonObject();
            if (parent.get("username").getAsString().equals(username)
                    && parent.get("password").getAsString().equals(password)) {
                return parent;
            }
        }
        return null;
    }

    private static JsonObject findChild(JsonObject parent, int alunnoID) {
        for (JsonElement f : array(parent, "figli")) {
            if (f.getAsJsonObject().get("ID").getAsInt() == alunnoID) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray accessesOf(JsonObject comune, int alunnoID) {
        JsonArray accessi = new JsonArray();
        for (JsonElement a : array(comune, "accessi")) {
            if (a.getAsJsonObject().get("alunnoID").getAsInt() == alunnoID) {
                accessi.add(a);
            }
        }
        return accessi;
    }

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    /** "d/MM" or "dd/MM" of the current year. */
    private static LocalDate date(String day) {
        String[] parts = day.split("/");
        return LocalDate.of(LocalDate.now().getYear(), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
    }

    private static String day(LocalDate date) {
        return String.format("%02d/%02d", date.getDayOfMonth(), date.getMonthValue());
    }

    private static int dayKey(String day) {
        String[] parts = day.split("/");
        return Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[0]);
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
