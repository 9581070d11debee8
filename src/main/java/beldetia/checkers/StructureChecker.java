package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A configurable check of a molecule. What it shows of itself is its descriptor; its options are
 * the {@link Persistent} fields of its own class. It fires the property "VALID" when its validity changes.
 *
 * @param <T> the type of the results it finds
 */
public abstract class StructureChecker<T extends StructureCheckerResult> implements Cloneable {

    private final StructureCheckerErrorType errorType;
    private StructureCheckerDescriptor descriptor;
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Creates a checker whose descriptor is taken from its class: its simple name, as name and
     * action-string token, and its {@link CheckerInfo}.
     * @param errorType the type of the problems it finds
     */
    protected StructureChecker(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
        CheckerInfo info = getClass().getAnnotation(CheckerInfo.class);
        String id = getClass().getSimpleName();
        descriptor = new StructureCheckerDescriptor(id, info == null ? "" : info.description(),
                info == null ? null : info.helpText(), null, new String[] {id.toLowerCase()}, CheckerSeverity.WARNING);
    }

    /**
     * Finds the problems of the molecule.
     * @param molecule the molecule
     * @return the problems, each holding the molecule's own atoms and bonds
     */
    public abstract List<T> check(Molecule molecule);

    /**
     * @return the live descriptor of the checker
     */
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }

    void setDescriptor(StructureCheckerDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * @return whether the checker is configured right
     */
    public boolean isValid() {
        return true;
    }

    /**
     * @return whether the checker can be used
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * @return a copy with the same options and a descriptor of its own
     */
    public StructureChecker cloneItem() {
        try {
            StructureChecker c = (StructureChecker) super.clone();
            c.descriptor = descriptor.clone();
            c.support = new PropertyChangeSupport(c);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * @param molecule the checked molecule
     * @param atoms the atoms of the problem
     * @param bonds the bonds of the problem
     * @return a problem found by this checker
     */
    protected StructureCheckerResult createResult(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        return new DefaultStructureCheckerResult(this, errorType, molecule, atoms, bonds);
    }

    /**
     * @param molecule the checked molecule
     * @param atoms the atoms at fault
     * @param bonds the bonds at fault
     * @return one problem holding the atoms and bonds, none if there are none
     */
    protected List<StructureCheckerResult> resultOf(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        if (!atoms.isEmpty() || !bonds.isEmpty()) {
            results.add(createResult(molecule, atoms, bonds));
        }
        return results;
    }
}
