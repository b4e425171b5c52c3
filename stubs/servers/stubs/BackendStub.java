/*
 * Stand-in for the app's backend server (the code's http://203.0.113.10:8889/User/Entrance can't
 * be had here). It runs on a free loopback port and keeps real state: users and their bound
 * watches (each carrying the watch gateway stand-in's ip and port), the pedometer flag and
 * insurance status per watch, unread alarm and chat messages per user (handed out once) and the
 * voice files those point at. Requests are the app's POST {"code": ..., "data": {...}}; answers
 * are JSON objects with result (0 is success) and message.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendStub {
    public final WatchGatewayStub gateway;
    private final HttpServer server;
    /** userID to its bound watches by watchID */
    private final Map<String, Map<String, JsonObject>> users = new HashMap<>();
    private final Map<String, JsonArray> alarms = new HashMap<>();
    private final Map<String, Map<String, JsonArray>> chats = new HashMap<>();
    private final Map<String, Integer> insurance = new HashMap<>();
    private final Map<String, byte[]> voices = new HashMap<>();
    private int nextId = 1;

    public BackendStub() throws IOException {
        gateway = new WatchGatewayStub(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/User/Entrance", this::entrance);
        server.createContext("/voice/", this::voice);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/User/Entrance";
    }

    public void stop() {
        server.stop(0);
        gateway.stop();
    }

    public synchronized void addUser(String userID) {
        users.putIfAbsent(userID, new LinkedHashMap<>());
    }

    /** Binds a watch (the app's Watch fields) to the user; the watch is reached through the gateway. */
    public synchronized void bindWatch(String userID, JsonObject watch) {
        watch.addProperty("ip", "127.0.0.1");
        watch.addProperty("port", gateway.port());
        addUser(userID);
        users.get(userID).put(watch.get("watchID").getAsString(), watch);
    }

    public synchronized JsonObject watch(String userID, String watchID) {
        return users.containsKey(userID) ? users.get(userID).get(watchID) : null;
    }

    public synchronized void setInsurance(String watchID, int status) {
        insurance.put(watchID, status);
    }

    public synchronized void addAlarm(String userID, String wID, String type, String content) {
        JsonObject alarm = message(wID, content);
        alarm.addProperty("type", type);
        alarms.computeIfAbsent(userID, k -> new JsonArray()).add(alarm);
    }

    /** A voice message from the watch, its file served by this stand-in. */
    public synchronized void addVoice(String userID, String wID, byte[] voice) {
        String name = "v" + nextId + ".amr";
        voices.put(name, voice);
        JsonObject chat = message(wID, "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/" + name);
        chat.addProperty("content_type", "0");
        chats.computeIfAbsent(userID, k -> new LinkedHashMap<>()).computeIfAbsent(wID, k -> new JsonArray()).add(chat);
    }

    private JsonObject message(String wID, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("msg_id", "m" + nextId++);
        message.addProperty("wID", wID);
        message.addProperty("content", content);
        message.addProperty("create_time", "2026-12-15 10:00:00");
        return message;
    }

    synchronized boolean hasChat(String userID) {
        return chats.containsKey(userID);
    }

    synchronized boolean hasAlarm(String userID) {
        return alarms.containsKey(userID);
    }

    synchronized boolean knowsWatch(String watchID) {
        return users.values().stream().anyMatch(watches -> watches.containsKey(watchID));
    }

    private synchronized JsonObject answer(String code, JsonObject data) {
        JsonObject answer = new JsonObject();
        String userID = data.has("userID") ? data.get("userID").getAsString() : null;
        String watchID = data.has("watchID") ? data.get("watchID").getAsString() : null;
        Map<String, JsonObject> watches = users.get(userID);
        if (watches == null) {
            return failure(answer, "用户不存在");
        }
        switch (code) {
            case "10010":
                JsonArray list = new JsonArray();
                watches.values().forEach(list::add);
                answer.add("watchList", list);
                break;
            case "10021":
                if (watches.remove(watchID) == null) {
                    return failure(answer, "手表未绑定");
                }
                break;
            case "10029":
                if (!watches.containsKey(watchID)) {
                    return failure(answer, "手表未绑定");
                }
                watches.get(watchID).addProperty("pedometerOnOFF", data.get("onOFF").getAsInt());
                break;
            case "10030":
                answer.add("amlList", alarms.containsKey(userID) ? alarms.remove(userID) : new JsonArray());
                JsonArray watchList = new JsonArray();
                Map<String, JsonArray> userChats = chats.remove(userID);
                if (userChats != null) {
                    userChats.forEach((wID, msgList) -> {
                        JsonObject entity = new JsonObject();
                        entity.addProperty("wID", wID);
                        entity.add("msgList", msgList);
                        watchList.add(entity);
                    });
                }
                answer.add("watchList", watchList);
                break;
            default:
                return failure(answer, "未知的请求");
        }
        answer.addProperty("result", 0);
        answer.addProperty("message", "");
        return answer;
    }

    private synchronized JsonObject insuranceAnswer(JsonObject data) {
        JsonObject answer = new JsonObject();
        String watchID = data.has("watch_id") ? data.get("watch_id").getAsString() : null;
        if (!knowsWatch(watchID)) {
            return failure(answer, "手表不存在");
        }
        answer.addProperty("result", 0);
        answer.addProperty("message", "");
        answer.addProperty("status", insurance.getOrDefault(watchID, 0));
        return answer;
    }

    private static JsonObject failure(JsonObject answer, String message) {
        answer.addProperty("result", 1);
        answer.addProperty("message", message);
        return answer;
    }

    private void entrance(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String code = request.get("code").getAsString();
        JsonObject data = request.getAsJsonObject("data");
        JsonObject answer = code.equals("10050") ? insuranceAnswer(data) : answer(code, data);
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void voice(HttpExchange exchange) throws IOException {
        byte[] voice;
        synchronized (this) {
            voice = voices.get(exchange.getRequestURI().getPath().substring("/voice/".length()));
        }
        if (voice == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, voice);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
