/*
 * Stand-in for the feedback paths of the SDK's servers (LoginUrls feedback_type, create_thread, get_threads,
 * thread/detail, create_post, report_helpful, upload/image, status). Threads, their messages and uploaded
 * pictures are kept per user (open_id); customer-service replies (supportReply) count as unread until the
 * user opens the thread. Uploaded pictures are written to a temp folder and their "url" is that file's path,
 * since this server answers JSON only.
 */
package com.ss.union.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeedbackRoutes {

    private static final String BASE = "/game_sdk/light_game/feedback/";
    private static final String KEY = "feedback.threads";
    private static final String[] TYPES = {"账号问题", "充值问题", "游戏问题", "其他"};

    public static void register(LocalServer server) {
        server.route(BASE + "feedback_type", request -> new JSONArray(TYPES));
        server.route(BASE + "create_thread", request -> {
            String type = required(request, "feedback_type_name");
            String content = required(request, "content");
            JSONObject thread = new JSONObject()
                    .put("id", nextId(server))
                    .put("open_id", user(request))
                    .put("feedback_type_name", type)
                    .put("content", content)
                    .put("mobile_phone", String.valueOf(request.param("mobile_phone")))
                    .put("images", images(server, request.param("images")))
                    .put("created_at", System.currentTimeMillis() / 1000)
                    .put("messages", new JSONArray())
                    .put("unread", 0);
            synchronized (threads(server)) {
                threads(server).add(thread);
            }
            return new JSONObject().put("thread_id", thread.getLong("id"));
        });
        server.route(BASE + "get_threads", request -> {
            String user = user(request);
            JSONArray list = new JSONArray();
            synchronized (threads(server)) {
                for (int i = threads(server).size() - 1; i >= 0; i--) {
                    JSONObject thread = threads(server).get(i);
                    if (user.equals(thread.getString("open_id"))) {
                        list.put(new JSONObject()
                                .put("id", thread.getLong("id"))
                                .put("feedback_type_name", thread.getString("feedback_type_name"))
                                .put("content", thread.getString("content"))
                                .put("has_new_reply", thread.getInt("unread") > 0)
                                .put("images", thread.getJSONArray("images"))
                                .put("created_at", thread.getLong("created_at")));
                    }
                }
            }
            return new JSONObject().put("threads", list);
        });
        server.route(BASE + "thread/detail", request -> {
            synchronized (threads(server)) {
                JSONObject thread = find(server, request);
                thread.put("unread", 0);
                return new JSONObject(thread.toString());
            }
        });
        server.route(BASE + "create_post", request -> {
            String content = required(request, "content");
            synchronized (threads(server)) {
                JSONObject thread = find(server, request);
                thread.getJSONArray("messages").put(message(server, 2, thread.getString("open_id"), content,
                        images(server, request.param("images"))));
            }
            return null;
        });
        server.route(BASE + "report_helpful", request -> {
            String helpful = required(request, "is_helpful");
            synchronized (threads(server)) {
                find(server, request).put("is_helpful", Boolean.parseBoolean(helpful));
            }
            return null;
        });
        server.route(BASE + "status", request -> {
            String user = user(request);
            int threadCount = 0;
            int replyCount = 0;
            synchronized (threads(server)) {
                for (JSONObject thread : threads(server)) {
                    if (user.equals(thread.getString("open_id")) && thread.getInt("unread") > 0) {
                        threadCount++;
                        replyCount += thread.getInt("unread");
                    }
                }
            }
            return new JSONObject().put("unread_thread_count", threadCount).put("unread_reply_count", replyCount);
        });
        server.route("/game_sdk/light_game/upload/image", request -> {
            user(request);
            List<LocalServer.Part> parts = request.files.get("images");
            if (parts == null || parts.isEmpty()) {
                throw new LocalServer.ApiError(1, "no images");
            }
            JSONArray uploaded = new JSONArray();
            for (LocalServer.Part part : parts) {
                String uri = "feedback/" + UUID.randomUUID();
                File file = File.createTempFile("lg_upload_", "_" + part.fileName);
                file.deleteOnExit();
                Files.write(file.toPath(), part.data);
                JSONObject image = new JSONObject().put("uri", uri).put("url", file.getAbsolutePath());
                server.store.put("feedback.image." + uri, image);
                uploaded.put(image);
            }
            return uploaded;
        });
    }

    /** A customer-service reply to a thread; it is unread until the user opens the thread. */
    public static void supportReply(LocalServer server, long threadId, String content) throws Exception {
        synchronized (threads(server)) {
            for (JSONObject thread : threads(server)) {
                if (thread.getLong("id") == threadId) {
                    thread.getJSONArray("messages").put(message(server, 1, "客服", content, new JSONArray()));
                    thread.put("unread", thread.getInt("unread") + 1);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no thread " + threadId);
    }

    /** The stored thread (with its is_helpful mark once reported), or null. */
    public static JSONObject thread(LocalServer server, long threadId) throws Exception {
        synchronized (threads(server)) {
            for (JSONObject thread : threads(server)) {
                if (thread.getLong("id") == threadId) {
                    return new JSONObject(thread.toString());
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> threads(LocalServer server) {
        return (List<JSONObject>) server.store.computeIfAbsent(KEY, k -> new ArrayList<JSONObject>());
    }

    private static long nextId(LocalServer server) {
        synchronized (server.store) {
            long id = (Long) server.store.getOrDefault("feedback.nextId", 1L);
            server.store.put("feedback.nextId", id + 1);
            return id;
        }
    }

    private static JSONObject message(LocalServer server, int senderType, String sender, String content,
                                      JSONArray images) throws Exception {
        return new JSONObject().put("id", nextId(server)).put("sender_type", senderType).put("sender_name", sender)
                .put("content", content).put("images", images).put("created_at", System.currentTimeMillis() / 1000);
    }

    /** The thread named by thread_id, if it is the user's own. */
    private static JSONObject find(LocalServer server, LocalServer.Request request) throws Exception {
        String user = user(request);
        long id = Long.parseLong(required(request, "thread_id"));
        for (JSONObject thread : threads(server)) {
            if (thread.getLong("id") == id && user.equals(thread.getString("open_id"))) {
                return thread;
            }
        }
        throw new LocalServer.ApiError(4, "no such thread");
    }

    /** Uploaded pictures, from their comma-joined uris. */
    private static JSONArray images(LocalServer server, String uris) throws Exception {
        JSONArray images = new JSONArray();
        if (uris != null && !uris.isEmpty()) {
            for (String uri : uris.split(",")) {
                Object image = server.store.get("feedback.image." + uri);
                if (image == null) {
                    throw new LocalServer.ApiError(3, "unknown image " + uri);
                }
                images.put(image);
            }
        }
        return images;
    }

    private static String user(LocalServer.Request request) throws LocalServer.ApiError {
        return required(request, "open_id");
    }

    private static String required(LocalServer.Request request, String name) throws LocalServer.ApiError {
        String value = request.param(name);
        if (value == null || value.isEmpty()) {
            throw new LocalServer.ApiError(2, name + " is missing");
        }
        return value;
    }
}
