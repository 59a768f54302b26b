/* Stand-in for the host's capability of an entity that holds structures. */
package com.im.df.api.capabilities;

public interface StructureEntityCapability {
    /** The code of the entity's JChem table type ({@code TableType.fromLegacyCode}). */
    int getJchemTableType();
}
