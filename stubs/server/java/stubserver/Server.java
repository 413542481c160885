/*
 * Stand-in for the app's own server, which can't be had here: plain Java on the JDK's HTTP
 * server, started once per JVM by the tests and the start runner. It speaks the app's protocol
 * (AesStringCallBack: an AES key and IV sent RSA-encrypted in head1/head2, the JSON in the form
 * field "param" and the answer AES-encrypted in Base64; plain form and multipart calls answer
 * plain JSON) and keeps its data in memory, seeded from seed.json. The same path under any of
 * the app's host names is one endpoint; paths are matched without regard to case.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    /** One call: the JSON the app sent (decrypted, or built from plain form fields) and its files. */
    public static class Call {
        public final String path;
        public final JSONObject p;
        public final Map<String, String> files = new LinkedHashMap<>();

        Call(String path, JSONObject p) {
            this.path = path;
            this.p = p;
        }
    }

    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** The data, seeded from seed.json; handlers run one at a time on the server's thread. */
    public static JSONObject db;
    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final Map<String, String> outbox = new HashMap<>();
    private static PrivateKey privateKey;
    private static File uploads;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        db = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("eyepatch-uploads").toFile();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        System.setProperty("eyepatch.rsa.public", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        UserApi.register();
        AddressApi.register();
        OrderApi.register();
        MyApi.register();
        DeviceApi.register();
        StartApi.register();
        ShopApi.register();
        CommunityApi.register();
        MyOrderApi.register();

        // Listens where the hosts file points the app's host names.
        InetAddress address = InetAddress.getByName("shop.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", Server::serve);
        http.start();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, "eyepatch".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "eyepatch".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Server::serve);
        https.start();
        started = true;
    }

    public static void on(String path, Endpoint endpoint) {
        endpoints.put(path.toLowerCase(), endpoint);
    }

    /** The SMS a phone would have received last: the code sent to that number in that region. */
    public static synchronized String sms(String phonecode, String mobile) {
        return outbox.get("+" + phonecode + " " + mobile);
    }

    static synchronized void sendSms(String phonecode, String mobile, String code) {
        outbox.put("+" + phonecode + " " + mobile, code);
    }

    public static JSONObject ok(String message, Object data) throws Exception {
        return new JSONObject().put("code", 1).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("code", 0).put("message", message).put("data", JSONObject.NULL);
    }

    /** The next id for a list of the store, one more than the largest there. */
    public static int nextId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, list.optJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    /** The item of a list of the store with this id, or null. */
    public static JSONObject byId(JSONArray list, int id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("id") == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/uploads/")) {
                File file = new File(uploads, new File(path).getName());
                file = file.exists() ? file : new File("stubs/server/uploads", file.getName());
                send(exchange, file.exists() ? 200 : 404, "application/octet-stream", file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> form = new LinkedHashMap<>();
            Call call = new Call(path, new JSONObject());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, call.files, "http://" + host);
            } else {
                readForm(new String(body, StandardCharsets.UTF_8), form);
                if (exchange.getRequestURI().getRawQuery() != null) {
                    readForm(exchange.getRequestURI().getRawQuery(), form);
                }
            }
            String head1 = exchange.getRequestHeaders().getFirst("head1");
            SecretKeySpec key = null;
            IvParameterSpec iv = null;
            JSONObject p = call.p;
            if (head1 != null) {
                key = new SecretKeySpec(rsaDecrypt(head1), "AES");
                iv = new IvParameterSpec(rsaDecrypt(exchange.getRequestHeaders().getFirst("head2")));
                if (form.containsKey("param")) {
                    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    aes.init(Cipher.DECRYPT_MODE, key, iv);
                    JSONObject sent = new JSONObject(new String(aes.doFinal(Base64.getMimeDecoder().decode(form.remove("param"))), StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> names = sent.keys(); names.hasNext(); ) {
                        String name = names.next();
                        p.put(name, sent.get(name));
                    }
                }
            }
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (!p.has(field.getKey())) {
                    p.put(field.getKey(), field.getValue());
                }
            }
            Object answer = dispatch(path, call);
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if (answer instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
            if (key != null) {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, key, iv);
                json = Base64.getEncoder().encode(aes.doFinal(json));
            }
            send(exchange, 200, key != null ? "text/plain" : "application/json", json);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** Finds the endpoint for the path after "/api/" (or the whole path), longest match first. */
    private static Object dispatch(String path, Call call) throws Exception {
        String name = (path.startsWith("/api/") ? path.substring(5) : path.substring(1)).toLowerCase();
        while (true) {
            Endpoint endpoint = endpoints.get(name);
            if (endpoint != null) {
                return endpoint.handle(call);
            }
            if (name.lastIndexOf('/') < 0) {
                return null;
            }
            name = name.substring(0, name.lastIndexOf('/'));
        }
    }

    private static byte[] rsaDecrypt(String base64) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        return rsa.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    private static void readForm(String body, Map<String, String> form) throws Exception {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to form; each file part is saved and its URL under /uploads/ put in files. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, String> files, String base) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                File file = new File(uploads, System.nanoTime() + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                files.put(name, base + "/uploads/" + file.getName());
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
