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
        boolean kekule = true;
        for (IBond b : c.bonds()) {
            kekule &= b.getOrder() != IBond.Order.UNSET;
        }
        // loose: an aromatic ring is one that has a Kekule form
        if (type != 3 && kekule) {
            // basic: only the pi bonds of the ring count; general: lone pairs of hetero atoms count too
            for (IBond b : c.bonds()) {
                b.setIsAromatic(false);
                b.getBegin().setIsAromatic(false);
                b.getEnd().setIsAromatic(false);
            }
            try {
                new Aromaticity(type == 1 ? ElectronDonation.piBonds() : ElectronDonation.daylight(),
                        Cycles.or(Cycles.all(), Cycles.relevant())).apply(c);
            } catch (CDKException e) {
                // no ring is aromatic
            }
        }
        List<MolBond> bonds = new ArrayList<MolBond>();
        for (int i = 0; i < molecule.getBondCount(); ++i) {
            IBond b = c.getBond(i);
            if (molecule.getBond(i).getType() == MolBond.AROMATIC && (!kekule || (type != 3 && !b.isAromatic()))) {
                bonds.add(molecule.getBond(i));
            }
        }
        return resultOf(molecule, new ArrayList<MolAtom>(), bonds);
    }
}
