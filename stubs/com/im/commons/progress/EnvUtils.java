/* Stand-in for the host's environment factory. */
package com.im.commons.progress;

public final class EnvUtils {
    private EnvUtils() {
    }

    /** A visible environment prints its feedback to standard output; another one drops it. */
    public static DFEnvironmentRO createDefaultEnvironmentRO(String title, boolean visible) {
        return new DFEnvironmentRO(new DFFeedback(title, visible ? System.out : null));
    }

    public static DFEnvironmentRW createRWFromRO(DFEnvironmentRO env, DFLock lock) {
        return new DFEnvironmentRW(env.getFeedback(), lock);
    }
}
