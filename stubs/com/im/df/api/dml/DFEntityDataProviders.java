/* Stand-in for the host's registry of data providers. */
package com.im.df.api.dml;

import com.im.df.api.ddl.DFEntity;

public final class DFEntityDataProviders {
    private DFEntityDataProviders() {
    }

    public static DFEntityDataProvider find(DFEntity entity) {
        return entity.getDataProvider();
    }
}
