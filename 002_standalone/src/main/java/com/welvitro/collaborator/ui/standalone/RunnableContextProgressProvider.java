package com.welvitro.collaborator.ui.standalone;

import com.welvitro.collaborator.standalone.MutableProgressMonitorWrapper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Progress provider that reports the progress of user jobs through a runnable context.
 */
public class RunnableContextProgressProvider extends ProgressProvider {

    /**
     * The runnable context that we spawn jobs in.
     */
    private final IRunnableContext runnableContext;

    /**
     * One singular lock to rule them all.
     */
    private final Object lock = new Object();

    /**
     * Mutex object to ensure that only one job is ever run in the context at a time.
     */
    private final Object runnableContextLock = new Object();

    /**
     * The current progress monitor, if one is available.  Access must guarded by {@link #lock}.
     */
    private IProgressMonitor monitor = null;

    /**
     * True from the queueing of a context run until it publishes its monitor, or until the job
     * waiting for it gives up. Guarded by {@link #lock}.
     */
    private boolean pending = false;

    public RunnableContextProgressProvider(final IRunnableContext runnableContext) {
        this.runnableContext = runnableContext;
    }

    /**
     * Only one user job at a time gets a real monitor from the runnable context. Non-user jobs,
     * and user jobs started while one is shown, get a NullProgressMonitor. The real monitor is
     * published by a context run on the display thread, and that run stays open until the returned
     * wrapper's done() clears the field.
     */
    public IProgressMonitor createMonitor(Job job) {
        // If we're in a non-user job or we're already in a user job, just return a null progress monitor.
        if (!job.isUser()) {
            return new NullProgressMonitor();
        }
        if (monitor != null) {
            return new NullProgressMonitor();
        }
        synchronized (lock) {
            pending = true;
            // The context run is queued on the display thread. The caller keeps lock, but
            // lock.wait() below releases it, so the queued run can publish its monitor.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // runnableContextLock is held for the whole context run, so
                    // runWithClearContext waits until the shown job is done.
                    synchronized (runnableContextLock) {
                        try {
                            // fork=true runs this in a separate thread; cancelable=false.
                            runnableContext.run(true, false, new IRunnableWithProgress() {
                                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                    synchronized (lock) {
                                        // The job that queued this run stopped waiting for it.
                                        if (!pending) {
                                            return;
                                        }
                                        pending = false;
                                        try {
                                            RunnableContextProgressProvider.this.monitor = monitor;
                                            lock.notifyAll();
                                            // This keeps the context's progress display open for
                                            // the job's lifetime. It wakes when done() sets the
                                            // field to null and notifies.
                                            while (RunnableContextProgressProvider.this.monitor != null) {
                                                lock.wait();
                                            }
                                        } finally {
                                            // The field is cleared here even on interruption, so a
                                            // later user job can start a new context.
                                            monitor.done();
                                            RunnableContextProgressProvider.this.monitor = null;
                                        }
                                    }

                                }
                            });
                        } catch (InvocationTargetException e) {
                            StandaloneUI.log("Error in progress provider", e.getTargetException());
                        } catch (InterruptedException e) {
                            StandaloneUI.log("Error in progress provider", e);
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            });

            // Wait until the display-thread run has published its monitor.
            while (monitor == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    StandaloneUI.log("Progress provider unexpectedly interrupted", e);

                    // Interrupt ourselves
                    Thread.currentThread().interrupt();
                    // On interruption the job gets a null monitor and the interrupt flag is
                    // restored. The queued run ends at once, whether or not it has published its
                    // monitor yet.
                    pending = false;
                    monitor = null;
                    lock.notifyAll();

                    return new NullProgressMonitor();
                }
            }

            return new MutableProgressMonitorWrapper(monitor) {

                // Swaps in a null monitor and releases the runnable context waiting for this job.
                public void done() {
                    // Assuming we haven't already set in the NullProgressMonitor, we do so now
                    if (getWrappedProgressMonitor() instanceof NullProgressMonitor) {
                        return;
                    }

                    NullProgressMonitor nullMonitor = new NullProgressMonitor();
                    // The cancel state is carried over, so isCanceled() still reports it after
                    // done().
                    nullMonitor.setCanceled(getWrappedProgressMonitor().isCanceled());
                    nullMonitor.done();
                    setWrappedProgressMonitor(nullMonitor);

                    // Finally tell the underlying monitor we are done.
                    RunnableContextProgressProvider.this.monitor.done();
                    synchronized (lock) {
                        RunnableContextProgressProvider.this.monitor = null;

                        // Notify runnable context that we are done
                        lock.notifyAll();
                    }
                }
            };
        }
    }

    /**
     * This method prevents the running of any jobs in the IRunnableContext of our ProgressProvider while the
     * given runnable runs.
     *
     * @param runnable the task to run in the absence of other tasks.
     */
    public void runWithClearContext(Runnable runnable) {
        // This blocks while a job is shown in the context, and keeps new jobs from showing until
        // runnable returns.
        synchronized (runnableContextLock) {
            runnable.run();
        }
    }
}
