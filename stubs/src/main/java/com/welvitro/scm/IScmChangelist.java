// Stand-in for the maker's SCM library: an atomic changelist (a commit, revision, pending change).
package com.welvitro.scm;

import com.welvitro.cmdline.ScmCommunicationException;

import java.util.Date;
import java.util.List;

public interface IScmChangelist {

    IScmSystem getScmSystem();

    String getId();

    String getAuthor();

    /** Null for a change that is not submitted yet. */
    Date getDate();

    String getComment();

    /** Its files: base content is the version before, local content the version after. */
    List<IScmLocalCheckout> getFiles() throws ScmCommunicationException;
}
