// Stand-in for the maker's client library: the connection to the review server (the stand-in in
// com.welvitro.ccollab.server), one logged-in session talking JSON over HTTP.
package com.welvitro.ccollab.datamodel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Engine {
    private final URL url;
    private final Proxy proxy;
    private String session;

    /**
     * @param url the server's base URL, e.g. http://localhost:8080
     * @param proxy the HTTP proxy, or Proxy.NO_PROXY
     */
    public Engine(URL url, Proxy proxy) {
        this.url = url;
        this.proxy = proxy;
    }

    /** Logs in; a wrong user or password is refused with a CollabClientException. */
    public User login(String user, String password) throws CollabClientException {
        JsonObject request = new JsonObject();
        request.addProperty("user", user);
        request.addProperty("password", password);
        JsonObject answer = call("login", request);
        session = answer.get("session").getAsString();
        return new User(this, answer.get("user").getAsString());
    }

    /** Ends the session; with logout the server is told too (failures then are ignored). */
    public void close(boolean logout) {
        if (logout && session != null) {
            try {
                call("logout", new JsonObject());
            } catch (CollabClientException e) {
                // the session is dropped here anyway
            }
        }
        session = null;
    }

    public Scm scmNone() {
        return new Scm(this, "none");
    }

    /** Uploads go to the server under the given SCM token. */
    public Scm scm(String token) {
        return new Scm(this, token);
    }

    /** A review with no title gets the server's default title. */
    public Review createReview(String title) throws CollabClientException {
        JsonObject request = new JsonObject();
        request.addProperty("title", title);
        return new Review(this, call("reviews/create", request));
    }

    public Review getReview(int id) throws CollabClientException {
        JsonObject request = new JsonObject();
        request.addProperty("id", id);
        return new Review(this, call("review/get", request));
    }

    /** The reviews the logged-in user is the author of, oldest first. */
    public List<Review> getReviews() throws CollabClientException {
        List<Review> reviews = new ArrayList<Review>();
        for (JsonElement review : call("reviews/mine", new JsonObject()).getAsJsonArray("reviews")) {
            reviews.add(new Review(this, review.getAsJsonObject()));
        }
        return reviews;
    }

    /**
     * Posts the request to <url>/api/<action>. A server that cannot be reached, or that does not
     * answer like the review server, gives a CollabClientServerConnectivityException; a refused
     * request gives a CollabClientException with the server's message.
     */
    JsonObject call(String action, JsonObject request) throws CollabClientException {
        String base = url.toExternalForm();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int status;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/api/" + action).openConnection(proxy);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (session != null) {
                connection.setRequestProperty("X-Session", session);
            }
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
        } catch (IOException | ClassCastException e) {
            throw new CollabClientServerConnectivityException("Could not connect to the server at " + url + ": " + e, e);
        }
        JsonObject answer;
        try {
            answer = JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new CollabClientServerConnectivityException("The server at " + url + " is not a review server (HTTP " + status + ")", e);
        }
        if (answer.has("error")) {
            throw new CollabClientException(answer.get("error").getAsString());
        }
        return answer;
    }
}
