/*
 * Flags each atom whose valence sum fits none of the allowed valences looked up for its
 * charge-shifted atomic number, and reports all flagged atoms as one result with no bonds. The sum
 * adds the implicit hydrogen count, the radical value and the bond orders read from a CDK copy of
 * the molecule.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds atoms whose bonds, charge and hydrogens exceed the allowed valences of their element.
 */
public class ValenceErrorChecker extends StructureChecker<StructureCheckerResult> {

    /**
     * When true, an uncharged nitrogen may have valence 5; otherwise valence 5 is refused for
     * every atom whose charge-shifted number is 7.
     */
    @Persistent
    private boolean allowTraditionalNitrogen = false;

    public ValenceErrorChecker() {
        super(StructureCheckerErrorType.VALENCE);
    }

    public boolean isAllowTraditionalNitrogen() {
        return allowTraditionalNitrogen;
    }

    public void setAllowTraditionalNitrogen(boolean allowTraditionalNitrogen) {
        this.allowTraditionalNitrogen = allowTraditionalNitrogen;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        // Atom i of the CDK copy is taken to be atom i of the molecule, so both must keep the same
        // atom order.
        IAtomContainer c = CDKConverter.toContainer(molecule);
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); ++i) {
            MolAtom a = molecule.getAtom(i);
            // a radical electron takes a valence
            int valence = a.getImplicitHcount() + a.getRadical();
            for (IBond b : c.getConnectedBondsList(c.getAtom(i))) {
                // A bond whose order is unset counts as 1.
                valence += b.getOrder() == IBond.Order.UNSET ? 1 : b.getOrder().numeric();
            }
            // a charged atom has the valences of its isoelectronic neighbour element
            int iso = a.getAtno() - a.getCharge();
            // For example N+ gives 7 - 1 = 6 and O- gives 8 + 1 = 9.
            int[] allowed = MolAtom.getDefaultValences(iso);
            // An atom with no allowed valences is accepted.
            boolean valid = allowed.length == 0;
            for (int v : allowed) {
                valid |= v == valence && (iso != 7 || v != 5 || (a.getAtno() == 7 && allowTraditionalNitrogen));
            }
            if (!valid) {
                atoms.add(a);
            }
        }
        return resultOf(molecule, atoms, new ArrayList<MolBond>());
    }
}
