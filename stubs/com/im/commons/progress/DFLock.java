/* Stand-in for the host's lock: one holder at a time for each locked object, until released. */
package com.im.commons.progress;

import java.util.IdentityHashMap;
import java.util.Map;

public final class DFLock {
    /** The locked objects, with what each lock is for. */
    private static final Map<Object, String> HELD = new IdentityHashMap<>();

    private final Object target;
    private boolean released;

    public DFLock(Object target, String purpose) {
        synchronized (HELD) {
            String holder = HELD.putIfAbsent(target, purpose);
            if (holder != null) {
                throw new IllegalStateException(target + " is locked already: " + holder);
            }
        }
        this.target = target;
    }

    public void release() {
        synchronized (HELD) {
            if (!released) {
                HELD.remove(target);
                released = true;
            }
        }
    }

    /** Whether this lock is held on the object, so that the object may be written. */
    public boolean holds(Object object) {
        return !released && target == object;
    }
}
