/* Stand-in for the host's field utilities: new fields are added under the entity's lock. */
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;

public final class DFFields {
    private DFFields() {
    }

    /** The first structure field of the entity, or null. */
    public static DFField findStructureField(DFEntity entity) {
        for (DFField f : entity.getFields()) {
            if (f.getType() == DFField.Type.STRUCTURE) {
                return f;
            }
        }
        return null;
    }

    public static DFField createIntegerField(DFEntity entity, String name, String columnName, DFEnvironmentRW env) {
        return create(entity, name, DFField.Type.INTEGER, env);
    }

    /** Precision and scale of -1 keep the full float; the stand-in keeps it always. */
    public static DFField createFloatField(DFEntity entity, String name, String columnName, int precision, int scale, DFEnvironmentRW env) {
        return create(entity, name, DFField.Type.FLOAT, env);
    }

    /** The size is the room the host's database column gets; the stand-in holds any length. */
    public static DFField createTextArrayField(DFEntity entity, String name, String columnName, int size, DFEnvironmentRW env) {
        return create(entity, name, DFField.Type.TEXT_ARRAY, env);
    }

    private static DFField create(DFEntity entity, String name, DFField.Type type, DFEnvironmentRW env) {
        if (!env.getLock().holds(entity)) {
            throw new IllegalStateException(entity + " is not locked for adding fields");
        }
        return entity.addField(name, type);
    }
}
