/*
 * Stand-in for the host's operator: a structure operator scores a target molecule against the
 * query, with null for no hit.
 */
package com.im.df.api.dml;

import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.struc.Molecule;

public final class DFOperator {
    interface Scorer {
        Double score(Molecule query, Molecule target, JChemSearchOptions options) throws Exception;
    }

    private final String name;
    final Scorer scorer;

    DFOperator(String name, Scorer scorer) {
        this.name = name;
        this.scorer = scorer;
    }

    @Override
    public String toString() {
        return name;
    }
}
