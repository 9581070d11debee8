/*
 * Renders checker configuration items in both JTable and JList cells by reusing editor components
 * instead of painting plain labels. Both entry points pass items to getCellRendererComponent. That
 * method asks CheckerEditorInstanceProvider for an item-specific editor when the cell is selected
 * and the caller allows editing. Otherwise it falls back to the provider's default editor and
 * gives it a gray or white background. Tooltips are HTML built by the static getToolTip, and
 * subclasses can change them through getToolTipForItem. Values that are not
 * CheckerConfigurationItem instances get plain rendering.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

public class CheckerConfigurationItemRenderer extends DefaultTableCellRenderer implements ListCellRenderer {
    
    private static final long serialVersionUID = -7650929681748232213L;
    
    /**
     * Builds an HTML tooltip with the name in bold, followed by the description, help text, editor
     * configuration info and extra text, each in a 200px-wide div and each skipped when absent.
     * Description and help are skipped when null or blank, but text is added whenever it is
     * non-null, even if empty. For example, name "X", a blank description, help "h", a null editor
     * and null text give <html><body><b>X</b><div style="width: 200px;">h</div></body></html>.
     */
    protected static String getToolTip(CheckerConfigurationItem item, String text) {
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(item);
        StringBuffer toolTip = new StringBuffer();
        toolTip.append("<html><body><b>");
        toolTip.append(item.getName());
        toolTip.append("</b>");
        if (item.getDescription() != null && item.getDescription().trim().length() > 0) {
            toolTip.append("<div style=\"width: 200px;\">");
            toolTip.append(item.getDescription());
            toolTip.append("</div>");
        }
        if (item.getHelpText() != null && item.getHelpText().trim().length() > 0) {
            toolTip.append("<div style=\"width: 200px;\">");
            toolTip.append(item.getHelpText());
            toolTip.append("</div>");
        }
        // Only a DefaultCheckerEditor supplies configuration info, so other editor types add
        // nothing to the tooltip.
        if (editor != null && editor instanceof DefaultCheckerEditor) {
            String configurationInfo = ((DefaultCheckerEditor)editor).getConfigurationInfo(item);
            if (configurationInfo != null) {
                toolTip.append("<br><div style=\"width: 200px;\"><i><b>Configured to:</b><br>");
                toolTip.append(configurationInfo);
                toolTip.append("</i></div><br>");
            }
        }
        if (text != null) {
            toolTip.append("<div style=\"width: 200px;\">");
            toolTip.append(text);
            toolTip.append("</div>");
        }
        toolTip.append("</body></html>");
        return toolTip.toString();
    }
    
    protected String getToolTipForItem(CheckerConfigurationItem item) {
        return getToolTip(item, null);
    }
    
    /**
     * The live editor is shown only when all three hold: the cell is selected, an editor exists
     * for the item, and showEditor is true. Tables pass true and lists pass false, so list cells
     * always use the default editor component.
     */
    protected Component getCellRendererComponent(CheckerConfigurationItem value, 
            boolean isSelected, boolean cellHasFocus, boolean showEditor) {
        final JComponent component;
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(value);
        if (isSelected && editor != null && showEditor) {
            component = CheckerEditorInstanceProvider.getEditor(value).getEditorComponent(value);
        }
        else {
            component = CheckerEditorInstanceProvider.getDefaultEditor().getEditorComponent(value);
            // Only the fallback component has its background set here; an item-specific editor
            // keeps whatever colors it already has.
            component.setBackground((isSelected ? Color.LIGHT_GRAY : Color.WHITE));
        }
        // No tooltip is set while the live editor is shown; every other case gets the item's
        // tooltip.
        component.setToolTipText((isSelected && showEditor ? null : getToolTipForItem(value)));
        return component;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            boolean isSelected, boolean hasFocus, final int row, final int column) {
        if (value instanceof CheckerConfigurationItem) {
            return getCellRendererComponent((CheckerConfigurationItem)value, isSelected, hasFocus, true);
        }
        else {
            // Values that are not items fall back to standard table rendering.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        if (value instanceof CheckerConfigurationItem) {
            return getCellRendererComponent((CheckerConfigurationItem)value, isSelected, cellHasFocus, false);
        }
        else {
            // Values that are not items become a plain label showing their toString text.
            return new JLabel(value.toString());
        }
    }
}
