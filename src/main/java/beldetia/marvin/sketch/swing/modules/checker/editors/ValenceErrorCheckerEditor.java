/*
 * Provides the custom Swing panel for a valence error checker, made of a single checkbox tied to
 * the checker's allow-traditional-nitrogen flag. getEditorComponent stores the checker, sets the
 * checkbox from its flag and then hands over to the base editor. The panel and checkbox are
 * created on first use and reused after that. Toggling the box writes its state back into the
 * stored checker, and getConfigurationInfo reports the checkbox label only while the flag is on.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.ValenceErrorChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing implementation of structure checker editor.
 */
@SuppressWarnings("unused")
public class ValenceErrorCheckerEditor extends DefaultCheckerEditor {

    /**
     * Holds the checker most recently passed to getEditorComponent; the checkbox listener writes
     * into it, so it has to be set before the box is toggled.
     */
    private ValenceErrorChecker checker = null;

    private JPanel panel = null;
    private JCheckBox allowNitrogenCheckBox = null;

    /**
     * @inheritDoc
     */
    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if(checker instanceof ValenceErrorChecker) {
            this.checker = (ValenceErrorChecker) checker;
            // If setSelected changes the state it fires the item listener, which writes the same
            // value straight back to the checker.
            getAllowNitrogenCheckBox().setSelected(this.checker.isAllowTraditionalNitrogen());
        }
        return super.getEditorComponent(checker);
    }



    /**
     * @inheritDoc
     */
    @Override
     protected Component getCustomComponent() {
        if(panel == null) {
            panel = new JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            // Three columns and three rows, with 4dlu margins around a growing middle cell; the
            // checkbox sits in cell (2,2).
            panel.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, min, 4dlu"));
            panel.add(getAllowNitrogenCheckBox(), CC.xy(2, 2));
        }
        return panel;
    }

    private JCheckBox getAllowNitrogenCheckBox() {
        if(allowNitrogenCheckBox == null) {
            allowNitrogenCheckBox = new JCheckBox();
            allowNitrogenCheckBox.setOpaque(false);
            allowNitrogenCheckBox.setText("Allow traditional N representation");
            allowNitrogenCheckBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    checker.setAllowTraditionalNitrogen(getAllowNitrogenCheckBox().isSelected());
                }
            });
        }
        return allowNitrogenCheckBox;
    }



    /**
     * @inheritDoc
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        ValenceErrorChecker valenceChecker = null;
        if(checker instanceof ValenceErrorChecker) {
            valenceChecker = (ValenceErrorChecker) checker;
        }
        // Checkers of any other type, and a flag that is off, both lead to null.
        if(valenceChecker != null && valenceChecker.isAllowTraditionalNitrogen()) {
            return getAllowNitrogenCheckBox().getText();
        }
        return null;
    }
}
