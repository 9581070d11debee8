package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds aromatic-drawn rings and bonds that are not aromatic under the chosen model:
 * 1 = basic, 2 = general, 3 = loose.
 */
public class AromaticityErrorChecker extends StructureChecker<StructureCheckerResult> {

    @Persistent
    private int type = 2;

    public AromaticityErrorChecker() {
        super(StructureCheckerErrorType.AROMATICITY);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public List<StructureCheckerResult> check(Molecule molecule) {
        IAtomContainer c = CDKConverter.toContainer(molecule);
        // the aromatic bonds of a part without a Kekule form stay unset: errors under every model
        IBond[] all = AtomContainerManipulator.getBondArray(c);
        for (IBond b : all) {
            if (b.getOrder() == IBond.Order.UNSET) {
                c.removeBond(b);
            }
        }
        // loose: an aromatic ring is one that has a Kekule form
        if (type != 3) {
            // basic: Hueckel's rule with the lone pairs of the ring atoms, exocyclic pi bonds do not count;
            // general: exocyclic pi bonds count too
            for (IBond b : c.bonds()) {
                b.setIsAromatic(false);
                b.getBegin().setIsAromatic(false);
                b.getEnd().setIsAromatic(false);
            }
            try {
                if (type == 1) {
                    AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
                }
                new Aromaticity(type == 1 ? ElectronDonation.cdk() : ElectronDonation.daylight(),
                        Cycles.or(Cycles.all(), Cycles.relevant())).apply(c);
            } catch (CDKException e) {
                // no ring is aromatic
            }
        }
        List<MolBond> bonds = new ArrayList<MolBond>();
        for (int i = 0; i < molecule.getBondCount(); ++i) {
            IBond b = all[i];
            if (molecule.getBond(i).getType() == MolBond.AROMATIC && (b.getOrder() == IBond.Order.UNSET || (type != 3 && !b.isAromatic()))) {
                bonds.add(molecule.getBond(i));
            }
        }
        return resultOf(molecule, new ArrayList<MolAtom>(), bonds);
    }
}
