// Stand-in for the maker's utility library: tasks to run when an application ends.
package com.welvitro.util;

import java.util.ArrayList;
import java.util.List;

public class ShutdownHooks {

    private static final List<Runnable> HOOKS = new ArrayList<Runnable>();

    private ShutdownHooks() {
    }

    public static synchronized void add(Runnable hook) {
        HOOKS.add(hook);
    }

    /** Runs and forgets every hook added so far; a failing hook does not stop the others. */
    public static void runAll() {
        List<Runnable> hooks;
        synchronized (ShutdownHooks.class) {
            hooks = new ArrayList<Runnable>(HOOKS);
            HOOKS.clear();
        }
        for (Runnable hook : hooks) {
            try {
                hook.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
