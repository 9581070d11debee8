/*
 * Renders structure checkers as cells of both tables and lists, with the visuals supplied by
 * checker editors. A selected checker in a table is shown with its own editor's component and no
 * tooltip. Every other checker cell uses the default editor's component with a light gray or white
 * background and an HTML tooltip. The tooltip is built from the checker's descriptor,
 * configuration and state. The validating flag chosen at construction is pushed into whichever
 * DefaultCheckerEditor is used, and it decides whether the tooltip reports bad configuration.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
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

public class CheckerCellRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

	private static final long serialVersionUID = -7650929681748232213L;

	/**
	 * Set once at construction; it is pushed into DefaultCheckerEditor instances before each
	 * render and decides whether item tooltips check validity.
	 */
	private final boolean validating;

    public CheckerCellRenderer() {
        this(true);
    }

    public CheckerCellRenderer(boolean validateComponents) {
        super();
        validating = validateComponents;
    }

    protected static String getToolTip(StructureChecker sc, String info) {
        return getToolTip(sc, info, true);
    }

    /**
     * Builds the tooltip HTML in a fixed order: the bold descriptor name, then the description and
     * help text only when they are non-null and not blank, the configuration summary, the
     * availability and validity notes, and finally the caller's extra info when it is non-null.
     * Text blocks sit in 200px-wide divs so long text wraps instead of widening the tooltip.
     */
    protected static String getToolTip(StructureChecker sc, String info, boolean validateComponent) {
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(sc);

        StringBuffer sbuf = new StringBuffer(255);
        sbuf.append("<html><body>");
        sbuf.append("<b>").append(sc.getDescriptor().getName()).append("</b>");
        if (sc.getDescriptor().getDescription() != null && sc.getDescriptor().getDescription().trim().length() > 0) {
            sbuf.append("<div style=\"width: 200px;\">");
            sbuf.append(sc.getDescriptor().getDescription());
            sbuf.append("</div>");
        }
        if (sc.getDescriptor().getHelpText() != null && sc.getDescriptor().getHelpText().trim().length() > 0) {
            sbuf.append("<div style=\"width: 200px;\">");
            sbuf.append(sc.getDescriptor().getHelpText());
            sbuf.append("</div>");
        }

        // Only a DefaultCheckerEditor supplies a configuration summary; any other editor type, or
        // a null editor, adds no configuration section.
        if (editor instanceof DefaultCheckerEditor) {
            String configInfo = ((DefaultCheckerEditor) editor).getConfigurationInfo(sc);
            if (!"".equals(configInfo)) {
                sbuf.append("<br><div style=\"width: 200px;\"><i><b>Configured to:</b><br>").append(configInfo).append("</i></div><br>");
            }
        }

        if (!sc.isAvailable()) {
            sbuf.append("<i>This item is not available.</i><br>");
        }

        // When validation is switched off, a badly configured checker is not flagged.
        if (validateComponent && !sc.isValid()) {
            sbuf.append("<i>This item is badly configured.</i><br>");
        }

        if (info != null) {
            sbuf.append("<div style=\"width: 200px;\">");
            sbuf.append(info);
            sbuf.append("</div>");
        }

        sbuf.append("</body></html>");

        return sbuf.toString();
    }

    protected String getToolTipForItem(StructureChecker sc) {
        return getToolTip(sc, null, this.validating);
    }

    /**
     * useEditor is true for tables and false for lists, so in a list even a selected item gets the
     * default editor's component, with a light gray background.
     */
    protected Component getCellRendererComponent(StructureChecker sc, boolean isSelected, boolean hasFocus, boolean useEditor) {
        CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(sc);
        JComponent comp = null;
        // The checker's own editor is used only when the item is selected, an editor exists for it
        // and the caller allows editors; otherwise the default editor renders the item.
        if (isSelected && editor != null && useEditor) {
            if (editor instanceof DefaultCheckerEditor) {
                ((DefaultCheckerEditor) editor).setValidating(validating);
            }
            comp = editor.getEditorComponent(sc);
        } else {
            CheckerEditor defEditor = CheckerEditorInstanceProvider.getDefaultEditor();
            if (defEditor instanceof DefaultCheckerEditor) {
                ((DefaultCheckerEditor) defEditor).setValidating(validating);
            }
            comp = defEditor.getEditorComponent(sc);
            
            comp.setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
        }

        // For example, an unavailable and misconfigured checker that is not selected gets a
        // tooltip with both notes when validating is true, but only the availability note when it
        // is false.
        comp.setToolTipText((isSelected && useEditor) ? null : getToolTipForItem(sc));
        return comp;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof StructureChecker) {
            return getCellRendererComponent((StructureChecker) value, isSelected, hasFocus, true);
        } else {
            // Values that are not checkers fall back to the standard table rendering.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        if (value instanceof StructureChecker) {
            return getCellRendererComponent((StructureChecker) value, isSelected, hasFocus, false);
        } else {
            // Values that are not checkers get a new plain label showing their text, without
            // selection colors.
            return new JLabel(value.toString());
        }
    }
}
