package beldetia.marvin.sketch.swing.checker.editor;

import beldetia.checkers.StructureChecker;

import javax.swing.JComponent;

/**
 * Edits the options of a checker. An editor is made once, with its public constructor, and
 * serves every checker of its kind.
 */
public interface CheckerEditor {

    /**
     * @param checker the checker to show and edit
     * @return the component that shows and edits the checker
     */
    JComponent getEditorComponent(StructureChecker checker);
}
