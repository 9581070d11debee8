/*
 * Lets the user choose which bond-length deviations a BondLengthChecker reports, using three
 * mutually exclusive radio buttons. getEditorComponent turns the checker's short and long flags
 * into a button selection and then delegates to the superclass. The shared selectionAction turns
 * the chosen button back into a pair of flags on each click. getConfigurationInfo maps the same
 * flag pair to the matching button's label, and the getters create the buttons lazily, so these
 * methods may run in any order.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Default editor component for the BondLengthChecker.
 */
public class BondLengthCheckerEditor extends DefaultCheckerEditor {

    /**
     * Set only by getEditorComponent when it receives a BondLengthChecker; selectionAction writes
     * into whichever checker was stored here last.
     */
    private BondLengthChecker checker = null;
    private JPanel panel = null;

    private JRadioButton shortBondsButton = null;
    private JRadioButton longBondsButton = null;
    private JRadioButton bothBondsButton = null;

    /**
     * One action shared by all three buttons; it recomputes both flags from the whole group rather
     * than from the clicked button alone.
     */
    private final Action selectionAction = new AbstractAction() {

        private static final long serialVersionUID = -4202713533761800941L;

        public void actionPerformed(ActionEvent e) {
            // Example: with the long button chosen, short becomes false and long true; with the
            // both button chosen, each flag becomes true.
            checker.setDetectTooShortBonds(getShortBondsButton().isSelected() || getBothBondsButton().isSelected());
            checker.setDetectTooLongBonds(getLongBondsButton().isSelected() || getBothBondsButton().isSelected());
        }
    };

    public BondLengthCheckerEditor() {
        super();
        // The group lets at most one of the three buttons be selected, so selecting one in code or
        // by click deselects the other two.
        ButtonGroup group = new ButtonGroup();
        group.add(getShortBondsButton());
        group.add(getLongBondsButton());
        group.add(getBothBondsButton());
    }

    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof BondLengthChecker) {
            this.checker = (BondLengthChecker)checker;
            // Exactly one flag set selects the matching single button; the else branch selects the
            // both button when both flags are set and also when neither is. setSelected fires no
            // action event, so this sync does not write back to the checker.
            if (this.checker.isDetectTooShortBonds() && !this.checker.isDetectTooLongBonds()) {
                getShortBondsButton().setSelected(true);
            } else if (this.checker.isDetectTooLongBonds() && !this.checker.isDetectTooShortBonds()) {
                getLongBondsButton().setSelected(true);
            } else {
                getBothBondsButton().setSelected(true);
            }
        }
        // Delegated for every checker type, so a checker that is not a BondLengthChecker still
        // gets the shared header but leaves the buttons as they were.
        return super.getEditorComponent(checker);
    }

    protected Component getCustomComponent() {
        if (panel == null) {
            panel = new JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            // Three columns with the middle one growing between 4dlu margins, and seven rows
            // holding three min-height rows separated by 2dlu gaps.
            panel.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "4dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
            panel.add(getShortBondsButton(), CC.xy(2, 2));
            panel.add(getLongBondsButton(), CC.xy(2, 4));
            panel.add(getBothBondsButton(), CC.xy(2, 6));
        }
        return panel;
    }

    private JRadioButton getShortBondsButton() {
        if (shortBondsButton == null) {
            shortBondsButton = new JRadioButton(selectionAction);
            shortBondsButton.setOpaque(false);
            shortBondsButton.setText("Detect short bonds");
        }
        return shortBondsButton;
    }

    private JRadioButton getLongBondsButton() {
        if (longBondsButton == null) {
            longBondsButton = new JRadioButton(selectionAction);
            longBondsButton.setOpaque(false);
            longBondsButton.setText("Detect long bonds");
        }
        return longBondsButton;
    }

    private JRadioButton getBothBondsButton() {
        if (bothBondsButton == null) {
            bothBondsButton = new JRadioButton(selectionAction);
            bothBondsButton.setOpaque(false);
            bothBondsButton.setText("Detect both bonds");
        }
        return bothBondsButton;
    }

    public String getConfigurationInfo(StructureChecker checker) {
        BondLengthChecker c = null;
        if (checker instanceof BondLengthChecker) {
            c = (BondLengthChecker)checker;
        }
        if (c != null) {
            // Returns the label of the button getEditorComponent would select, except that null
            // comes back when neither flag is set or the checker is not a BondLengthChecker.
            if (c.isDetectTooShortBonds() && !c.isDetectTooLongBonds()) {
                return getShortBondsButton().getText();
            } else if (c.isDetectTooLongBonds() && !c.isDetectTooShortBonds()) {
                return getLongBondsButton().getText();
            } else if (c.isDetectTooShortBonds() && c.isDetectTooLongBonds()) {
                return getBothBondsButton().getText();
            }
        }
        return null;
    }
}
