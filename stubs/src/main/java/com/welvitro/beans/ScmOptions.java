// Stand-in for the maker's client library: the SCM options bean (serialized by the launcher).
package com.welvitro.beans;

import java.io.File;
import java.io.Serializable;

/**
 * Each per-SCM option is a getter annotated with {@link ValidateBean}; its token is also its key in
 * the config file.
 */
public class ScmOptions implements ISettableScmOptions, Serializable {

    private static final long serialVersionUID = 1L;

    private String scm;
    private File currentDirectory;
    private File gitExe;
    private File svnExe;
    private String svnUser;
    private String svnPassword;
    private String svnRepoUrl;
    private File cvsExe;
    private String cvsRoot;
    private File hgExe;
    private String ccrcServerUrl;
    private String tfsCollection;

    public static ScmOptions copy(IScmOptions from) {
        ScmOptions to = new ScmOptions();
        to.setScm(from.getScm());
        to.setCurrentDirectory(from.getCurrentDirectory());
        to.setGitExe(from.getGitExe());
        to.setSvnExe(from.getSvnExe());
        to.setSvnUser(from.getSvnUser());
        to.setSvnPassword(from.getSvnPassword());
        to.setSvnRepoUrl(from.getSvnRepoUrl());
        to.setCvsExe(from.getCvsExe());
        to.setCvsRoot(from.getCvsRoot());
        to.setHgExe(from.getHgExe());
        to.setCcrcServerUrl(from.getCcrcServerUrl());
        to.setTfsCollection(from.getTfsCollection());
        return to;
    }

    public String getScm() {
        return scm;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    @ValidateBean(token = "git-exe", label = "Git Executable", description = "Path of the git command (default: git on the PATH)", scms = { "git" })
    public File getGitExe() {
        return gitExe;
    }

    public void setGitExe(File gitExe) {
        this.gitExe = gitExe;
    }

    @ValidateBean(token = "svn-exe", label = "Subversion Executable", description = "Path of the svn command (default: svn on the PATH)", scms = { "subversion" })
    public File getSvnExe() {
        return svnExe;
    }

    public void setSvnExe(File svnExe) {
        this.svnExe = svnExe;
    }

    @ValidateBean(token = "svn-user", label = "Subversion User", description = "User name passed to svn", scms = { "subversion" })
    public String getSvnUser() {
        return svnUser;
    }

    public void setSvnUser(String svnUser) {
        this.svnUser = svnUser;
    }

    @ValidateBean(token = "svn-passwd", label = "Subversion Password", description = "Password passed to svn", scms = { "subversion" }, password = true)
    public String getSvnPassword() {
        return svnPassword;
    }

    public void setSvnPassword(String svnPassword) {
        this.svnPassword = svnPassword;
    }

    @ValidateBean(token = "svn-repo-url", label = "Repository URL", description = "Default repository URL for Subversion diffs (default: the working copy's URL)", scms = { "subversion" })
    public String getSvnRepoUrl() {
        return svnRepoUrl;
    }

    public void setSvnRepoUrl(String svnRepoUrl) {
        this.svnRepoUrl = svnRepoUrl;
    }

    @ValidateBean(token = "cvs-exe", label = "CVS Executable", description = "Path of the cvs command (default: cvs on the PATH)", scms = { "cvs" })
    public File getCvsExe() {
        return cvsExe;
    }

    public void setCvsExe(File cvsExe) {
        this.cvsExe = cvsExe;
    }

    @ValidateBean(token = "cvsroot", label = "CVSROOT", description = "CVS root (default: the working copy's CVS/Root)", scms = { "cvs" })
    public String getCvsRoot() {
        return cvsRoot;
    }

    public void setCvsRoot(String cvsRoot) {
        this.cvsRoot = cvsRoot;
    }

    @ValidateBean(token = "hg-exe", label = "Mercurial Executable", description = "Path of the hg command (default: hg on the PATH)", scms = { "mercurial" })
    public File getHgExe() {
        return hgExe;
    }

    public void setHgExe(File hgExe) {
        this.hgExe = hgExe;
    }

    @ValidateBean(token = "ccrc-server-url", label = "CCRC Server URL", description = "ClearCase Remote Client server URL; empty for a local view", scms = { "clearcase" })
    public String getCcrcServerUrl() {
        return ccrcServerUrl;
    }

    public void setCcrcServerUrl(String ccrcServerUrl) {
        this.ccrcServerUrl = ccrcServerUrl;
    }

    @ValidateBean(token = "tfs-collection", label = "TFS Collection URL", description = "Team Foundation Server project collection URL", scms = { "tfs" })
    public String getTfsCollection() {
        return tfsCollection;
    }

    public void setTfsCollection(String tfsCollection) {
        this.tfsCollection = tfsCollection;
    }

    @Override
    public String toString() {
        return "ScmOptions[scm=" + scm + ", currentDirectory=" + currentDirectory + "]";
    }
}
