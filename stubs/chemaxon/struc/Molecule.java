/*
 * Stand-in for the structure-search library's molecule: it wraps a CDK molecule, on which the
 * stand-in's searches work.
 */
package chemaxon.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

public class Molecule {
    private final IAtomContainer atoms;

    public Molecule(IAtomContainer atoms) {
        this.atoms = atoms;
    }

    public IAtomContainer getAtomContainer() {
        return atoms;
    }
}
