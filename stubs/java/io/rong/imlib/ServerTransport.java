// Stand-in for the RongCloud IM SDK's link to its IM server (part of the io.rong.imlib.RongIMClient
// stand-in): talks HTTP to the app's server stand-in at the address config.json gives "msvr://".
// connect posts the IM token to im/connect and gets the user id; send posts each message (sender,
// target, conversation type, objectName, encode() bytes as base64, sent time, uid) to im/send; while
// connected a thread polls im/poll every 500 ms and hands what arrived to
// RongIMClient.receiveMessage on the main thread. Requests run on a worker thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Unlike RongCloud's SDK, which talks to RongCloud's own IM service, messages here go only through
 * the app's server, and incoming ones arrive only when the polling loop fetches them rather than
 * over a pushed connection.
 */
class ServerTransport implements RongIMClient.Transport {
    private static final String TAG = "ServerTransport";
    private static final long POLL_INTERVAL_MS = 500;
    private static final long REQUEST_TIMEOUT_MS = 15000;

    private final String baseUrl;
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String imToken;
    private Thread poller;

    ServerTransport(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** The "msvr://" address from the app's assets/config.json, or null. */
    static String serverAddress(Context context) {
        try {
            InputStream in = context.getAssets().open("config.json");
            try {
                JSONObject config = new JSONObject(new String(readAll(in), "UTF-8"));
                return config.getJSONObject("ServerAddress").optString("msvr://", null);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            RLog.e(TAG, "no server address in config.json: " + e);
            return null;
        }
    }

    @Override
    public String connect(String token) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("imToken", token);
        JSONObject result = call("im/connect.action", params);
        String userId = result == null ? null : result.optString("userId", null);
        if (userId == null) {
            return null;
        }
        synchronized (this) {
            imToken = token;
            if (poller == null) {
                poller = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        poll(Thread.currentThread());
                    }
                }, "im-poll");
                poller.setDaemon(true);
                poller.start();
            }
        }
        return userId;
    }

    @Override
    public RongIMClient.ErrorCode send(Message message) {
        MessageContent content = message.getContent();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("imToken", imToken);
        params.put("senderUserId", message.getSenderUserId());
        params.put("targetId", message.getTargetId());
        params.put("conversationType", message.getConversationType().name());
        params.put("objectName", message.getObjectName());
        params.put("content", Base64.encodeToString(content.encode(), Base64.NO_WRAP));
        params.put("sentTime", String.valueOf(message.getSentTime()));
        params.put("uid", UUID.randomUUID().toString());
        String[] status = new String[1];
        JSONObject result = call("im/send.action", params, status);
        if (result != null) {
            return null;
        }
        try {
            return RongIMClient.ErrorCode.valueOf(status[0]);
        } catch (RuntimeException e) {
            return status[0] == null ? RongIMClient.ErrorCode.NOT_CONNECTED : RongIMClient.ErrorCode.UNKNOWN;
        }
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            imToken = null;
            if (poller != null) {
                poller.interrupt();
                poller = null;
            }
        }
    }

    /** Fetches this user's new messages until disconnected and delivers each batch in order. */
    private void poll(Thread self) {
        while (true) {
            String token;
            synchronized (this) {
                if (poller != self) {
                    return;
                }
                token = imToken;
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("imToken", token);
            JSONObject result = call("im/poll.action", params);
            JSONArray list = result == null ? null : result.optJSONArray("messages");
            if (list != null && list.length() > 0) {
                final List<Message> batch = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    Message message = toMessage(list.optJSONObject(i));
                    if (message != null) {
                        batch.add(message);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < batch.size(); i++) {
                            RongIMClient.getInstance().receiveMessage(batch.get(i), batch.size() - 1 - i);
                        }
                    }
                });
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A polled message rebuilt with its registered content type; null for an unknown type. */
    private static Message toMessage(JSONObject json) {
        if (json == null) {
            return null;
        }
        String objectName = json.optString("objectName");
        MessageContent content = RongIMClient.decode(objectName,
                Base64.decode(json.optString("content"), Base64.DEFAULT));
        if (content == null) {
            RLog.e(TAG, "dropped a message of unknown type " + objectName);
            return null;
        }
        Conversation.ConversationType type;
        try {
            type = Conversation.ConversationType.valueOf(json.optString("conversationType"));
        } catch (RuntimeException e) {
            return null;
        }
        Message message = Message.obtain(json.optString("targetId"), type, content);
        message.setObjectName(objectName);
        message.setSenderUserId(json.optString("senderUserId"));
        message.setSentTime(json.optLong("sentTime"));
        return message;
    }

    private JSONObject call(String path, Map<String, String> params) {
        return call(path, params, new String[1]);
    }

    /**
     * Posts the params as a form on the request thread and waits; returns the envelope's result
     * object on success, else null with status[0] set to the server's status (null if unreachable).
     */
    private JSONObject call(final String path, final Map<String, String> params, final String[] status) {
        try {
            String text = requests.submit(new java.util.concurrent.Callable<String>() {
                @Override
                public String call() throws Exception {
                    return post(path, params);
                }
            }).get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            JSONObject envelope = new JSONObject(text);
            if (envelope.optBoolean("success")) {
                JSONObject result = envelope.optJSONObject("result");
                return result == null ? new JSONObject() : result;
            }
            status[0] = envelope.optString("status");
            RLog.e(TAG, path + ": " + envelope.optString("msg"));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            RLog.e(TAG, path + " failed: " + e);
        }
        return null;
    }

    private String post(String path, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            return in == null ? "{}" : new String(readAll(in), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
