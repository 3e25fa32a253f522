// Stand-in for the maker's client library: a changelist uploaded to the review server.
package com.welvitro.ccollab.datamodel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Changelist {
    private final JsonObject data;

    Changelist(JsonObject data) {
        this.data = data;
    }

    public int getId() {
        return data.get("id").getAsInt();
    }

    public String getScmToken() {
        return string(data, "scm");
    }

    public String getComment() {
        return string(data, "comment");
    }

    /** The paths of its files, in upload order. */
    public List<String> getFilePaths() {
        List<String> paths = new ArrayList<String>();
        for (JsonElement file : data.getAsJsonArray("files")) {
            paths.add(file.getAsJsonObject().get("path").getAsString());
        }
        return paths;
    }

    /** The file's absolute local path when it was uploaded from a working copy, else null. */
    public String getLocalPath(String path) {
        JsonObject file = file(path);
        return file == null ? null : string(file, "localPath");
    }

    /** The uploaded content of the file (its diff text for a diff upload); null if there is none. */
    public byte[] getFileContent(String path) {
        JsonObject file = file(path);
        if (file == null) {
            return null;
        }
        if (string(file, "diff") != null) {
            return string(file, "diff").getBytes(StandardCharsets.UTF_8);
        }
        return string(file, "content") == null ? null : Base64.getDecoder().decode(string(file, "content"));
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private JsonObject file(String path) {
        for (JsonElement file : data.getAsJsonArray("files")) {
            if (path.equals(file.getAsJsonObject().get("path").getAsString())) {
                return file.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Changelist " + getId() + " [" + getScmToken() + "] " + getFilePaths();
    }
}
