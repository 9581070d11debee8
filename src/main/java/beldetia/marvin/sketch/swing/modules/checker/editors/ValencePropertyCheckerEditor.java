/*
 * Chooses which valence properties a valence checker searches for through three mutually exclusive
 * radio buttons: default only, non-default only, or both. All three buttons share one action,
 * which turns the selected button into the checker's two search flags. getEditorComponent goes the
 * other way, picking the button from the flags. The constructor creates and groups the buttons,
 * while the panel is laid out lazily. getConfigurationInfo maps a checker's flags to the matching
 * button label.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.ValencePropertyChecker;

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
 * The editor for the ValencePropertyChecker.
 */
public class ValencePropertyCheckerEditor extends DefaultCheckerEditor {
    private ValencePropertyChecker checker = null;
    private JPanel panel = null;
    private JRadioButton defaultValenceButton = null;
    private JRadioButton nonDefaultValenceButton = null;
    private JRadioButton allValenceButton = null;
    /**
     * One unnamed action serves all three buttons; whichever is clicked, both flags are recomputed
     * from the group state: default gives (true, false), non-default (false, true), all (true,
     * true).
     */
    private final Action valenceAction = new AbstractAction() {
        private static final long serialVersionUID = -4202713533761800941L;
        @Override
        public void actionPerformed(ActionEvent e) {
            checker.setSearchDefaultValence(defaultValenceCheckBox().isSelected() || allValenceCheckBox().isSelected());
            checker.setSearchNonDefaultValence(nonDefaultValenceCheckBox().isSelected() || allValenceCheckBox().isSelected());
        }
    };

    public ValencePropertyCheckerEditor() {
        // Grouping makes selecting one button deselect the others, which the shared action relies
        // on to read a single choice.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(nonDefaultValenceCheckBox());
        buttonGroup.add(defaultValenceCheckBox());
        buttonGroup.add(allValenceCheckBox());
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if(checker instanceof ValencePropertyChecker) {
            this.checker = (ValencePropertyChecker)checker;
            // Exactly one button is selected from the two flags; both true and both false fall
            // through to the "all" button.
            if (this.checker.isSearchDefaultValence() && !this.checker.isSearchNonDefaultValence()) {
                // setSelected does not fire the shared action, so the checker flags are not
                // rewritten here.
                defaultValenceCheckBox().setSelected(true);
            } else if (this.checker.isSearchNonDefaultValence() && !this.checker.isSearchDefaultValence()) {
                nonDefaultValenceCheckBox().setSelected(true);
            } else {
                allValenceCheckBox().setSelected(true);
            }
        }
        return super.getEditorComponent(checker);
    }

    @Override
    protected Component getCustomComponent() {
        if(panel == null) {
            panel = new JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            panel.setLayout(new FormLayout(
                    "4dlu, fill:pref:grow, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, min, 4dlu"
                    ));
            panel.add(defaultValenceCheckBox(), CC.xy(2, 2));
            panel.add(nonDefaultValenceCheckBox(), CC.xy(2, 4));
            panel.add(allValenceCheckBox(), CC.xy(2, 6));
        }
        return panel;
    }

    private JRadioButton defaultValenceCheckBox() {
        if(defaultValenceButton == null) {
            defaultValenceButton = new JRadioButton(valenceAction);
            defaultValenceButton.setOpaque(false);
            // The action has no name, so the label is set directly after construction.
            defaultValenceButton.setText("Detect default valence properties");
        }
        return defaultValenceButton;
    }

    private JRadioButton nonDefaultValenceCheckBox() {
        if(nonDefaultValenceButton == null) {
            nonDefaultValenceButton = new JRadioButton(valenceAction);
            nonDefaultValenceButton.setOpaque(false);
            nonDefaultValenceButton.setText("Detect non-default valence properties");
        }
        return nonDefaultValenceButton;
    }

    private JRadioButton allValenceCheckBox() {
        if (allValenceButton == null) {
            allValenceButton = new JRadioButton(valenceAction);
            allValenceButton.setOpaque(false);
            allValenceButton.setText("Detect All Valence Properties");
        }
        return allValenceButton;
    }

    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        ValencePropertyChecker vChecker = null;
        if(checker instanceof ValencePropertyChecker) {
            vChecker = (ValencePropertyChecker)checker;
        }
        // Mirrors the selection rule in getEditorComponent, but the case of both flags false
        // matches no branch here.
        if(vChecker != null) {
            if (vChecker.isSearchDefaultValence() && !vChecker.isSearchNonDefaultValence()) {
                return defaultValenceCheckBox().getText();
            } else if (vChecker.isSearchNonDefaultValence() && !vChecker.isSearchDefaultValence()) {
                return nonDefaultValenceCheckBox().getText();
            } else if (vChecker.isSearchDefaultValence() && vChecker.isSearchNonDefaultValence()) {
                return allValenceCheckBox().getText();
            }
        }
        // Reached when both flags are false or the checker is not a valence checker.
        return null;
    }

}
