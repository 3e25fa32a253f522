/*
 * Base for periodic background refresh jobs. start sets the flag, drops the cached login,
 * schedules the job and wakes it. Each run gets a login cached for up to 20 minutes, calls the
 * subclass's doRun, and then schedules itself again after getRefreshIntervalMillis. A failure to
 * connect records a warning and stops the cycle until start is called again.
 */
package com.welvitro.collaborator.jobs;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.collaborator.Collaborator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class RefreshJob extends Job {
    private boolean shouldRun = false;
    private IStatus lastResult = Status.OK_STATUS;

    private User loginCache;
    private long loginCacheTime;

    /**
     * 20 minutes, which is 1200000 ms.
     */
    private static final long LOGIN_CACHE_TIMEOUT_MILLIS = 20L * 60 * 1000;

    public RefreshJob(String name) {
        super(name);

        // System job: kept out of the Eclipse progress view
        setSystem(true);
        setPriority(Job.LONG);
    }

    public boolean shouldRun() {
        return shouldRun;
    }

    public void start() {
        shouldRun = true;

        // Invalidate login cache
        clearLoginCache();

        // Start (or reschedule manually)
        schedule();
        // Wakes the job if it is sleeping, so a manual start does not wait out a pending delay.
        wakeUp();
    }

    public void stop() {
        shouldRun = false;

        // Invalidate login cache
        clearLoginCache();

        // Remove from the scheduler.
        cancel();
    }

    protected abstract long getRefreshIntervalMillis();

    private synchronized User getLogin() throws CollabClientException {
        // Expires logins older than 20 minutes. For example, a user cached at time T and asked for
        // at T plus 21 minutes has its engine closed and is replaced by a new login. When nothing
        // is cached, clearing does nothing.
        if (System.currentTimeMillis() - LOGIN_CACHE_TIMEOUT_MILLIS > loginCacheTime) {
            // Clear the old login
            clearLoginCache();
        }

        if (loginCache == null) {
            loginCache = Collaborator.login();
            loginCacheTime = System.currentTimeMillis();
        }

        return loginCache;
    }

    /**
     * Closes the cached user's engine before dropping it. It shares the lock with getLogin, so a
     * run and a start or stop never swap the cache at the same time.
     */
    private synchronized void clearLoginCache() {
        if (loginCache != null) {
            loginCache.getEngine().close(true);
            loginCache = null;
        }
    }

    protected IStatus run(IProgressMonitor monitor) {
        try {
            User login = getLogin();
            lastResult = doRun(login, monitor);
        } catch (CollabClientException e) {
            lastResult = new Status(Status.WARNING, Collaborator.ID, 0, "Could not connect to server to run " + getName(), e);

            // Stop refreshing until started again
            stop();
        }

        // Reschedule only after a successful, uncancelled run
        if (!monitor.isCanceled() && lastResult.isOK()) {
            // The next run is relative to the end of this one, so the runs are spaced by the
            // interval plus the run time.
            schedule(getRefreshIntervalMillis());
        }

        return lastResult;
    }

    protected abstract IStatus doRun(User login, IProgressMonitor monitor);

    public IStatus getLastResult() {
        return lastResult;
    }


    /**
     * Lets a job-manager query for Collaborator.JOB_FAMILY find every refresh job; matching is by
     * identity.
     */
    public boolean belongsTo(Object family) {
        if (family == Collaborator.JOB_FAMILY) {
            return true;
        }
        return false;
    }
}
