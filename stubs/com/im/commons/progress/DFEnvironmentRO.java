/* Stand-in for the host's read-only operation environment: the feedback that a job reports to. */
package com.im.commons.progress;

public class DFEnvironmentRO {
    /** Drops every message. */
    public static final DFEnvironmentRO DEV_NULL = new DFEnvironmentRO(new DFFeedback("", null));

    private final DFFeedback feedback;

    DFEnvironmentRO(DFFeedback feedback) {
        this.feedback = feedback;
    }

    public DFFeedback getFeedback() {
        return feedback;
    }
}
