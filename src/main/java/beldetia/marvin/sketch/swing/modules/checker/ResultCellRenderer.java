/*
 * Renders structure checker results in tables and in lists. It asks one DefaultCheckerResultEditor
 * for the cell component and sets that component's background by selection state. Other values
 * fall back to the default table rendering in tables and to a plain label of the value's toString
 * in lists.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerResultEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default checker result cell renderer.
 */
public class ResultCellRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

    private static final long serialVersionUID = -3796112010519004220L;

    /**
     * One editor instance serves every cell this renderer draws.
     */
    private final DefaultCheckerResultEditor editor = new DefaultCheckerResultEditor();

    /**
     * Gets checker result list cell rendererer component.
     */
    protected Component getCellRendererComponent(
            StructureCheckerResult result,
            boolean selected,
            boolean hasFocus) {
        // The focus flag is not used; the background is light gray when the cell is selected and
        // white otherwise.
        final Component component = editor.getEditorComponent(result);
        component.setBackground(selected ? Color.LIGHT_GRAY : Color.WHITE);
        return component;
    }

    /**
     * Gets table cell renderer component.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Only StructureCheckerResult values use the editor component; any other value gets the
        // standard DefaultTableCellRenderer label.
        if (value instanceof StructureCheckerResult) {
            return getCellRendererComponent((StructureCheckerResult) value, isSelected, hasFocus);
        } else {
            return super.getTableCellRendererComponent(table,
                    value,
                    isSelected,
                    hasFocus,
                    row, column);
        }
    }

    /**
     * Gets list cell renderer component.
     */
    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        if (value instanceof StructureCheckerResult) {
            return getCellRendererComponent((StructureCheckerResult) value,
                    isSelected,
                    cellHasFocus);
        } else {
            // A new label is created on each call for values that are not checker results.
            return new JLabel(value.toString());
        }
    }
}
