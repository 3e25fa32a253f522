// Stand-in for the maker's SCM library: a TFS changeset (over git: a numbered commit).
package com.welvitro.scm.impl.tfs;

import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.impl.common.ScmChangelist;

import java.util.Date;

public class TfsChangeset extends ScmChangelist {

    private final int id;

    public TfsChangeset(IScmSystem scmSystem, int id, String author, Date date, String comment, Files files) {
        super(scmSystem, Integer.toString(id), author, date, comment, files);
        this.id = id;
    }

    public int getIdEx() {
        return id;
    }
}
