/* Stand-in for the host's field (a column) and the convertor of its values. */
package com.im.df.api.ddl;

import com.im.df.api.chem.MarvinStructure;

public final class DFField {
    public enum Type { INTEGER, FLOAT, TEXT, TEXT_ARRAY, STRUCTURE }

    /** Converts a value to the type of the field; a value of another kind is refused. */
    public interface Convertor {
        Object convert(Object value, Object context);
    }

    private final String id;
    private final String name;
    private final Type type;

    DFField(String id, String name, Type type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public Convertor getConvertor() {
        return (value, context) -> value == null ? null : switch (type) {
            case INTEGER -> ((Number) value).intValue();
            case FLOAT -> ((Number) value).floatValue();
            case TEXT -> value.toString();
            case TEXT_ARRAY -> (String[]) value;
            case STRUCTURE -> (MarvinStructure) value;
        };
    }
}
