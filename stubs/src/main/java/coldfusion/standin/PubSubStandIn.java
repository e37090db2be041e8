/*
 * Stand-in for Google's Pub/Sub service. It keeps topics, subscriptions, messages, snapshots,
 * schemas and IAM policies in memory and serves the Publisher, Subscriber, SchemaService and
 * IAMPolicy gRPC services over TLS on an internal loopback port. Its public loopback port speaks
 * HTTP/1.1: "CONNECT host:port" tunnels to the gRPC port (so clients reach it as
 * pubsub.googleapis.com:443 through https.proxyHost/https.proxyPort), and "POST /token" hands out
 * OAuth access tokens for the key file's token_uri.
 *
 * The keystore pubsub-standin.p12 (password changeit) was made with:
 *   keytool -genkeypair -alias pubsub-standin -keyalg RSA -keysize 2048 -validity 36500
 *       -dname "CN=pubsub.googleapis.com" -ext "SAN=DNS:pubsub.googleapis.com,DNS:localhost,IP:127.0.0.1"
 *       -keystore pubsub-standin.p12 -storetype PKCS12 -storepass changeit
 *   keytool -exportcert -alias pubsub-standin -keystore pubsub-standin.p12 -storepass changeit -file standin.crt
 *   keytool -importcert -noprompt -alias pubsub-standin-trust -file standin.crt
 *       -keystore pubsub-standin.p12 -storetype PKCS12 -storepass changeit
 * and the key of pubsub-standin-key.json with: openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048
 */
package coldfusion.standin;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

/** The stand-in server: start it in-process with {@link #start(int)} or run {@link #main(String[])}. */
public final class PubSubStandIn {

    private static final String KEYSTORE = "/pubsub-standin.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final int DEFAULT_PORT = 8085;

    private final SubscriberService subscriber;
    private final Server grpcServer;
    private final ServerSocket front;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService connections = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "pubsub-standin-http");
        thread.setDaemon(true);
        return thread;
    });

    private PubSubStandIn(int port) throws IOException, GeneralSecurityException {
        StandInState state = new StandInState();
        subscriber = new SubscriberService(state);
        grpcServer = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(keyManagers())).build())
                .addService(new PublisherService(state))
                .addService(subscriber)
                .addService(new SchemaService(state))
                .addService(new IamPolicyService(state))
                .build()
                .start();
        try {
            front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            grpcServer.shutdownNow();
            subscriber.close();
            throw e;
        }
        connections.execute(this::acceptLoop);
    }

    /** Starts a stand-in whose public port is the given one (0 picks a free port). */
    public static PubSubStandIn start(int port) throws IOException {
        try {
            return new PubSubStandIn(port);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load " + KEYSTORE, e);
        }
    }

    /** The public loopback port (HTTP CONNECT proxy and token endpoint). */
    public int getPort() {
        return front.getLocalPort();
    }

    /** Stops both ports, closes open connections and forgets all state. */
    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        sockets.forEach(socket -> {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        });
        subscriber.close();
        grpcServer.shutdownNow();
        connections.shutdownNow();
        try {
            grpcServer.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the stand-in on the port given as the first argument (default 8085) until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PubSubStandIn standIn = start(port);
        System.out.println("Pub/Sub stand-in listening on 127.0.0.1:" + standIn.getPort());
        standIn.grpcServer.awaitTermination();
    }

    private static KeyManagerFactory keyManagers() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = PubSubStandIn.class.getResourceAsStream(KEYSTORE)) {
            if (in == null) {
                throw new IOException(KEYSTORE + " is not on the classpath");
            }
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD);
        return factory;
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket socket = front.accept();
                sockets.add(socket);
                connections.execute(() -> serve(socket));
            } catch (IOException e) {
                // the front socket was closed by stop()
            }
        }
    }

    /** Answers one HTTP request: CONNECT (tunnel to gRPC) or POST /token. */
    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String head = readHead(in);
            String[] request = head.split("\r\n", 2)[0].split(" ");
            if (request.length == 3 && request[0].equals("CONNECT")) {
                tunnel(socket, in);
            } else if (request.length == 3 && request[0].equals("POST") && request[1].startsWith("/token")) {
                // Any POST to a path starting with /token gets a fresh token: the body is read and
                // discarded unchecked, whereas Google's token endpoint verifies the signed JWT
                // assertion a service account sends and rejects a bad one.
                in.readNBytes(contentLength(head));
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String token = "standin-" + HexFormat.of().formatHex(bytes);
                reply(socket, "200 OK", "{\"access_token\": \"" + token
                        + "\", \"expires_in\": 3600, \"token_type\": \"Bearer\"}");
            } else {
                reply(socket, "404 Not Found", "{\"error\": \"not_found\"}");
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            sockets.remove(socket);
        }
    }

    /** Reads the request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("Connection closed inside the request head");
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static int contentLength(String head) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                return Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        return 0;
    }

    private static void reply(Socket socket, String status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Confirms the CONNECT and copies bytes both ways between the client and the gRPC port. */
    private void tunnel(Socket client, InputStream clientIn) throws IOException {
        try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), grpcServer.getPort())) {
            sockets.add(backend);
            OutputStream clientOut = client.getOutputStream();
            clientOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            clientOut.flush();
            connections.execute(() -> {
                try {
                    backend.getInputStream().transferTo(clientOut);
                    client.shutdownOutput();
                } catch (IOException e) {
                    // either side went away
                }
            });
            clientIn.transferTo(backend.getOutputStream());
        } finally {
            sockets.removeIf(Socket::isClosed);
        }
    }
}
