/*
 * Stand-in for the host's entity (a table), held in memory: its fields, the JChem table type of a
 * structure table (null otherwise) and its data provider.
 */
package com.im.df.api.ddl;

import chemaxon.jchem.db.TableType;

import com.im.df.api.dml.DFEntityDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DFEntity {
    private final String name;
    private final TableType tableType;
    private final List<DFField> fields = new ArrayList<>();
    private final DFField idField;
    private final DFEntityDataProvider dataProvider;

    public DFEntity(String name, TableType tableType) {
        this.name = name;
        this.tableType = tableType;
        this.idField = addField("ID", DFField.Type.INTEGER);
        this.dataProvider = new DFEntityDataProvider(this);
    }

    public String getName() {
        return name;
    }

    public TableType getTableType() {
        return tableType;
    }

    public DFField getIdField() {
        return idField;
    }

    public List<DFField> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public DFEntityDataProvider getDataProvider() {
        return dataProvider;
    }

    /** Adds a field; a name that the entity has already is refused. */
    public DFField addField(String fieldName, DFField.Type type) {
        for (DFField f : fields) {
            if (f.getName().equals(fieldName)) {
                throw new IllegalArgumentException(name + " has a field " + fieldName + " already");
            }
        }
        DFField field = new DFField("F" + fields.size(), fieldName, type);
        fields.add(field);
        return field;
    }

    @Override
    public String toString() {
        return name;
    }
}
