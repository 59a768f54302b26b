/*
 * Stand-in for the host's dissimilarity calculators: 1 - the Tanimoto coefficient of CDK's ECFP4
 * fingerprints, the measure that the stand-in's similarity search uses too.
 */
package com.im.df.api.chem;

import chemaxon.descriptors.MDGeneratorException;
import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.struc.Molecule;

import com.im.df.api.ddl.DFEntity;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.CircularFingerprinter;
import org.openscience.cdk.fingerprint.IBitFingerprint;
import org.openscience.cdk.similarity.Tanimoto;

public final class DissimilarityCalculatorFactory {
    private DissimilarityCalculatorFactory() {
    }

    /** The target and the options choose the fingerprint in the host; here it is always ECFP4. */
    public static DissimilarityCalculator create(DFEntity target, Molecule query, JChemSearchOptions options) {
        return molecule -> 1.f - (float) Tanimoto.calculate(fingerprint(query), fingerprint(molecule));
    }

    private static IBitFingerprint fingerprint(Molecule molecule) throws MDGeneratorException {
        try {
            return new CircularFingerprinter(CircularFingerprinter.CLASS_ECFP4).getBitFingerprint(molecule.getAtomContainer());
        } catch (CDKException ex) {
            throw new MDGeneratorException(ex);
        }
    }
}
