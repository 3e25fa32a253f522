// Stand-in for the maker's client library: adds chosen versions of ClearCase files to a review.
// Each input line is {file path, after version, before version}; a missing (or "local") after
// version is the file as it is in the view, a missing before version is the after version's
// predecessor on the main line (\main\N-1; \main\LATEST for the view's file).
package com.welvitro.ccollab.client.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Scm;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collections.ClosureReturn;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmUtils;
import com.welvitro.scm.impl.clearcase.CcrcClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class CommandAddVersions extends AbstractReviewCommand {

    private static final Pattern MAIN_VERSION = Pattern.compile("\\\\main\\\\(\\d+)$");

    /** Set by handleClearCaseAddVersion; otherwise resolved from the SCM options. */
    private IScmClientConfiguration clientConfig;

    /**
     * Collects one item V per file version and sends them in one go, giving a result C.
     */
    public abstract static class Processor<V, C> {

        /** Throws when the upload cannot go ahead. */
        public abstract void validate(IProgressMonitor monitor) throws CollabClientException;

        protected abstract V createItem(String path, String beforeVersion, byte[] beforeContent, String afterVersion, byte[] afterContent);

        protected abstract C process(List<V> items, IProgressMonitor monitor) throws CollabClientException;
    }

    @Override
    protected void execute(IProgressMonitor monitor) throws CollabClientException {
        executeJson(getReview().getId(), monitor);
    }

    /** Adds the versions to the review and returns the id of the changelist that holds them. */
    protected abstract int executeJson(Integer reviewId, IProgressMonitor monitor) throws CollabClientException;

    /**
     * A processor whose items are the server's file entries; it uploads them as one changelist,
     * adds it to the review and puts the changelist's id into responseClosure.
     */
    protected Processor<JsonObject, Integer> createJsonProcessor(final Integer reviewId, final ClosureReturn<Integer> responseClosure) {
        return new Processor<JsonObject, Integer>() {
            public void validate(IProgressMonitor monitor) throws CollabClientException {
                getEngine().getReview(reviewId);
                monitor.done();
            }

            protected JsonObject createItem(String path, String beforeVersion, byte[] beforeContent, String afterVersion, byte[] afterContent) {
                JsonObject file = Scm.file(path, beforeVersion, afterVersion, afterContent, null);
                if (beforeContent != null) {
                    file.addProperty("baseContent", Base64.getEncoder().encodeToString(beforeContent));
                }
                return file;
            }

            protected Integer process(List<JsonObject> items, IProgressMonitor monitor) throws CollabClientException {
                JsonArray files = new JsonArray();
                for (JsonObject item : items) {
                    files.add(item);
                }
                Changelist changelist = getEngine().scm(ClearCaseSystem.INSTANCE.getToken()).uploadFiles(files, "ClearCase versions");
                getEngine().getReview(reviewId).addChangelist(changelist, getUser());
                responseClosure.set(changelist.getId());
                monitor.done();
                return changelist.getId();
            }
        };
    }

    /**
     * Uploads the lines read from a ClearCase view; unless uploadSameVersionFiles, lines whose
     * after and before versions are the same are left out.
     */
    protected <V, C> C handleClearCaseAddVersion(List<String[]> inputLines, Processor<V, C> processor, IScmClientConfiguration clientConfig,
            boolean uploadSameVersionFiles, IProgressMonitor monitor) throws CollabClientException {
        this.clientConfig = clientConfig;
        List<String[]> lines = new ArrayList<String[]>();
        for (String[] line : inputLines) {
            if (uploadSameVersionFiles || line[1] == null || !line[1].equals(line[2])) {
                lines.add(line);
            }
        }
        return doExecuteTask(processor, monitor, lines);
    }

    /** Reads each line's two versions and has the processor send them. */
    protected <V, C> C doExecuteTask(Processor<V, C> processor, IProgressMonitor monitor, List<String[]> inputLines) throws CollabClientException {
        SubMonitor progress = SubMonitor.convert(monitor, "Reading file versions", inputLines.size() + 1);
        if (clientConfig == null) {
            clientConfig = ScmUtils.requireScm(getScmOptions().getCurrentDirectory(), getScmOptions(), getClientInterface().getAskUser(),
                    progress.split(1), Collections.<IScmSystem>singletonList(ClearCaseSystem.INSTANCE));
        }
        List<V> items = new ArrayList<V>();
        for (String[] line : inputLines) {
            File file = new File(line[0]);
            String after = line[1];
            String before = line[2] != null ? line[2] : predecessor(after);
            byte[] afterContent = content(file, after);
            byte[] beforeContent = before == null ? null : content(file, before);
            items.add(processor.createItem(relativePath(file), before, beforeContent, after == null ? "view" : after, afterContent));
            progress.worked(1);
        }
        return processor.process(items, progress.split(1));
    }

    private static String predecessor(String version) {
        if (version == null || "local".equalsIgnoreCase(version)) {
            return "\\main\\LATEST";
        }
        Matcher matcher = MAIN_VERSION.matcher(version);
        if (matcher.find() && Integer.parseInt(matcher.group(1)) > 0) {
            return version.substring(0, matcher.start()) + "\\main\\" + (Integer.parseInt(matcher.group(1)) - 1);
        }
        return null;
    }

    private byte[] content(File file, String version) throws CollabClientException {
        byte[] content;
        if (version == null || "local".equalsIgnoreCase(version)) {
            try {
                content = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new ScmCommunicationException("Could not read " + file + ": " + e.getMessage(), e);
            }
        } else if (clientConfig instanceof ClearCaseClientConfiguration) {
            content = ((ClearCaseClientConfiguration) clientConfig).getVersionContent(file, version);
        } else if (clientConfig instanceof CcrcClientConfiguration) {
            content = ((CcrcClientConfiguration) clientConfig).getVersionContent(file, version);
        } else {
            throw new CollabClientException("Versions can only be added from ClearCase, not " + clientConfig.getDisplayableConfiguration());
        }
        if (content == null) {
            throw new CollabClientException(file + " has no version " + version);
        }
        return content;
    }

    private String relativePath(File file) {
        File root = clientConfig.getLocalPath();
        if (root != null && file.getAbsoluteFile().toPath().startsWith(root.getAbsoluteFile().toPath())) {
            return root.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
        }
        return file.getPath();
    }
}
