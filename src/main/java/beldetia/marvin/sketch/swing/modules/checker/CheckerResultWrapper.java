/*
 * Wraps a structure checker result so a checker module can keep per-result UI state (a selected
 * fixer index and a highlight flag) next to the result and the runner that produced it. Every
 * interface getter and setter forwards straight to the wrapped result, so reads and writes act on
 * that shared object. The constructor asks the runner for fixers once to pick the starting
 * selection. Conversion is not supported.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class CheckerResultWrapper implements StructureCheckerResult {

    private final StructureCheckerResult result;
    private final CheckerRunner runner;

    /**
     * -1 means no fixer is selected; it stays -1 when the runner reports no fixers for the result.
     */
    private int selectedIndex = -1;
    private boolean highlighted = false;

    /**
     * Creates a new CheckerResultWrapper.
     *
     * @param runner
     *            the runner that produced the result
     * @param result
     *            a StructureCheckerResult
     */
    public CheckerResultWrapper(CheckerRunner runner, StructureCheckerResult result) {
        this.runner = runner;
        this.result = result;
        // The runner must be non-null here. If it returns, say, two fixers, the first one (index
        // 0) starts out selected.
        if (runner.getFixers(result).size() > 0) {
            selectedIndex = 0;
        }
    }

    @Override
    public StructureChecker getSource() {
        return result.getSource();
    }

    @Override
    public String getDescription() {
        return result.getDescription();
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return result.getErrorType();
    }

    @Override
    public Molecule getMolecule() {
        return result.getMolecule();
    }

    /**
     * Writes go to the wrapped result, so the change is also seen through getResult().
     */
    @Override
    public void setMolecule(Molecule mol) {
        result.setMolecule(mol);
    }

    @Override
    public List getAtoms() {
        return result.getAtoms();
    }

    @Override
    public void setAtoms(List atoms) {
        result.setAtoms(atoms);
    }

    @Override
    public List getBonds() {
        return result.getBonds();
    }

    @Override
    public void setBonds(List bonds) {
        result.setBonds(bonds);
    }

    @Override
    public String getName() {
        return result.getName();
    }

    @Override
    public String getLocalMenuName() {
        return result.getLocalMenuName();
    }

    @Override
    public String getHelpText() {
        return result.getHelpText();
    }

    @Override
    public Icon getIcon() {
        return result.getIcon();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * No bounds check against the runner's fixer list is made, so callers must keep the index in
     * range or at -1.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public StructureCheckerResult getResult() {
        return result;
    }

    public CheckerRunner getRunner() {
        return runner;
    }

    /**
     * Always throws, whatever the arguments.
     */
    public void convert(Molecule mol, Map exportParams) {
        throw new UnsupportedOperationException("CheckerResultWrapper doesn't support convert mechanism");
    }
}
