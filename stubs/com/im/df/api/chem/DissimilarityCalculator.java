/* Stand-in for the host's dissimilarity calculator: how far a molecule is from the query. */
package com.im.df.api.chem;

import chemaxon.descriptors.MDGeneratorException;
import chemaxon.struc.Molecule;

public interface DissimilarityCalculator {
    float calculateDissimilarity(Molecule molecule) throws MDGeneratorException;
}
