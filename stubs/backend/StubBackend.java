// Stand-in for the app's two outside servers, which can't be had here: the billing backend
// (Utils/APICalls and CardFragment: v1/GetPaymentMethods, v1/DisassociateCard) and Firebase Cloud
// Messaging's HTTP send API (SendNotifications). A small JDK HTTP server on a loopback port.
// Start it from a test with `StubBackend b = new StubBackend(0).start();` (0 picks a free port, see
// getPort()) or from a run with `java -cp <classpath> backend.StubBackend [port]`, then point the app
// at it with these system properties (the port as given):
//   recelery.apihost.url = http://localhost:<port>/         (CardFragment)
//   recelery.backend.url = http://localhost:<port>/         (APICalls)
//   recelery.push.url    = http://localhost:<port>/fcm/send (SendNotifications)
// It holds the cards of backend/cards.json, removes one on DisassociateCard, and records each push
// body in `pushes`.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubBackend {
    private final Gson gson = new Gson();
    private final HttpServer server;
    public final List<Map<String, Object>> cards = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> pushes = new CopyOnWriteArrayList<>();

    public StubBackend(int port) throws IOException {
        cards.addAll(gson.<List<Map<String, Object>>>fromJson(new InputStreamReader(
                StubBackend.class.getResourceAsStream("cards.json"), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() {}.getType()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/GetPaymentMethods", ex -> {
            if (!ex.getRequestMethod().equals("GET") || ex.getRequestHeaders().getFirst("FirebaseAuthorization") == null) {
                answer(ex, 401, Map.of("Success", false));
                return;
            }
            answer(ex, 200, Map.of("Success", true, "Data", Map.of("cards", cards)));
        });
        server.createContext("/v1/DisassociateCard", ex -> {
            Map<String, Object> body = read(ex);
            if (!ex.getRequestMethod().equals("POST") || ex.getRequestHeaders().getFirst("FirebaseAuthorization") == null) {
                answer(ex, 401, Map.of("Success", false));
            } else if (cards.removeIf(card -> card.get("id").equals(body.get("payment_id")))) {
                answer(ex, 200, Map.of("payment_id", body.get("payment_id")));
            } else {
                answer(ex, 404, Map.of("Success", false));
            }
        });
        server.createContext("/fcm/send", ex -> {
            Map<String, Object> body = read(ex);
            // This only checks that an Authorization header is present; FCM also answers 401 to a
            // key it does not accept.
            if (!ex.getRequestMethod().equals("POST") || ex.getRequestHeaders().getFirst("Authorization") == null) {
                answer(ex, 401, Map.of("success", 0, "failure", 1));
                return;
            }
            pushes.add(body);
            // FCM's reply also holds multicast_id, canonical_ids and a results list; this one
            // gives only the counts.
            answer(ex, 200, Map.of("success", 1, "failure", 0));
        });
    }

    public StubBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private Map<String, Object> read(HttpExchange ex) throws IOException {
        Map<String, Object> body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        return body == null ? Map.of() : body;
    }

    private void answer(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("Stub backend on http://localhost:" + backend.getPort() + "/");
    }
}
