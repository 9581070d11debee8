/*
 * Chooses the Swing component for a table cell by the type of its value. A checker gets the editor
 * the provider finds for its class, or else a default editor, and a checker result gets a result
 * editor. The chosen component is remembered so its height can be read afterwards, and the value
 * itself is handed back unchanged as the cell's edited value.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.checker.editor.CheckerResultEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerResultEditor;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor wrapper for handling input parameters of checkers.
 *
 */
public class CheckerEditorWrapper extends AbstractCellEditor implements TableCellEditor {

    /**
     * <tt>serialVersionUID</tt>.
     */
    private static final long serialVersionUID = -4443426384598163772L;
    
    private JComponent editorComponent = null;
    protected Object value = null;
    
    private final CheckerResultEditor resultEditor = new DefaultCheckerResultEditor();

    // the editor of checkers without one of their own, apart from the renderer's
    private final CheckerEditor defaultEditor = new DefaultCheckerEditor();
    
    public CheckerEditorWrapper() {}
    
    @Override
	public Component getTableCellEditorComponent(final JTable table,
            final Object value, final boolean isSelected, final int row, final int column) {
        // Reset first so that a cell holding neither type returns null instead of leaving the
        // previous cell's component behind.
        editorComponent = null;
        this.value = value;
        if (value instanceof StructureChecker) {
            final CheckerEditor e = CheckerEditorInstanceProvider.getEditor((StructureChecker) value);
            editorComponent = (e != null ? e : defaultEditor).getEditorComponent((StructureChecker) value);
        }
        else if (value instanceof StructureCheckerResult) {
            editorComponent = resultEditor.getEditorComponent((StructureCheckerResult)value);
        }
        return editorComponent;
    }
    
    @Override
	public Object getCellEditorValue() {
        return value;
    }
    
    public int getPreferredHeight() {
        // A component with a preferred height of 45.5 pixels gives 45 after the cast, and with no
        // component the height falls back to 120.
        return (editorComponent == null || editorComponent.getPreferredSize() == null ? 120 : (int)editorComponent.getPreferredSize().getHeight());
    }
}
