// Stand-in for the maker's SCM library: a Subversion working copy, answered by running svn.
package com.welvitro.scm.impl.subversion;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmLocalCheckout.ChangeType;
import com.welvitro.scm.impl.common.AbstractClientConfiguration;
import com.welvitro.scm.impl.common.CommandLine;
import com.welvitro.scm.impl.common.ScmChangelist;
import com.welvitro.scm.impl.common.ScmFileCheckout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubversionClientConfiguration extends AbstractClientConfiguration {

    public SubversionClientConfiguration(File root, IScmOptions options) {
        super(SubversionSystem.INSTANCE, root, options);
    }

    private List<String> svnCommand(String... args) {
        List<String> command = command(exe(options == null ? null : options.getSvnExe(), "svn"), args);
        command.add("--non-interactive");
        if (options != null && options.getSvnUser() != null && options.getSvnUser().length() > 0) {
            command.addAll(Arrays.asList("--username", options.getSvnUser()));
            if (options.getSvnPassword() != null) {
                command.addAll(Arrays.asList("--password", options.getSvnPassword()));
            }
        }
        return command;
    }

    private CommandLine svn(String... args) throws ScmCommunicationException {
        return CommandLine.run(root, svnCommand(args));
    }

    private Document svnXml(String... args) throws ScmCommunicationException {
        return parse(svn(args).out);
    }

    /** One item of svn info, e.g. "url" or "wc-root". */
    String info(File target, String item) throws ScmCommunicationException {
        return svn("info", "--show-item", item, target.getPath()).getText().trim();
    }

    /** Schedules lost files (or the highest lost folder above them) for removal, then commits just those. */
    @Override
    public void commit(List<File> files, String comment, IProgressMonitor monitor) throws ScmCommunicationException {
        List<String> args = new ArrayList<String>(Arrays.asList("commit", "-m", comment));
        for (File file : files) {
            while (!file.getAbsoluteFile().getParentFile().exists()) {
                file = file.getAbsoluteFile().getParentFile();
            }
            if (!file.exists()) {
                svn("rm", "-q", file.getAbsolutePath());
            }
            args.add(file.getAbsolutePath());
        }
        svn(args.toArray(new String[0]));
    }

    public String getDisplayableConfiguration() {
        try {
            return "Subversion working copy " + root + " of " + info(root, "url") + " at revision " + info(root, "revision");
        } catch (ScmCommunicationException e) {
            return "Subversion working copy " + root + " (" + e.getMessage() + ")";
        }
    }

    /** The repository root URL, or null when svn cannot tell. */
    public String getHighestAccessibleUrl() {
        try {
            return info(root, "repos-root-url");
        } catch (ScmCommunicationException e) {
            log.warn("Could not get the repository root of " + root, e);
            return null;
        }
    }

    public void logStatus(IProgressMonitor monitor) throws ScmCommunicationException {
        logOutput("status", svn("status").getText());
    }

    public List<IScmLocalCheckout> getModifiedFiles(File path, IProgressMonitor monitor) throws ScmCommunicationException {
        return new ArrayList<IScmLocalCheckout>(getStatus(path, false).keySet());
    }

    public IScmLocalCheckout getLocalCheckout(File file, IProgressMonitor monitor) throws ScmCommunicationException {
        if (file.isDirectory()) {
            return null;
        }
        for (IScmLocalCheckout checkout : getStatus(file, true).keySet()) {
            return checkout;
        }
        return null;
    }

    /** Changed (with all, also unchanged) files under path, each with its changelist name or null. */
    private Map<IScmLocalCheckout, String> getStatus(File path, boolean all) throws ScmCommunicationException {
        Map<IScmLocalCheckout, String> result = new LinkedHashMap<IScmLocalCheckout, String>();
        // -v also lists the files of a folder scheduled for removal
        NodeList entries = svnXml("status", "--xml", "-v", path.getAbsolutePath()).getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            File file = new File(entry.getAttribute("path"));
            Element status = (Element) entry.getElementsByTagName("wc-status").item(0);
            ChangeType changeType = changeType(status.getAttribute("item"));
            if (changeType == null || (changeType == ChangeType.UNCHANGED && !all)
                    || (file.exists() ? file.isDirectory() : info(file, "kind").equals("dir"))) {
                continue;
            }
            String changelist = null;
            if (entry.getParentNode() instanceof Element && ((Element) entry.getParentNode()).getTagName().equals("changelist")) {
                changelist = ((Element) entry.getParentNode()).getAttribute("name");
            }
            String revision = status.getAttribute("revision");
            final String target = file.getAbsolutePath();
            result.put(new ScmFileCheckout(scmSystem, file, relativePath(file), revision.matches("\\d+") ? revision : null, changeType,
                    new ScmFileCheckout.Content() {
                        public byte[] get() throws ScmCommunicationException {
                            return svn("cat", "-r", "BASE", target).out;
                        }
                    }), changelist);
        }
        return result;
    }

    private static ChangeType changeType(String item) {
        if (item.equals("added")) {
            return ChangeType.ADDED;
        } else if (item.equals("deleted") || item.equals("missing")) {
            return ChangeType.DELETED;
        } else if (item.equals("modified") || item.equals("replaced") || item.equals("conflicted")) {
            return ChangeType.MODIFIED;
        } else if (item.equals("normal")) {
            return ChangeType.UNCHANGED;
        }
        return null;
    }

    /** The working copy's svn changelists, each with its changed files. */
    public List<IScmChangelist> getLocalChangelists(IProgressMonitor monitor) throws ScmCommunicationException {
        Map<String, List<IScmLocalCheckout>> byName = new LinkedHashMap<String, List<IScmLocalCheckout>>();
        for (Map.Entry<IScmLocalCheckout, String> entry : getStatus(root, false).entrySet()) {
            if (entry.getValue() != null) {
                if (!byName.containsKey(entry.getValue())) {
                    byName.put(entry.getValue(), new ArrayList<IScmLocalCheckout>());
                }
                byName.get(entry.getValue()).add(entry.getKey());
            }
        }
        List<IScmChangelist> result = new ArrayList<IScmChangelist>();
        for (Map.Entry<String, List<IScmLocalCheckout>> entry : byName.entrySet()) {
            final List<IScmLocalCheckout> files = entry.getValue();
            result.add(new ScmChangelist(scmSystem, entry.getKey(), null, null, entry.getKey(), new ScmChangelist.Files() {
                public List<IScmLocalCheckout> get() {
                    return files;
                }
            }));
        }
        return result;
    }

    /** A revision number (as "12" or "r12"), or the name of a local changelist. */
    public IScmChangelist getChangelist(String id, IProgressMonitor monitor) throws ScmCommunicationException {
        if (id == null) {
            return null;
        }
        String revision = id.trim().replaceFirst("^r", "");
        if (revision.matches("\\d+")) {
            CommandLine log = CommandLine.exec(root, svnCommand("log", "--xml", "-v", "-r", revision, info(root, "repos-root-url")));
            if (log.exitCode != 0) {
                if (log.err.contains("No such revision")) {
                    return null;
                }
                throw new ScmCommunicationException("svn log -r " + revision + " failed: " + log.err);
            }
            List<IScmChangelist> revisions = parseLog(parse(log.out));
            return revisions.isEmpty() ? null : revisions.get(0);
        }
        for (IScmChangelist changelist : getLocalChangelists(monitor)) {
            if (changelist.getId().equals(id.trim())) {
                return changelist;
            }
        }
        return null;
    }

    /** The newest revisions that changed the working copy's URL. */
    public List<IScmChangelist> getSubmittedChangelists(int max, IProgressMonitor monitor) throws ScmCommunicationException {
        return parseLog(svnXml("log", "--xml", "-v", "-l", Integer.toString(max), "-r", "HEAD:1", info(root, "url")));
    }

    private List<IScmChangelist> parseLog(Document log) throws ScmCommunicationException {
        String reposRoot = info(root, "repos-root-url");
        // The working copy's path in the repository, e.g. "/trunk".
        String wcPath = info(root, "relative-url").replaceFirst("^\\^", "");
        List<IScmChangelist> result = new ArrayList<IScmChangelist>();
        NodeList entries = log.getElementsByTagName("logentry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            int revision = Integer.parseInt(entry.getAttribute("revision"));
            final List<IScmLocalCheckout> files = new ArrayList<IScmLocalCheckout>();
            NodeList paths = entry.getElementsByTagName("path");
            for (int j = 0; j < paths.getLength(); j++) {
                Element path = (Element) paths.item(j);
                if (path.getAttribute("kind").equals("dir")) {
                    continue;
                }
                files.add(revisionFile(reposRoot, wcPath, path.getTextContent(), path.getAttribute("action"), revision));
            }
            String date = text(entry, "date");
            result.add(new ScmChangelist(scmSystem, Integer.toString(revision), text(entry, "author"),
                    date == null ? null : Date.from(Instant.parse(date)), text(entry, "msg"), new ScmChangelist.Files() {
                        public List<IScmLocalCheckout> get() {
                            return files;
                        }
                    }));
        }
        return result;
    }

    /** One file of a revision: before is the previous revision, after this one. */
    private IScmLocalCheckout revisionFile(String reposRoot, String wcPath, String path, String action, int revision) {
        String relative = path.startsWith(wcPath + "/") ? path.substring(wcPath.length() + 1) : path.substring(1);
        ChangeType changeType = action.equals("A") ? ChangeType.ADDED : action.equals("D") ? ChangeType.DELETED : ChangeType.MODIFIED;
        return new ScmFileCheckout(scmSystem, new File(root, relative), relative, Integer.toString(revision - 1), changeType,
                content(reposRoot + path, revision - 1), content(reposRoot + path, revision));
    }

    private ScmFileCheckout.Content content(final String url, final int revision) {
        return new ScmFileCheckout.Content() {
            public byte[] get() throws ScmCommunicationException {
                return svn("cat", url + "@" + revision).out;
            }
        };
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static Document parse(byte[] xml) throws ScmCommunicationException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new ScmCommunicationException("Could not read what svn printed: " + e.getMessage(), e);
        }
    }
}
