/*
 * Stand-in for the host's structure operators, each a search handed on to CDK. A yes-or-no search
 * scores 1 for a hit; the similarity search scores the similarity when it reaches the threshold.
 */
package com.im.df.api.dml;

import com.im.df.api.chem.DissimilarityCalculatorFactory;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public final class Operators {
    /** The query is found in the target. */
    public static final DFOperator STRUCTURE_SUBSTRUCTURE = new DFOperator("substructure",
            (q, t, o) -> hit(Pattern.findSubstructure(q.getAtomContainer()).matches(t.getAtomContainer())));

    /** The target is found in the query. */
    public static final DFOperator STRUCTURE_SUPERSTRUCTURE = new DFOperator("superstructure",
            (q, t, o) -> hit(Pattern.findSubstructure(t.getAtomContainer()).matches(q.getAtomContainer())));

    /** The query matches the whole target: the same atoms and bonds. */
    public static final DFOperator STRUCTURE_EXACT = new DFOperator("exact",
            (q, t, o) -> hit(identical(q.getAtomContainer(), t.getAtomContainer())));

    /** Identical structures, charges, isotopes and stereo included. */
    public static final DFOperator STRUCTURE_PERFECT = new DFOperator("perfect",
            (q, t, o) -> hit(canonical(q.getAtomContainer()).equals(canonical(t.getAtomContainer()))));

    /** The query matches one whole fragment of the target. */
    public static final DFOperator STRUCTURE_EXACT_FRAGMENT = new DFOperator("exact fragment", (q, t, o) -> {
        for (IAtomContainer fragment : ConnectivityChecker.partitionIntoMolecules(t.getAtomContainer()).atomContainers()) {
            if (identical(q.getAtomContainer(), fragment)) {
                return 1.0;
            }
        }
        return null;
    });

    public static final DFOperator STRUCTURE_SIMILARITY = new DFOperator("similarity", (q, t, o) -> {
        float similarity = 1.f - DissimilarityCalculatorFactory.create(null, q, o).calculateDissimilarity(t);
        return similarity >= o.getSimilarityThreshold() ? (double) similarity : null;
    });

    private Operators() {
    }

    private static Double hit(boolean match) {
        return match ? 1.0 : null;
    }

    private static boolean identical(IAtomContainer query, IAtomContainer target) {
        return query.getAtomCount() == target.getAtomCount() && query.getBondCount() == target.getBondCount()
                && Pattern.findIdentical(query).matches(target);
    }

    private static String canonical(IAtomContainer atoms) throws CDKException {
        return new SmilesGenerator(SmiFlavor.Absolute | SmiFlavor.UseAromaticSymbols).create(atoms);
    }
}
