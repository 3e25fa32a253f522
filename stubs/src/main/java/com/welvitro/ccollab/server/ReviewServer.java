// Stand-in for the review server: keeps users, reviews, changelists and files in memory, answers the
// client library's JSON API under /api/ and serves the review pages under /go.
package com.welvitro.ccollab.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Usage: ReviewServer PORT USER:PASSWORD... Listens on the loopback address only.
 * <p>
 * JSON API (POST bodies and answers are JSON objects; all but login need the header X-Session):
 * login {user,password} -> {session,user}; logout; reviews/create {title} -> review;
 * review/get {id} -> review; reviews/mine -> {reviews}; changelists/upload {scm,comment,files} ->
 * {id}; review/addchangelist {reviewId,changelistId}; actionitems -> {items};
 * review/commit {id}; review/advance {id}. Errors answer {error} with status 400, 401 or 404.
 */
public class ReviewServer {

    static final String[] PHASES = {"Planning", "Inspection", "Completed"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, String> passwords = new LinkedHashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<Integer, JsonObject> reviews = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> changelists = new HashMap<Integer, JsonObject>();
    private int nextReviewId = 1;
    private int nextChangelistId = 1;
    private HttpServer server;

    public ReviewServer(Map<String, String> passwords) {
        this.passwords.putAll(passwords);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ReviewServer PORT USER:PASSWORD [USER:PASSWORD...]");
            System.exit(2);
        }
        Map<String, String> users = new LinkedHashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            if (colon <= 0) {
                System.err.println("not USER:PASSWORD: " + args[i]);
                System.exit(2);
            }
            users.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        ReviewServer reviewServer = new ReviewServer(users);
        reviewServer.start(Integer.parseInt(args[0]));
        System.out.println("Review server listening on http://localhost:" + reviewServer.getPort() + "/ for " + users.keySet());
    }

    /** Starts listening on the loopback address; port 0 picks a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/go", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handlePage(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- JSON API ----

    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        String json;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String action = exchange.getRequestURI().getPath().substring("/api/".length());
            synchronized (this) {
                json = GSON.toJson(answer(action, exchange.getRequestHeaders().getFirst("X-Session"), request));
            }
        } catch (ApiError e) {
            status = e.status;
            answer.addProperty("error", e.getMessage());
            json = GSON.toJson(answer);
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("error", "Bad request: " + e);
            json = GSON.toJson(answer);
        }
        send(exchange, status, "application/json", json);
    }

    private JsonObject answer(String action, String session, JsonObject request) throws ApiError {
        if ("login".equals(action)) {
            String user = string(request, "user");
            String password = string(request, "password");
            if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(password)) {
                throw new ApiError(401, "Invalid user name or password");
            }
            String newSession = UUID.randomUUID().toString();
            sessions.put(newSession, user);
            JsonObject answer = new JsonObject();
            answer.addProperty("session", newSession);
            answer.addProperty("user", user);
            return answer;
        }
        String user = session == null ? null : sessions.get(session);
        if (user == null) {
            throw new ApiError(401, "Not logged in");
        }
        JsonObject answer = new JsonObject();
        if ("logout".equals(action)) {
            sessions.remove(session);
        } else if ("reviews/create".equals(action)) {
            String title = string(request, "title");
            JsonObject review = new JsonObject();
            review.addProperty("id", nextReviewId);
            review.addProperty("title", title == null || title.trim().isEmpty() ? "Untitled Review" : title);
            review.addProperty("author", user);
            review.addProperty("phase", PHASES[0]);
            review.addProperty("committed", false);
            review.add("changelists", new JsonArray());
            reviews.put(nextReviewId++, review);
            return review;
        } else if ("review/get".equals(action)) {
            return findReview(request.get("id").getAsInt());
        } else if ("reviews/mine".equals(action)) {
            JsonArray mine = new JsonArray();
            for (JsonObject review : reviews.values()) {
                if (user.equals(review.get("author").getAsString())) {
                    mine.add(review);
                }
            }
            answer.add("reviews", mine);
        } else if ("changelists/upload".equals(action)) {
            JsonObject changelist = new JsonObject();
            changelist.addProperty("id", nextChangelistId);
            changelist.addProperty("scm", string(request, "scm"));
            changelist.addProperty("comment", string(request, "comment"));
            changelist.addProperty("author", user);
            changelist.add("files", request.has("files") ? request.getAsJsonArray("files") : new JsonArray());
            changelists.put(nextChangelistId++, changelist);
            answer.addProperty("id", changelist.get("id").getAsInt());
        } else if ("review/addchangelist".equals(action)) {
            JsonObject review = findReview(request.get("reviewId").getAsInt());
            JsonObject changelist = changelists.get(request.get("changelistId").getAsInt());
            if (changelist == null || !user.equals(changelist.get("author").getAsString())) {
                throw new ApiError(404, "No changelist " + request.get("changelistId") + " uploaded by " + user);
            }
            if (PHASES[2].equals(review.get("phase").getAsString())) {
                throw new ApiError(400, "Review " + review.get("id") + " is completed; no changes can be added");
            }
            review.getAsJsonArray("changelists").add(changelist);
            return review;
        } else if ("actionitems".equals(action)) {
            answer.add("items", actionItems(user));
        } else if ("review/commit".equals(action)) {
            JsonObject review = findReview(request.get("id").getAsInt());
            if (!PHASES[2].equals(review.get("phase").getAsString())) {
                throw new ApiError(400, "Review " + review.get("id") + " is not completed yet");
            }
            review.addProperty("committed", true);
            return review;
        } else if ("review/advance".equals(action)) {
            return advance(findReview(request.get("id").getAsInt()));
        } else {
            throw new ApiError(404, "Unknown request " + action);
        }
        return answer;
    }

    private JsonObject findReview(int id) throws ApiError {
        JsonObject review = reviews.get(id);
        if (review == null) {
            throw new ApiError(404, "No review with id " + id);
        }
        return review;
    }

    private JsonObject advance(JsonObject review) throws ApiError {
        String phase = review.get("phase").getAsString();
        if (PHASES[0].equals(phase)) {
            review.addProperty("phase", PHASES[1]);
        } else if (PHASES[1].equals(phase)) {
            review.addProperty("phase", PHASES[2]);
        } else {
            throw new ApiError(400, "Review " + review.get("id") + " is already completed");
        }
        return review;
    }

    /**
     * Own review in Planning: needs to be started. Own review in Inspection: in progress; anyone
     * else's: needs inspection. Own review Completed and not committed: needs commit.
     */
    private JsonArray actionItems(String user) {
        JsonArray items = new JsonArray();
        for (JsonObject review : reviews.values()) {
            int id = review.get("id").getAsInt();
            String title = review.get("title").getAsString();
            String phase = review.get("phase").getAsString();
            boolean own = user.equals(review.get("author").getAsString());
            String type = null;
            String text = null;
            String page = "ReviewDisplay";
            if (own && PHASES[0].equals(phase)) {
                type = "REVIEW_NEEDS_START";
                text = "Review #" + id + " \"" + title + "\" needs to be started";
                page = "NewReview";
            } else if (own && PHASES[1].equals(phase)) {
                type = "REVIEW_IN_PROGRESS";
                text = "Review #" + id + " \"" + title + "\" is in inspection";
            } else if (PHASES[1].equals(phase)) {
                type = "REVIEW_NEEDS_INSPECTION";
                text = "Review #" + id + " \"" + title + "\" by " + review.get("author").getAsString() + " needs inspection";
            } else if (own && PHASES[2].equals(phase) && !review.get("committed").getAsBoolean()) {
                type = "REVIEW_NEEDS_COMMIT";
                text = "Review #" + id + " \"" + title + "\" is completed and needs to be committed";
            }
            if (type != null) {
                JsonObject item = new JsonObject();
                item.addProperty("type", type);
                item.addProperty("reviewId", id);
                item.addProperty("reviewTitle", title);
                item.addProperty("text", text);
                item.addProperty("url", "go?page=" + page + "&reviewid=" + id);
                items.add(item);
            }
        }
        return items;
    }

    // ---- HTML pages ----

    private void handlePage(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String page = query.get("page");
        String html;
        int status = 200;
        try {
            synchronized (this) {
                JsonObject review = findReview(Integer.parseInt(String.valueOf(query.get("reviewid"))));
                if ("POST".equals(exchange.getRequestMethod()) && "Advance".equals(page)) {
                    advance(review);
                    exchange.getResponseHeaders().add("Location", "/go?page=ReviewDisplay&reviewid=" + review.get("id"));
                    send(exchange, 303, "text/plain", "");
                    return;
                }
                if (!"NewReview".equals(page) && !"ReviewDisplay".equals(page)) {
                    throw new ApiError(404, "Unknown page " + page);
                }
                html = reviewPage(review, page);
            }
        } catch (ApiError e) {
            status = e.status;
            html = "<html><head><title>Error</title></head><body><h1>Error</h1><p>" + escape(e.getMessage()) + "</p></body></html>";
        } catch (NumberFormatException e) {
            status = 404;
            html = "<html><head><title>Error</title></head><body><h1>Error</h1><p>No review id " + escape(query.get("reviewid")) + "</p></body></html>";
        }
        send(exchange, status, "text/html; charset=UTF-8", html);
    }

    private String reviewPage(JsonObject review, String page) {
        int id = review.get("id").getAsInt();
        String phase = review.get("phase").getAsString();
        StringBuilder html = new StringBuilder();
        html.append("<html><head><title>Review #").append(id).append("</title></head><body>\n");
        html.append("<h1>").append("NewReview".equals(page) ? "New Review" : "Review").append(" #").append(id).append(": ")
                .append(escape(review.get("title").getAsString())).append("</h1>\n");
        html.append("<p>Author: ").append(escape(review.get("author").getAsString())).append("<br>Phase: ").append(phase);
        if (PHASES[2].equals(phase)) {
            html.append("<br>Committed: ").append(review.get("committed").getAsBoolean() ? "yes" : "no");
        }
        html.append("</p>\n");
        if (!PHASES[2].equals(phase)) {
            String next = PHASES[0].equals(phase) ? "Begin Inspection" : "Complete Review";
            html.append("<form method=\"post\" action=\"/go?page=Advance&amp;reviewid=").append(id)
                    .append("\"><button type=\"submit\">").append(next).append("</button></form>\n");
        }
        JsonArray reviewChangelists = review.getAsJsonArray("changelists");
        html.append("<h2>Changelists (").append(reviewChangelists.size()).append(")</h2>\n");
        for (JsonElement element : reviewChangelists) {
            JsonObject changelist = element.getAsJsonObject();
            JsonArray files = changelist.getAsJsonArray("files");
            html.append("<h3>Changelist ").append(changelist.get("id")).append(" [").append(escape(string(changelist, "scm"))).append("]: ")
                    .append(escape(string(changelist, "comment"))).append(" (").append(files.size()).append(files.size() == 1 ? " file" : " files").append(")</h3>\n");
            for (JsonElement fileElement : files) {
                JsonObject file = fileElement.getAsJsonObject();
                html.append("<h4>").append(escape(string(file, "path")));
                if (string(file, "baseVersion") != null) {
                    html.append(" base ").append(escape(string(file, "baseVersion")));
                }
                if (string(file, "version") != null) {
                    html.append(" version ").append(escape(string(file, "version")));
                }
                html.append("</h4>\n");
                if (string(file, "diff") != null) {
                    html.append("<pre>").append(escape(string(file, "diff"))).append("</pre>\n");
                } else if (string(file, "content") != null) {
                    html.append(contentHtml(string(file, "path"), Base64.getDecoder().decode(string(file, "content"))));
                } else {
                    html.append("<p>(deleted)</p>\n");
                }
                if (string(file, "baseContent") != null) {
                    html.append("<details><summary>base version</summary>\n")
                            .append(contentHtml(string(file, "path"), Base64.getDecoder().decode(string(file, "baseContent"))))
                            .append("</details>\n");
                }
            }
        }
        html.append("</body></html>\n");
        return html.toString();
    }

    /** Text as it is, images inline, anything else by its size. */
    private static String contentHtml(String path, byte[] content) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            String type = lower.endsWith(".png") ? "png" : lower.endsWith(".gif") ? "gif" : "jpeg";
            return "<img alt=\"" + escape(path) + "\" src=\"data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(content) + "\">\n";
        }
        try {
            String text = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(content)).toString();
            if (text.indexOf('\0') < 0) {
                return "<pre>" + escape(text) + "</pre>\n";
            }
        } catch (CharacterCodingException e) {
            // binary, below
        }
        return "<p>(binary, " + content.length + " bytes)</p>\n";
    }

    // ---- helpers ----

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
