// Stand-in for the maker's client library: a command run against the review server.
package com.welvitro.ccollab.client.commands;

import com.welvitro.CollabClientException;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.ICollabClientInterface;
import com.welvitro.ccollab.datamodel.Engine;
import com.welvitro.ccollab.datamodel.User;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class Command {
    private Engine engine;
    private User user;
    private ICollabClientInterface clientInterface;
    private IScmOptions scmOptions;

    /**
     * Keeps what the command runs with (no command here needs the global options), checks its
     * arguments, then runs it.
     */
    public void validateAndExecute(Engine engine, User user, ICollabClientInterface clientInterface, IGlobalOptions globalOptions,
            IScmOptions scmOptions, IProgressMonitor monitor) throws CollabClientException {
        this.engine = engine;
        this.user = user;
        this.clientInterface = clientInterface;
        this.scmOptions = scmOptions;
        validate();
        execute(monitor);
    }

    /** Throws when an argument is missing; nothing by default. */
    protected void validate() throws CollabClientException {
    }

    protected abstract void execute(IProgressMonitor monitor) throws CollabClientException;

    protected Engine getEngine() {
        return engine;
    }

    protected User getUser() {
        return user;
    }

    protected ICollabClientInterface getClientInterface() {
        return clientInterface;
    }

    protected IScmOptions getScmOptions() {
        return scmOptions;
    }
}
