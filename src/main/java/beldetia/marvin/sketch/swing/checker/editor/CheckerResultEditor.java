package beldetia.marvin.sketch.swing.checker.editor;

import beldetia.checkers.result.StructureCheckerResult;

import javax.swing.JComponent;

/**
 * Shows a problem found by a checker, with the fixers to choose from.
 */
public interface CheckerResultEditor {

    /**
     * @param result the problem to show
     * @return the component that shows the problem
     */
    JComponent getEditorComponent(StructureCheckerResult result);
}
