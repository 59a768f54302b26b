/*
 * Stand-in for the host's progress feedback: it prints each message to standard output. Nothing
 * here can cancel a run, so it is never cancelled.
 */
package com.im.commons.progress;

import java.io.PrintStream;

public class DFFeedback {
    public enum Type { INFO, ERROR, PROGRESS_MESSAGE }

    private final String title;
    /** Where the messages go; null drops them. */
    private final PrintStream out;
    private int total;
    private int done;

    DFFeedback(String title, PrintStream out) {
        this.title = title;
        this.out = out;
    }

    public void addMessage(Type type, String message, Throwable error) {
        if (out != null) {
            out.println("[" + type + "] " + message.stripTrailing() + (error == null ? "" : ": " + error));
        }
    }

    public void switchToDeterminate(int total) {
        this.total = total;
    }

    public void progress(int done) {
        this.done = done;
    }

    public void finish() {
        if (out != null) {
            out.println("[" + title + "] finished: " + done + " of " + total);
        }
    }

    public boolean isCancelled() {
        return false;
    }
}
