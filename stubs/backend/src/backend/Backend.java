package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's content backend: every {@code *.example} host that the app's literal
 * URLs name (ApiClientFactory, ApiServiceFactory, the raw HttpURLConnection URLs, image and PDF
 * hosts). A small working server run in the test JVM: it keeps its own data ({@link Catalog},
 * {@link Accounts}) and computes each answer from the request ({@link Routes}).
 *
 * <p>The JVM resolves the hosts to 127.0.0.1 through the hosts file named by
 * {@code -Djdk.net.hosts.file} and trusts the self-signed certificate written here to the store
 * named by {@code -Djavax.net.ssl.trustStore} (both set in pom.xml's surefire argLine). HTTPS is
 * served on 443 and 8081, plain HTTP on 80.
 */
public final class Backend {

    private static final String PASSWORD = "changeit";
    private static boolean started;

    private Backend() {
    }

    /**
     * Starts the server once per JVM; later calls return at once. Robolectric loads test classes
     * in one class loader per sandbox, so the server always lives in the system class loader's
     * copy of this class and every sandbox reaches that one.
     */
    public static void start() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (Backend.class.getClassLoader() != system) {
            try {
                system.loadClass(Backend.class.getName()).getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("backend: can't start", e);
            }
            return;
        }
        startHere();
    }

    private static synchronized void startHere() {
        if (started) {
            return;
        }
        try {
            Set<String> hosts = readHosts();
            SSLContext tls = tlsContext(hosts);
            initJdkTls(tls);
            Routes routes = new Routes(new Catalog(), new Accounts());
            // Servers made from a daemon thread get daemon dispatcher threads: they never hold
            // the JVM open after the tests.
            List<Exception> failures = new ArrayList<>();
            Thread starter = new Thread(() -> {
                try {
                    for (int port : new int[]{443, 8081}) {
                        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
                        server.setHttpsConfigurator(new HttpsConfigurator(tls));
                        serve(server, routes);
                    }
                    serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64), routes);
                } catch (IOException e) {
                    failures.add(e);
                }
            }, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (!failures.isEmpty()) {
                throw failures.get(0);
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend: can't start", e);
        }
    }

    private static void serve(HttpServer server, Routes routes) {
        server.createContext("/", exchange -> handle(exchange, routes));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange, Routes routes) throws IOException {
        Request request = null;
        Reply reply;
        try {
            request = Request.read(exchange);
            reply = routes.answer(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(500, "server error: " + e);
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            // The server sends no length for HEAD itself; page downloads read it from HEAD.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(reply.status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Robolectric puts its Conscrypt provider first; the JDK's TLS classes can't initialize
     * their named groups from Conscrypt's EC parameters, so they are initialized once here with
     * Conscrypt set aside for that moment.
     */
    private static void initJdkTls(SSLContext context) {
        Provider first = Security.getProviders()[0];
        boolean aside = first.getName().equals("Conscrypt");
        if (aside) {
            Security.removeProvider(first.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (aside) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    /** The host names of the hosts file that maps the app's hosts here. */
    private static Set<String> readHosts() throws IOException {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path == null) {
            throw new IOException("-Djdk.net.hosts.file is not set (pom.xml surefire argLine)");
        }
        Set<String> hosts = new LinkedHashSet<>();
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                hosts.add(words[i]);
            }
        }
        return hosts;
    }

    /**
     * A self-signed certificate for all the hosts, made with the JDK's keytool, and the trust
     * store that the JVM reads (-Djavax.net.ssl.trustStore) holding it. Written before the first
     * request (the JDK reloads a trust store whose file changed) and kept for later runs while
     * the hosts file is older, so clients made before a later start still trust it.
     */
    private static SSLContext tlsContext(Set<String> hosts) throws Exception {
        String trustPath = System.getProperty("javax.net.ssl.trustStore");
        if (trustPath == null) {
            throw new IOException("-Djavax.net.ssl.trustStore is not set (pom.xml surefire argLine)");
        }
        File trustFile = new File(trustPath);
        File keyFile = new File(trustFile.getParentFile(), "backend-key.p12");
        trustFile.getParentFile().mkdirs();
        File hostsFile = new File(System.getProperty("jdk.net.hosts.file"));
        if (!keyFile.exists() || !trustFile.exists() || keyFile.lastModified() < hostsFile.lastModified()) {
            writeStores(hosts, keyFile, trustFile);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void writeStores(Set<String> hosts, File keyFile, File trustFile) throws Exception {
        keyFile.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hosts) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend replacement", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keyFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keys.getCertificate("backend"));
        String trustPassword = System.getProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, trustPassword.toCharArray());
        }
    }
}
