/*
 * Holds one problem: the checker that found it, its error type, and the molecule with the atoms
 * and bonds at fault. Name, description, help text and icon are read from the checker's current
 * descriptor on each call, so replacing or renaming the descriptor changes them too. The molecule
 * and the atom and bond lists are stored as given and can be replaced through the setters.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.swing.Icon;

/**
 * A problem found by a checker; its name, description, help and icon are the checker's.
 */
public class DefaultStructureCheckerResult implements StructureCheckerResult {

    private final StructureChecker source;
    private final StructureCheckerErrorType errorType;
    private Molecule molecule;
    private List<MolAtom> atoms;
    private List<MolBond> bonds;

    public DefaultStructureCheckerResult(StructureChecker source, StructureCheckerErrorType errorType,
            Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        this.source = source;
        this.errorType = errorType;
        this.molecule = molecule;
        this.atoms = atoms;
        this.bonds = bonds;
    }

    @Override
    public StructureChecker getSource() {
        return source;
    }

    @Override
    public String getDescription() {
        return source.getDescriptor().getDescription();
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    @Override
    public void setAtoms(List<MolAtom> atoms) {
        this.atoms = atoms;
    }

    @Override
    public List<MolBond> getBonds() {
        return bonds;
    }

    @Override
    public void setBonds(List<MolBond> bonds) {
        this.bonds = bonds;
    }

    /**
     * @return the custom name of the checker, else its name
     */
    @Override
    public String getName() {
        StructureCheckerDescriptor d = source.getDescriptor();
        // The running checker's name in SketchCheckerRunner follows the same rule.
        return d.getCustomName() != null ? d.getCustomName() : d.getName();
    }

    @Override
    public String getLocalMenuName() {
        // For example, a checker custom-named Valence gives the menu item "Fix Valence".
        return "Fix " + getName();
    }

    @Override
    public String getHelpText() {
        return source.getDescriptor().getHelpText();
    }

    @Override
    public Icon getIcon() {
        // StructureCheckerDescriptor returns null here, so results have no icon.
        return source.getDescriptor().getIcon();
    }
}
