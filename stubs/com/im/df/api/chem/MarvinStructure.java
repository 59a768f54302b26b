/*
 * Stand-in for the host's structure value (what a structure field holds): a molecule parsed from
 * SMILES by CDK, with its aromaticity perceived.
 */
package com.im.df.api.chem;

import chemaxon.struc.Molecule;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

public final class MarvinStructure {
    private static final Aromaticity AROMATICITY = new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.relevant()));

    private final Molecule molecule;

    private MarvinStructure(Molecule molecule) {
        this.molecule = molecule;
    }

    public static MarvinStructure fromSmiles(String smiles) throws CDKException {
        IAtomContainer atoms = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles);
        AROMATICITY.apply(atoms);
        return new MarvinStructure(new Molecule(atoms));
    }

    public Molecule getNative() {
        return molecule;
    }

    /** A copy of the molecule laid out in 2D. */
    public Molecule getNative2D() throws CDKException, CloneNotSupportedException {
        IAtomContainer copy = molecule.getAtomContainer().clone();
        new StructureDiagramGenerator().generateCoordinates(copy);
        return new Molecule(copy);
    }
}
