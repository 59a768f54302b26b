/* Stand-in for the host's read-write operation environment: feedback and the lock it writes under. */
package com.im.commons.progress;

public class DFEnvironmentRW extends DFEnvironmentRO {
    private final DFLock lock;

    DFEnvironmentRW(DFFeedback feedback, DFLock lock) {
        super(feedback);
        this.lock = lock;
    }

    public DFLock getLock() {
        return lock;
    }
}
