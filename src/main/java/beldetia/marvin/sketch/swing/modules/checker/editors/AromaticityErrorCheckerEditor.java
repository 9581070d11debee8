package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AromaticityErrorChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Checker editor for the AromaticityErrorChecker
 * 
 */
public class AromaticityErrorCheckerEditor extends DefaultCheckerEditor {

    // The checker
    private AromaticityErrorChecker checker = null;
    // The custom component of the editor
    private JPanel customPanel = null;
    // Aromaticity model buttons
    private JRadioButton generalButton = null;
    private JRadioButton basicButton = null;
    private JRadioButton looseButton = null;
    /** Button group */
    private final ButtonGroup buttonGroup = new ButtonGroup();


    /**
     * Create a new AromaticityErrorCheckerEditor
     */
    public AromaticityErrorCheckerEditor() {
        super();
    }

    /**
     * Type codes are 1 for basic, 2 for general and 3 for loose. Any other value leaves the
     * selection from the previously loaded checker in place. setSelected fires no action, so the
     * checker's type is not rewritten here. The field is assigned first because the button actions
     * write through it.
     */
    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        // Set the selected value in the list of options
        if (checker instanceof AromaticityErrorChecker) {
            this.checker = (AromaticityErrorChecker)checker;
            // 1: basic, 2: general, 3: loose
            switch (this.checker.getType()) {
                case 1:
                    getBasicButton().setSelected(true);
                    break;
                case 2:
                    getGeneralButton().setSelected(true);
                    break;
                case 3:
                    getLooseButton().setSelected(true);
                    break;
            }
        }
        return super.getEditorComponent(checker);
    }

    /**
     * Returns panel with the option buttons on it
     * @return Panel with the option buttons
     */
    @Override
    protected Component getCustomComponent() {
        // Built once. The general button is listed first, although its type code is 2.
        if (customPanel == null) {
            customPanel = new JPanel();
            customPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            customPanel.setBackground(Color.WHITE);
            // Layout
            customPanel.setLayout(new FormLayout(
                    "4dlu, pref, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
            // Elements
            customPanel.add(getGeneralButton(), CC.xy(2, 2));
            customPanel.add(getBasicButton(), CC.xy(2, 4));
            customPanel.add(getLooseButton(), CC.xy(2, 6));
        }
        return customPanel;
    }

    /**
     * Returns the button for selecting the general aromaticity model
     * @return Returns the button for selecting the general aromaticity model
     */
    private JRadioButton getGeneralButton() {
        if (generalButton == null) {
            // Listener
            generalButton = new JRadioButton(new AbstractAction() {


                private static final long serialVersionUID = -5901355106709047447L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    // Writes code 2 only while this button is selected. The field checker must
                    // already be set by getEditorComponent, or the click has no checker to update.
                    if (generalButton.isSelected()) {
                        checker.setType(2);
                    }
                }
            });
            generalButton.setOpaque(false);
            generalButton.setText("General");
            // The button joins the group here, when it is first created. The group therefore holds
            // only the buttons built so far. getCustomComponent builds all three, so exclusivity
            // holds once the panel exists.
            buttonGroup.add(generalButton);
        }
        return generalButton;
    }

    /**
     * Returns the button for selecting the basic aromaticity model
     * @return Returns the button for selecting the basic aromaticity model
     */
    private JRadioButton getBasicButton() {
        if (basicButton == null) {
            // Listener
            basicButton = new JRadioButton(new AbstractAction() {


                private static final long serialVersionUID = -2321710464624491913L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    if (basicButton.isSelected()) {
                        checker.setType(1);
                    }
                }
            });
            basicButton.setOpaque(false);
            basicButton.setText("Basic");
            buttonGroup.add(basicButton);
        }
        return basicButton;
    }

    /**
     * Returns the button for selecting the loose aromaticity model
     * @return Returns the button for selecting the loose aromaticity model
     */
    private JRadioButton getLooseButton() {
        if (looseButton == null) {
            // Listener
            looseButton = new JRadioButton(new AbstractAction() {


                private static final long serialVersionUID = -1043606582551579394L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    if (looseButton.isSelected()) {
                        checker.setType(3);
                    }
                }
            });
            looseButton.setText("Loose");
            looseButton.setOpaque(false);
            buttonGroup.add(looseButton);
        }
        return looseButton;
    }

    /**
     * The parameter shadows the field here, so this describes the passed checker and not the
     * edited one. Returns null for another checker type or for a type code outside 1 to 3.
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        AromaticityErrorChecker aromaticityChecker = null;
        if (checker instanceof AromaticityErrorChecker) {
            aromaticityChecker = (AromaticityErrorChecker)checker;
        }
        if (aromaticityChecker != null) {
            if (aromaticityChecker.getType() == 2) {
                return getGeneralButton().getText();
            } else if (aromaticityChecker.getType() == 1) {
                return getBasicButton().getText();
            } else if (aromaticityChecker.getType() == 3) {
                return getLooseButton().getText();
            }
        }
        return null;
    }

}
