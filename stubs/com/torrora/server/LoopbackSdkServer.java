// Stand-in for the game SDK's server: a loopback HTTP server (JDK HttpServer) answering only the
// paths the SDK calls, with accounts kept in memory. Answers {"code":0,"data":{...}} or an error code;
// the goods list's data holds {"data":[{"goodsId":...}]}, the array GoodsQueryHelper reads.
package com.torrora.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LoopbackSdkServer {
    private static class Account {
        String uid, username, password = "", token = "";
        boolean guest;
        JSONObject bindInfo = new JSONObject();
    }

    /** Settings the init path answers with. */
    public final List<String> loginTypes = new ArrayList<>();
    public JSONObject productConfig = new JSONObject();
    public JSONObject version;
    /** Goods the goods list answers with (null: an answer without the data array). */
    public JSONArray goods = new JSONArray();
    /** Paths in the order they were called, and the events reported. */
    public final List<String> requests = new ArrayList<>();
    public final List<String> events = new ArrayList<>();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 1000;
    private HttpServer server;

    /** Starts on a free loopback port; returns the base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last e-mail code sent to the address for the type (2 register/bind, 4 reset). */
    public synchronized String codeFor(String email, int type) {
        return codes.get(type + ":" + email);
    }

    public synchronized void addEmailAccount(String email, String password) {
        Account a = create("email:" + email, email.substring(0, email.indexOf('@')), false);
        a.password = password;
        put(a.bindInfo, "13", true);
    }

    public synchronized boolean hasAccount(String key) {
        return accounts.containsKey(key);
    }

    public synchronized int count(String path) {
        int n = 0;
        for (String p : requests) {
            if (p.equals(path)) n++;
        }
        return n;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        JSONObject out = new JSONObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject data = answer(path, in);
            out.put("code", 0).put("data", data);
        } catch (ServerError e) {
            put(out, "code", e.code);
            put(out, "message", e.getMessage());
        } catch (Exception e) {
            put(out, "code", 500);
            put(out, "message", String.valueOf(e));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject in) throws Exception {
        String email = in.optString("email");
        switch (path) {
            case "/v1/system/init":
                return new JSONObject().put("loginTypes", new JSONArray(loginTypes))
                        .put("productConfig", productConfig).putOpt("version", version);
            case "/v1/system/goodsList":
                return new JSONObject().putOpt("data", goods);
            case "/v1/user/emailLogin": {
                Account a = accounts.get("email:" + email);
                if (a == null || !a.password.equals(in.optString("password"))) throw new ServerError(1001, "Wrong account or password");
                return login(a);
            }
            case "/v1/user/sendEmailCode": {
                int type = in.optInt("type");
                boolean exists = accounts.containsKey("email:" + email);
                if (type == 2 && exists) throw new ServerError(1002, "E-mail already registered");
                if (type == 4 && !exists) throw new ServerError(1003, "Account not found");
                codes.put(type + ":" + email, String.format("%06d", random.nextInt(1000000)));
                return new JSONObject();
            }
            case "/v1/user/emailRegister": {
                checkCode(email, 2, in);
                if (accounts.containsKey("email:" + email)) throw new ServerError(1002, "E-mail already registered");
                addEmailAccount(email, in.optString("password"));
                return login(accounts.get("email:" + email));
            }
            case "/v1/user/resetPassword": {
                checkCode(email, 4, in);
                Account a = accounts.get("email:" + email);
                a.password = in.optString("password");
                return login(a);
            }
            case "/v1/user/thirdLogin": {
                String key = in.optString("openType") + ":" + in.optString("uid");
                Account a = accounts.get(key);
                if (a == null) {
                    a = create(key, in.optString("userName"), false);
                    put(a.bindInfo, in.optString("openType"), true);
                }
                return login(a);
            }
            case "/v1/user/guestLogin": {
                String key = "guest:" + in.optString("deviceId");
                Account a = accounts.get(key);
                return login(a != null ? a : create(key, "guest" + nextUid, true));
            }
            case "/v1/user/trash":
            case "/v1/user/trashGuest": {
                Account a = byToken(in);
                if (path.endsWith("Guest") != a.guest) throw new ServerError(1005, "Wrong account kind");
                accounts.values().removeIf(x -> x == a);
                return new JSONObject();
            }
            case "/v1/user/bind":
            case "/v1/user/unbind": {
                Account a = byToken(in);
                String type = in.optString("openType");
                if (path.endsWith("unbind")) {
                    a.bindInfo.remove(type);
                } else {
                    accounts.put(type + ":" + in.optString("uid"), a);
                    a.bindInfo.put(type, true);
                }
                return a.bindInfo;
            }
            case "/v1/user/bindEmail": {
                Account a = byToken(in);
                checkCode(email, 2, in);
                a.password = in.optString("password");
                accounts.put("email:" + email, a);
                return a.bindInfo.put("13", true);
            }
            case "/v1/auth/asyUonline":
                byToken(in);
                return new JSONObject();
            case "/v1/report/event":
                events.add(in.optString("event"));
                return new JSONObject();
            default:
                throw new ServerError(404, "Not found: " + path);
        }
    }

    private void checkCode(String email, int type, JSONObject in) throws ServerError {
        String code = codes.get(type + ":" + email);
        if (code == null || !code.equals(in.optString("code"))) throw new ServerError(1004, "Wrong e-mail code");
    }

    private Account byToken(JSONObject in) throws ServerError {
        String token = in.optString("token");
        for (Account a : accounts.values()) {
            if (!token.isEmpty() && a.token.equals(token)) return a;
        }
        throw new ServerError(401, "Not logged in");
    }

    private Account create(String key, String name, boolean guest) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = name;
        a.guest = guest;
        accounts.put(key, a);
        return a;
    }

    private JSONObject login(Account a) throws Exception {
        a.token = Long.toHexString(random.nextLong());
        return new JSONObject().put("uid", a.uid).put("username", a.username).put("token", a.token)
                .put("isGuest", a.guest).put("bindInfo", a.bindInfo);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    private static class ServerError extends Exception {
        final int code;

        ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
