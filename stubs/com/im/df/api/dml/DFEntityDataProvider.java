/*
 * Stand-in for the host's data provider: the rows of one entity in memory, by id (1..n in the
 * order they are inserted). A structure query searches the rows with the expression's operator,
 * best first, up to the options' max result count (0 means all).
 */
package com.im.df.api.dml;

import chemaxon.sss.search.JChemSearchOptions;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.support.DFUpdateDescription;
import com.im.df.api.support.DFUpdateResult;
import com.im.df.api.support.SortDirective;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DFEntityDataProvider {
    private final DFEntity entity;
    private final Map<Comparable<?>, Map<String, Object>> rows = new LinkedHashMap<>();

    public DFEntityDataProvider(DFEntity entity) {
        this.entity = entity;
    }

    public DFEntity getEntity() {
        return entity;
    }

    /** Adds a row of values by field id and returns its id. */
    public Integer insert(Map<String, Object> values) {
        Integer id = rows.size() + 1;
        Map<String, Object> row = new HashMap<>(values);
        row.put(entity.getIdField().getId(), id);
        rows.put(id, row);
        return id;
    }

    public Map<Comparable<?>, Map<String, Object>> getData(List<? extends Comparable<?>> ids, DFEnvironmentRO env) {
        return getData(ids, entity.getFields(), env);
    }

    public Map<Comparable<?>, Map<String, Object>> getData(List<? extends Comparable<?>> ids, Collection<DFField> fields, DFEnvironmentRO env) {
        Map<Comparable<?>, Map<String, Object>> result = new LinkedHashMap<>();
        for (Comparable<?> id : ids) {
            Map<String, Object> values = new HashMap<>();
            for (DFField f : fields) {
                values.put(f.getId(), rows.get(id).get(f.getId()));
            }
            result.put(id, values);
        }
        return result;
    }

    public List<Comparable<?>> queryForIds(DFTermExpression expr, SortDirective sort, DFEnvironmentRO env) {
        if (expr == DFTermExpression.ALL_DATA) {
            return new ArrayList<>(rows.keySet());
        }
        MarvinStructure query = (MarvinStructure) expr.values[0];
        if (query == null) {
            throw new IllegalArgumentException("The query has no structure");
        }
        JChemSearchOptions options = (JChemSearchOptions) expr.options.get("jchemSearchOptions");
        Map<Comparable<?>, Double> scores = new LinkedHashMap<>();
        for (Map.Entry<Comparable<?>, Map<String, Object>> row : rows.entrySet()) {
            MarvinStructure target = (MarvinStructure) row.getValue().get(expr.field.getId());
            Double score;
            try {
                score = target == null ? null : expr.operator.scorer.score(query.getNative(), target.getNative(), options);
            } catch (Exception ex) {
                throw new IllegalStateException("The " + expr.operator + " search failed at row " + row.getKey(), ex);
            }
            if (score != null) {
                scores.put(row.getKey(), score);
            }
        }
        // best first; equal scores keep the order of the rows
        List<Comparable<?>> hits = new ArrayList<>(scores.keySet());
        hits.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
        int max = options.getMaxResultCount();
        return max == 0 || hits.size() <= max ? hits : hits.subList(0, max);
    }

    /** Writes each row under the lock of this provider; a write that fails is an unsuccessful result. */
    public Map<DFUpdateDescription, DFUpdateResult> update(List<DFUpdateDescription> descriptions, DFEnvironmentRW env) {
        Map<DFUpdateDescription, DFUpdateResult> results = new HashMap<>();
        for (DFUpdateDescription d : descriptions) {
            try {
                if (!env.getLock().holds(this)) {
                    throw new IllegalStateException(entity + " is not locked for writing");
                }
                Map<String, Object> row = rows.get(d.getId());
                if (row == null) {
                    throw new IllegalArgumentException(entity + " has no row " + d.getId());
                }
                Map<String, Object> converted = new HashMap<>();
                for (Map.Entry<String, Object> value : d.getData().entrySet()) {
                    converted.put(value.getKey(), field(value.getKey()).getConvertor().convert(value.getValue(), null));
                }
                row.putAll(converted);
                results.put(d, new DFUpdateResult(null));
            } catch (RuntimeException ex) {
                results.put(d, new DFUpdateResult(ex));
            }
        }
        return results;
    }

    private DFField field(String id) {
        for (DFField f : entity.getFields()) {
            if (f.getId().equals(id)) {
                return f;
            }
        }
        throw new IllegalArgumentException(entity + " has no field " + id);
    }
}
