/* Stand-in for the host's iterator over the rows an expression finds, loaded a chunk at a time. */
package com.im.df.api.util;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.support.SortDirective;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class EntityDataIterator {
    private final DFEntityDataProvider edp;
    private final Collection<DFField> fields;
    private final int chunkSize;
    private final DFEnvironmentRO env;
    private final List<Comparable<?>> ids;
    private Map<Comparable<?>, Map<String, Object>> chunk;
    private int chunkEnd;
    private int next;

    public EntityDataIterator(DFEntityDataProvider edp, DFTermExpression expr, Collection<DFField> fields, int chunkSize, DFEnvironmentRO env) {
        this.edp = edp;
        this.fields = fields;
        this.chunkSize = chunkSize;
        this.env = env;
        this.ids = edp.queryForIds(expr, SortDirective.EMPTY, env);
    }

    public int size() {
        return ids.size();
    }

    public boolean hasNext() {
        return next < ids.size();
    }

    public Entry next() {
        if (next == chunkEnd) {
            chunkEnd = Math.min(next + chunkSize, ids.size());
            chunk = edp.getData(ids.subList(next, chunkEnd), fields, env);
        }
        Comparable<?> id = ids.get(next++);
        return new Entry(id, chunk.get(id));
    }

    /** One row: its id and the values of the iterator's fields, by field id. */
    public static final class Entry {
        private final Comparable<?> id;
        private final Map<String, Object> values;

        Entry(Comparable<?> id, Map<String, Object> values) {
            this.id = id;
            this.values = values;
        }

        public Comparable<?> getId() {
            return id;
        }

        public Map<String, Object> getValues() {
            return values;
        }
    }
}
