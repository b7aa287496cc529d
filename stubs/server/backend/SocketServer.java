// Stand-in for the portal's backend server (not part of the app): the web socket
// socketAction/507100/<accountid>, which sends the account's a-nav-event on connect and answers heartbeats.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SocketServer extends WebSocketServer {
    private final BackendServer backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    SocketServer(BackendServer backend, InetSocketAddress address) {
        super(address);
        this.backend = backend;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    /** Starts the server thread and waits until it listens. */
    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
                throw new IOException("web socket server not started on " + getAddress(), failure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // "/socketAction/507100/<accountid>"
        String[] path = handshake.getResourceDescriptor().split("[/?]");
        String accountid = path.length >= 4 && "socketAction".equals(path[1]) && "507100".equals(path[2]) ? path[3] : null;
        if (accountid == null || backend.account("accountid", accountid) == null) {
            conn.close(1008, "unknown account");
            return;
        }
        conn.setAttachment(accountid);
        JsonObject message = new JsonObject();
        message.addProperty("a-route", "a-nav-event");
        message.add("events", backend.events(accountid));
        conn.send(BackendServer.GSON.toJson(message));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if (message.has("route") && "heartbeat".equals(message.get("route").getAsString())) {
            JsonObject reply = new JsonObject();
            reply.addProperty("a-route", "heartbeat");
            reply.addProperty("accountid", conn.<String>getAttachment());
            conn.send(BackendServer.GSON.toJson(reply));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // Failure of the server itself (e.g. the port is taken)
            failure = ex;
            started.countDown();
        } else {
            ex.printStackTrace();
        }
    }
}
