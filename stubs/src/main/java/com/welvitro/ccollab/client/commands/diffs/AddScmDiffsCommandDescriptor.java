// Stand-in for the maker's client library: describes one SCM's "add diffs" command for the diff
// options page.
package com.welvitro.ccollab.client.commands.diffs;

import java.util.List;

public class AddScmDiffsCommandDescriptor {
    private final String humanReadableCommandName;
    private final Class<? extends AbstractCommandAddDiffs> addDiffsCommand;
    private final String guiClientExampleText;
    private final List<String> argsToAvoid;

    public AddScmDiffsCommandDescriptor(String humanReadableCommandName, Class<? extends AbstractCommandAddDiffs> addDiffsCommand,
            String guiClientExampleText, List<String> argsToAvoid) {
        this.humanReadableCommandName = humanReadableCommandName;
        this.addDiffsCommand = addDiffsCommand;
        this.guiClientExampleText = guiClientExampleText;
        this.argsToAvoid = argsToAvoid;
    }

    /** The diff command as the user would type it, e.g. "svn diff". */
    public String getHumanReadableCommandName() {
        return humanReadableCommandName;
    }

    public Class<? extends AbstractCommandAddDiffs> getAddDiffsCommand() {
        return addDiffsCommand;
    }

    public String getGuiClientExampleText() {
        return guiClientExampleText;
    }

    /** Options that change the diff's format so that it cannot be uploaded; never null. */
    public List<String> getArgsToAvoid() {
        return argsToAvoid;
    }
}
