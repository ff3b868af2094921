// The shop backend's replacement (the real one can't be had): a small HTTP and HTTPS server on
// this machine, keeping its data in memory (see Shop). The app's hosts point here through
// stubs/hosts (-Djdk.net.hosts.file); https uses the self-signed stubs/shop-server.p12.
// Start it alone with its main class, or in-process with ShopServer.start().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer implements HttpHandler {

    private static final String RUNNING = "backend.ShopServer.running";
    private static final String SMS = "backend.ShopServer.sms";
    private static final Shop shop = new Shop();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("shop server: http on " + Integer.getInteger("shop.http.port", 80) + ", https on " + Integer.getInteger("shop.https.port", 443));
    }

    /** The SMS code last sent to a phone: the server's log stands in for the SMS gateway. */
    @SuppressWarnings("unchecked")
    public static String smsCode(String phone) {
        // Asked through the JVM's properties: a test host that loads this class again (another
        // Robolectric sandbox) reaches the codes of the server that is running.
        return ((Function<String, String>) System.getProperties().get(SMS)).apply(phone);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        ShopServer handler = new ShopServer();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("shop.http.port", 80)), 50);
        http.createContext("/", handler);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("shop.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.start();
        System.getProperties().put(SMS, (Function<String, String>) shop::smsCode);
        System.setProperty(RUNNING, "true");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("shop.keystore", "stubs/shop-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parseForm(body.toString("UTF-8"), params);
            Object answer;
            String[] parts = path.split("/");
            int index = path.indexOf("/index.php/");
            if (index >= 0 && parts.length >= 6) {
                // /wsc/index.php/Module/Controller/action[/key/value...]
                for (int i = 6; i + 1 < parts.length; i += 2) {
                    params.put(URLDecoder.decode(parts[i], "UTF-8"), URLDecoder.decode(parts[i + 1], "UTF-8"));
                }
                answer = shop.handle(parts[4] + "/" + parts[5], params);
            } else {
                answer = shop.file(path);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, path.endsWith(".apk") || path.endsWith("down_apk") ? "application/vnd.android.package-archive" : "image/png", (byte[]) answer);
            } else if (answer instanceof Shop.Page) {
                send(exchange, 200, "text/html; charset=utf-8", answer.toString().getBytes("UTF-8"));
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
