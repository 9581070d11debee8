package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

/**
 * A problem a checker found in a molecule: the molecule's own atoms and bonds at fault.
 */
public interface StructureCheckerResult {

    /**
     * @return the checker that found the problem
     */
    StructureChecker getSource();

    String getDescription();

    StructureCheckerErrorType getErrorType();

    Molecule getMolecule();

    void setMolecule(Molecule molecule);

    List<MolAtom> getAtoms();

    void setAtoms(List<MolAtom> atoms);

    List<MolBond> getBonds();

    void setBonds(List<MolBond> bonds);

    /**
     * @return the name of the problem
     */
    String getName();

    /**
     * @return the text of the menu item that fixes the problem
     */
    String getLocalMenuName();

    String getHelpText();

    Icon getIcon();
}
