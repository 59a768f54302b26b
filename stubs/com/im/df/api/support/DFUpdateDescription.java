/* Stand-in for the host's update of one row: the new values by field id. */
package com.im.df.api.support;

import com.im.df.api.ddl.DFEntity;

import java.util.Map;

public final class DFUpdateDescription {
    private final Comparable<?> id;
    private final Map<String, Object> data;

    private DFUpdateDescription(Comparable<?> id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public static DFUpdateDescription create(DFEntity entity, Comparable<?> id, Map<String, Object> data) {
        return new DFUpdateDescription(id, data);
    }

    public Comparable<?> getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
