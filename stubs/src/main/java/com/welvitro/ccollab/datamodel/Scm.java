// Stand-in for the maker's client library: uploads files of one SCM to the review server as a
// changelist (not yet part of any review; Review.addChangelist attaches it).
package com.welvitro.ccollab.datamodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvitro.CollabClientException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.ScmChangeset;

import java.util.Base64;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class Scm {
    private final Engine engine;
    private final String token;

    Scm(Engine engine, String token) {
        this.engine = engine;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** Uploads the changeset's local files against their base versions. */
    public Changelist uploadChangeset(ScmChangeset changeset, String comment, IProgressMonitor monitor) throws CollabClientException {
        return uploadCheckouts(changeset.getLocalCheckouts(), "local", comment, monitor);
    }

    /** Uploads a submitted or pending changelist of the SCM with its own comment. */
    public Changelist uploadChangelist(IScmChangelist changelist, IProgressMonitor monitor) throws CollabClientException {
        return uploadCheckouts(changelist.getFiles(), changelist.getId(), changelist.getComment(), monitor);
    }

    private Changelist uploadCheckouts(List<IScmLocalCheckout> checkouts, String version, String comment, IProgressMonitor monitor) throws CollabClientException {
        monitor.beginTask("Uploading " + checkouts.size() + " file(s)", checkouts.size() + 1);
        JsonArray files = new JsonArray();
        for (IScmLocalCheckout checkout : checkouts) {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            String path = checkout.getRelativePath() != null ? checkout.getRelativePath() : checkout.getLocalPath().getName();
            monitor.subTask(path);
            byte[] content = checkout.getLocalContent();
            JsonObject file = file(path, checkout.getScmVersion(), content == null ? null : version, content, null);
            byte[] baseContent = checkout.getBaseContent();
            if (baseContent != null) {
                file.addProperty("baseContent", Base64.getEncoder().encodeToString(baseContent));
            }
            if (checkout.getLocalPath() != null) {
                file.addProperty("localPath", checkout.getLocalPath().getAbsolutePath());
            }
            files.add(file);
            monitor.worked(1);
        }
        Changelist changelist = uploadFiles(files, comment);
        monitor.done();
        return changelist;
    }

    /**
     * One file entry for uploadFiles: its path, the base and new version names (either may be
     * null), and its content or its diff text.
     */
    public static JsonObject file(String path, String baseVersion, String version, byte[] content, String diff) {
        JsonObject file = new JsonObject();
        file.addProperty("path", path);
        if (baseVersion != null) {
            file.addProperty("baseVersion", baseVersion);
        }
        if (version != null) {
            file.addProperty("version", version);
        }
        if (content != null) {
            file.addProperty("content", Base64.getEncoder().encodeToString(content));
        }
        if (diff != null) {
            file.addProperty("diff", diff);
        }
        return file;
    }

    /** Uploads the given file entries (see file) as one changelist. */
    public Changelist uploadFiles(JsonArray files, String comment) throws CollabClientException {
        if (files.size() == 0) {
            throw new CollabClientException("There are no files to upload");
        }
        JsonObject request = new JsonObject();
        request.addProperty("scm", token);
        request.addProperty("comment", comment);
        request.add("files", files);
        JsonObject answer = engine.call("changelists/upload", request);
        request.addProperty("id", answer.get("id").getAsInt());
        return new Changelist(request);
    }
}
