// Stand-in for the maker's client library: a review command that does nothing.
package com.welvitro.ccollab.client.commands;

import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;

import org.eclipse.core.runtime.IProgressMonitor;

public class CommandNoop extends AbstractReviewCommand {
    public static final CommandNoop INSTANCE = new CommandNoop();

    private CommandNoop() {
    }

    @Override
    protected void validate() {
    }

    @Override
    protected void execute(IProgressMonitor monitor) {
        monitor.done();
    }
}
