// Stand-in for the maker's SCM library: a changelist whose files are listed on first use.
package com.welvitro.scm.impl.common;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmSystem;

import java.util.Date;
import java.util.List;

public class ScmChangelist implements IScmChangelist {

    /** Lists the files of a changelist, usually by running the SCM's tool. */
    public interface Files {
        List<IScmLocalCheckout> get() throws ScmCommunicationException;
    }

    private final IScmSystem scmSystem;
    private final String id;
    private final String author;
    private final Date date;
    private final String comment;
    private final Files files;
    private List<IScmLocalCheckout> loaded;

    public ScmChangelist(IScmSystem scmSystem, String id, String author, Date date, String comment, Files files) {
        this.scmSystem = scmSystem;
        this.id = id;
        this.author = author;
        this.date = date;
        this.comment = comment;
        this.files = files;
    }

    public IScmSystem getScmSystem() {
        return scmSystem;
    }

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public Date getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public synchronized List<IScmLocalCheckout> getFiles() throws ScmCommunicationException {
        if (loaded == null) {
            loaded = files.get();
        }
        return loaded;
    }

    @Override
    public String toString() {
        return id + " " + author + " " + date + " " + comment;
    }
}
