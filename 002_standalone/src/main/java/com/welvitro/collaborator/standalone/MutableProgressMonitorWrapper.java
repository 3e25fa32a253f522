/*
 * Forwards every progress call to a monitor that can be replaced while a task runs, so one long
 * operation can report to different monitors over time. Each call reads the current monitor once
 * and passes its arguments through unchanged; the wrapper keeps no progress state of its own.
 */
package com.welvitro.collaborator.standalone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor that passes every call to a wrapped monitor, which can be swapped while it is
 * in use.
 */
public class MutableProgressMonitorWrapper implements IProgressMonitor {
    /**
     * Volatile, so a swap on one thread is seen by calls on another; the monitor must not be null
     * when a call is forwarded.
     */
    private volatile IProgressMonitor wrapped;

    public MutableProgressMonitorWrapper(IProgressMonitor monitor) {
        this.wrapped = monitor;
    }

    public IProgressMonitor getWrappedProgressMonitor() {
        return wrapped;
    }

    public void setWrappedProgressMonitor(IProgressMonitor monitor) {
        this.wrapped = monitor;
    }

    public void beginTask(String name, int totalWork) {
        getWrappedProgressMonitor().beginTask(name, totalWork);
    }

    public void done() {
        getWrappedProgressMonitor().done();
    }

    public void internalWorked(double work) {
        getWrappedProgressMonitor().internalWorked(work);
    }

    public boolean isCanceled() {
        return getWrappedProgressMonitor().isCanceled();
    }

    /**
     * Goes only to the current monitor; the wrapper keeps no flag, so a later swap does not carry
     * cancellation over.
     */
    public void setCanceled(boolean value) {
        getWrappedProgressMonitor().setCanceled(value);
    }

    public void setTaskName(String name) {
        getWrappedProgressMonitor().setTaskName(name);
    }

    public void subTask(String name) {
        getWrappedProgressMonitor().subTask(name);
    }

    public void worked(int work) {
        getWrappedProgressMonitor().worked(work);
    }
}
