// Stand-in for the maker's collections library: a holder for a value set inside an inner class.
package com.welvitro.collections;

public class ClosureReturn<T> {

    private T value;

    public synchronized void set(T value) {
        this.value = value;
    }

    /** Null until set. */
    public synchronized T get() {
        return value;
    }
}
