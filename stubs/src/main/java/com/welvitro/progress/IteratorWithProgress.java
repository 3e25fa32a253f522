// Stand-in for the maker's progress library: iterates a collection and gives each element a share of a monitor.
package com.welvitro.progress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class IteratorWithProgress<T> implements Iterator<T>, Iterable<T> {

    private final Iterator<? extends T> items;
    private final SubMonitor progress;
    private IProgressMonitor current;

    private IteratorWithProgress(List<? extends T> items, String taskName, IProgressMonitor monitor) {
        this.items = items.iterator();
        this.progress = SubMonitor.convert(monitor, taskName, items.size());
    }

    public static <T> IteratorWithProgress<T> getIterator(Iterable<? extends T> items, String taskName, IProgressMonitor monitor) {
        List<T> list = new ArrayList<T>();
        for (T item : items) {
            list.add(item);
        }
        return new IteratorWithProgress<T>(list, taskName, monitor);
    }

    public boolean hasNext() {
        boolean hasNext = items.hasNext();
        if (!hasNext) {
            progress.done();
        }
        return hasNext;
    }

    public T next() {
        T item = items.next();
        current = progress.newChild(1);
        return item;
    }

    /** The monitor for the element last returned by {@link #next()}. */
    public IProgressMonitor getIterationProgressMonitor() {
        if (current == null) {
            current = progress.newChild(0);
        }
        return current;
    }

    public Iterator<T> iterator() {
        return this;
    }
}
