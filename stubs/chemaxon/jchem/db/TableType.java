/*
 * Stand-in for the structure-search library's table types. The host's entities carry the type as
 * an int code, which is the constant's ordinal here.
 */
package chemaxon.jchem.db;

public enum TableType {
    MOLECULES, QUERY_STRUCTURES, MARKUSH_LIBRARIES;

    public static TableType fromLegacyCode(int code) {
        return values()[code];
    }
}
