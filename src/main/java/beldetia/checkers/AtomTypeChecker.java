/*
 * Reports the atoms whose element symbol, looked up from the atomic number through CDK's Elements
 * table, equals one of the configured type strings after trimming, and returns them as one result
 * via resultOf. With the default empty list nothing is reported.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.config.Elements;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the atoms of the listed elements.
 */
public class AtomTypeChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private List<String> types = new ArrayList<String>();

    public AtomTypeChecker() {
        super(StructureCheckerErrorType.ATOM_TYPE);
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); ++i) {
            String symbol = Elements.ofNumber(molecule.getAtom(i).getAtno()).symbol();
            for (String type : types) {
                // The comparison is case-sensitive after trimming, so " Cl " matches chlorine but
                // "CL" does not; a symbol listed twice adds the same atom twice.
                if (type.trim().equals(symbol)) {
                    atoms.add(molecule.getAtom(i));
                }
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }
}
