/*
 * Stand-in (stubs/) for the game's ad/config server, which is not rebuilt: a JDK HttpServer on
 * loopback (port from -Dstub.server.port, 0 = any free port). POST bodies are
 * [int operation][request message]; it answers [int operation][int sub-type][reply]: for 1001
 * the PbMcConfigGetBase of stubs/files/config.txt, for every log [2][operation][PbMcDefault].
 * It prints and keeps each request, and serves the files of stubs/files under /files/.
 */
package com.ralviza.host;

import com.google.protobuf.TextFormat;
import com.ralviza.api.Message;
import com.ralviza.api.PbMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static class Request {
        public final int mOperation;
        public final com.google.protobuf.Message mMessage;

        Request(int operation, com.google.protobuf.Message message) {
            mOperation = operation;
            mMessage = message;
        }
    }

    private static final Map<Integer, com.google.protobuf.Message> S_REQUEST_TYPES = new HashMap<Integer, com.google.protobuf.Message>();

    static {
        S_REQUEST_TYPES.put(PbMap.ConfigGetBase, Message.PbMsConfigGetBase.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaInstall, Message.PbMsLogCpaInstall.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaInstallSucc, Message.PbMsLogCpaInstallSucc.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaDownload, Message.PbMsLogCpaDownload.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaDownloadSucc, Message.PbMsLogCpaDownloadSucc.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaActive, Message.PbMsLogCpaActive.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaActiveSucc, Message.PbMsLogCpaActiveSucc.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCpaUninstalled, Message.PbMsLogCpaUninstalled.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogSDKBannerRequest, Message.PbMsLogSDKBannerRequest.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogSDKBannerShow, Message.PbMsLogSDKBannerShow.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogSDKBannerClick, Message.PbMsLogSDKBannerClick.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogSDKPopRequest, Message.PbMsLogSDKPopRequest.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogSDKPopShow, Message.PbMsLogSDKPopRequest.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogSDKPopClick, Message.PbMsLogSDKPopClick.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCustomBannerShow, Message.PbMsLogCustomBannerShow.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCustomBannerClick, Message.PbMsLogCustomBannerClick.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCustomPopShow, Message.PbMsLogCustomPopShow.getDefaultInstance());
        S_REQUEST_TYPES.put(PbMap.LogCustomPopClick, Message.PbMsLogCustomPopClick.getDefaultInstance());
    }

    private HttpServer mServer;
    private File mFiles = new File(System.getProperty("stub.files", "stubs/files"));
    private Message.PbMcConfigGetBase mConfig;
    private List<Request> mRequests = new ArrayList<Request>();
    private Map<Integer, byte[]> mRawReplies = new HashMap<Integer, byte[]>();
    private Map<Integer, Integer> mStatusReplies = new HashMap<Integer, Integer>();

    public StubServer() throws IOException {
        int port = Integer.parseInt(System.getProperty("stub.server.port", "0"));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        handleRequest(exchange);
                    } else {
                        handleFile(exchange);
                    }
                } catch (IOException | RuntimeException e) {
                    System.out.println("[server] failed: " + e);
                    throw e;
                }
            }
        });
        mServer.start();
        String text = new String(Files.readAllBytes(new File(mFiles, "config.txt").toPath()), StandardCharsets.UTF_8);
        Message.PbMcConfigGetBase.Builder builder = Message.PbMcConfigGetBase.newBuilder();
        TextFormat.merge(text.replace("${server}", getURL()), builder);
        mConfig = builder.build();
    }

    public String getURL() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized Message.PbMcConfigGetBase getConfig() {
        return mConfig;
    }

    public synchronized void setConfig(Message.PbMcConfigGetBase config) {
        mConfig = config;
    }

    /** Answers the operation with these bytes instead of its reply. */
    public synchronized void replyWith(int operation, byte[] raw) {
        mRawReplies.put(operation, raw);
    }

    /** Answers the operation with this HTTP status and no body. */
    public synchronized void failWith(int operation, int status) {
        mStatusReplies.put(operation, status);
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(mRequests);
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        DataInputStream input = new DataInputStream(exchange.getRequestBody());
        int operation = input.readInt();
        byte[] body = input.readAllBytes();
        com.google.protobuf.Message type = S_REQUEST_TYPES.get(operation);
        com.google.protobuf.Message message = type == null ? null : type.getParserForType().parseFrom(body);
        com.google.protobuf.Message shown = message;
        if (message != null && operation != PbMap.ConfigGetBase) {
            // the client info of a log is the one that came with the config request
            shown = message.toBuilder().clearField(message.getDescriptorForType().findFieldByName("mClientInfo")).build();
        }
        System.out.println("[server] " + operation + " " + (shown == null ? "?" : TextFormat.printer().escapingNonAscii(false).shortDebugString(shown)));

        byte[] reply;
        Integer status;
        synchronized (this) {
            mRequests.add(new Request(operation, message));
            reply = mRawReplies.get(operation);
            status = mStatusReplies.get(operation);
        }
        if (status != null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        if (reply == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            if (operation == PbMap.ConfigGetBase) {
                output.writeInt(operation);
                output.writeInt(operation);
                output.write(getConfig().toByteArray());
            } else {
                output.writeInt(2);
                output.writeInt(operation);
                output.write(Message.PbMcDefault.getDefaultInstance().toByteArray());
            }
            reply = bytes.toByteArray();
        }
        send(exchange, "application/octet-stream", reply);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(mFiles, path.substring(path.lastIndexOf('/') + 1));
        if (!path.startsWith("/files/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/vnd.android.package-archive";
        send(exchange, type, Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
