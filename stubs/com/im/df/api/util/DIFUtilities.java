/* Stand-in for the host's utilities: an entity's capabilities and the locks of objects. */
package com.im.df.api.util;

import chemaxon.jchem.db.TableType;

import com.im.commons.progress.DFLock;
import com.im.df.api.capabilities.JChemEntityCapability;
import com.im.df.api.ddl.DFEntity;

public final class DIFUtilities {
    /** Something that can be locked. */
    public interface Lockable {
        DFLock obtainLock(String purpose);
    }

    private DIFUtilities() {
    }

    /** An entity with a JChem table type has the JChem (and so the structure) capability. */
    public static <T> T findCapability(DFEntity entity, Class<T> type) {
        TableType tableType = entity.getTableType();
        JChemEntityCapability capability = tableType == null ? null : tableType::ordinal;
        return type.isInstance(capability) ? type.cast(capability) : null;
    }

    public static Lockable getLockable(Object target) {
        return purpose -> new DFLock(target, purpose);
    }
}
