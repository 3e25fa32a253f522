// Stand-in for the maker's client library: the SCM options with the setters the UI calls.
package com.welvitro.beans;

import java.io.File;

public interface ISettableScmOptions extends IScmOptions {

    void setScm(String scm);

    void setCurrentDirectory(File currentDirectory);
}
