/* Stand-in for the host's capability of an entity kept in a JChem structure table. */
package com.im.df.api.capabilities;

public interface JChemEntityCapability extends StructureEntityCapability {
}
