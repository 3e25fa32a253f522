// Stand-in for the maker's SCM library: TFS queries, which cannot be had here.
// Over a git working copy: team projects are the top-level folders of HEAD, changesets are the
// commits of HEAD's first-parent line numbered from 1, a project's changesets are those touching
// its folder ("$/" alone means all).
package com.welvitro.scm.impl.tfs;

import com.welvitro.cmdline.ScmCommunicationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class TfsCore {

    /** What to list; every field that is set narrows the result. */
    public static class QueryChangesetsParams {
        /** "$/" followed by a team project name; "$/" alone is the whole repository. */
        public String teamProjectName;
        /** Only changesets by this author; null for anyone. */
        public String userName;
        /** All changesets of the project, ignoring ids and dates. */
        public boolean queryAll;
        /** Only these ids; null for any. */
        public List<Integer> specificIds;
        /** Lowest id. */
        public int startId = 1;
        /** Highest id; the initial value means up to the latest changeset. */
        public int endId = Integer.MAX_VALUE;
        /** Earliest and latest date; null for no bound. */
        public Date fromDate;
        public Date toDate;
    }

    private TfsCore() {
    }

    /** The top-level folders of HEAD (a new, modifiable list). */
    public static List<TfsTeamProject> getTeamProjects(TfsClientConfiguration config, boolean refresh,
            IProgressMonitor monitor) throws ScmCommunicationException {
        checkConfig(config);
        List<TfsTeamProject> projects = new ArrayList<TfsTeamProject>();
        if (config.numberedCommits().isEmpty()) {
            return projects;
        }
        for (String line : config.runGit("ls-tree", "-d", "--name-only", "HEAD").getText().split("\n")) {
            if (line.length() > 0) {
                projects.add(new TfsTeamProject(line));
            }
        }
        return projects;
    }

    /** The changesets matching params, newest first. */
    public static List<TfsChangeset> queryChangesets(TfsClientConfiguration config, QueryChangesetsParams params,
            IProgressMonitor monitor) throws ScmCommunicationException {
        checkConfig(config);
        List<String> commits = config.numberedCommits();
        Map<String, Integer> numbers = new HashMap<String, Integer>();
        for (int i = 0; i < commits.size(); i++) {
            numbers.put(commits.get(i), i + 1);
        }
        List<String> args = new ArrayList<String>();
        args.add("log");
        args.add("--first-parent");
        args.add("--format=%H");
        if (params.userName != null) {
            args.add("--author=" + params.userName);
        }
        args.add("HEAD");
        String project = params.teamProjectName == null ? "" : params.teamProjectName.replaceFirst("^\\$/", "");
        if (project.length() > 0) {
            args.add("--");
            args.add(project);
        }
        List<TfsChangeset> result = new ArrayList<TfsChangeset>();
        if (commits.isEmpty()) {
            return result;
        }
        for (String sha : config.runGit(args.toArray(new String[0])).getText().split("\n")) {
            Integer number = numbers.get(sha);
            if (number == null) {
                continue;
            }
            if (!params.queryAll) {
                if (params.specificIds != null && !params.specificIds.contains(number)) {
                    continue;
                }
                if (number < params.startId || number > params.endId) {
                    continue;
                }
            }
            TfsChangeset changeset = config.changeset(sha, number);
            if (!params.queryAll && (params.fromDate != null && changeset.getDate().before(params.fromDate)
                    || params.toDate != null && changeset.getDate().after(params.toDate))) {
                continue;
            }
            result.add(changeset);
        }
        return result;
    }

    private static void checkConfig(TfsClientConfiguration config) throws ScmCommunicationException {
        if (config == null) {
            throw new ScmCommunicationException("The SCM configuration is not a TFS configuration");
        }
    }
}
