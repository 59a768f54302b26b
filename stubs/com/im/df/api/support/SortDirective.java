/* Stand-in for the host's sort order of a query; only the empty one (the rows' own order) is used. */
package com.im.df.api.support;

public final class SortDirective {
    public static final SortDirective EMPTY = new SortDirective();

    private SortDirective() {
    }
}
