package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AbbreviatedGroupChecker;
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
 * Checker editor for the AbbreviatedGroupChecker
 * 
 */
public class AbbreviatedGroupCheckerEditor extends DefaultCheckerEditor {

    // The edited checker
    private AbbreviatedGroupChecker groupChecker = null;
    // The custom component of the editor
    private JPanel customPanel = null;
    // Option buttons
    private JRadioButton contractedButton = null;
    private JRadioButton expandedButton = null;
    private JRadioButton allButton = null;
    /**
     * Shared by all three buttons. Each click rewrites both flags from the current selection: the
     * expanded button gives expanded true and contracted false, the contracted button the reverse,
     * and the all button sets both true. groupChecker must already be set by getEditorComponent
     * before any click.
     */
    private final Action changeAction = new AbstractAction() {

        private static final long serialVersionUID = -4202713533761800941L;

        @Override
        public void actionPerformed(ActionEvent e) {
            groupChecker.setSearchExpanded(getExpandedButton().isSelected() || getAllButton().isSelected());
            groupChecker.setSearchContracted(getContractedButton().isSelected() || getAllButton().isSelected());
        }
        
    };


    /**
     * Create a new AbbreviatedGroupCheckerEditor
     */
    public AbbreviatedGroupCheckerEditor() {
        // Add the radio buttons to the button group
        ButtonGroup btnGroup = new ButtonGroup();
        // One group makes the three options mutually exclusive, so only one button can be selected
        // at a time.
        btnGroup.add(getContractedButton());
        btnGroup.add(getExpandedButton());
        btnGroup.add(getAllButton());
    }

    /**
     * setSelected fires no action event, so loading a checker does not write its flags back. When
     * both flags are set, or neither is, the all button is selected. Any other checker type leaves
     * groupChecker and the current selection unchanged.
     */
    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        // Set the selected value in the list of options
        if (checker instanceof AbbreviatedGroupChecker) {
            groupChecker = (AbbreviatedGroupChecker)checker;
            if (groupChecker.isSearchExpanded() && !groupChecker.isSearchContracted()) {
                getExpandedButton().setSelected(true);
            } else if (groupChecker.isSearchContracted() && !groupChecker.isSearchExpanded()) {
                getContractedButton().setSelected(true);
            } else {
                getAllButton().setSelected(true);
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
        // Built once. Later calls return the same panel holding the same three buttons.
        if (customPanel == null) {
            customPanel = new JPanel();
            customPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            customPanel.setBackground(Color.WHITE);
            // Layout
            customPanel.setLayout(new FormLayout(
                    "4dlu, fill:pref:grow, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
            // Elements
            customPanel.add(getExpandedButton(), CC.xy(2, 2));
            customPanel.add(getContractedButton(), CC.xy(2, 4));
            customPanel.add(getAllButton(), CC.xy(2, 6));
        }
        return customPanel;
    }

    /**
     * Returns the button for selecting if the grouping should detect
     * contracted groups
     * @return Returns the button for selecting if the grouping should detect
     * contracted groups
     */
    private JRadioButton getContractedButton() {
        if (contractedButton == null) {
            // Listener
            contractedButton = new JRadioButton(changeAction);
            contractedButton.setOpaque(false);
            contractedButton.setText("Detect Contracted Groups");
        }
        return contractedButton;
    }

    /**
     * Returns the button for selecting if the grouping should detect
     * expanded groups
     * @return Returns the button for selecting if the grouping should detect
     * expanded groups
     */
    private JRadioButton getExpandedButton() {
        if (expandedButton == null) {
            // Listener
            expandedButton = new JRadioButton(changeAction);
            expandedButton.setOpaque(false);
            expandedButton.setText("Detect Expanded Groups");
        }
        return expandedButton;
    }

    /**
     * Returns the button for selecting if the grouping should detect
     * both expanded and contracted groups
     * @return Returns the button for selecting if the grouping should detect
     * both expanded and contracted groups
     */
    private JRadioButton getAllButton() {
        if (allButton == null) {
            // Listener
            allButton = new JRadioButton(changeAction);
            allButton.setOpaque(false);
            allButton.setText("Detect All Groups");
        }
        return allButton;
    }

    /**
     * Reads only the passed checker, not the edited one. Returns the label of the matching option.
     * Returns null for another checker type or when neither flag is set.
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        AbbreviatedGroupChecker grpchk = null;
        if (checker instanceof AbbreviatedGroupChecker) {
            grpchk = (AbbreviatedGroupChecker)checker;
        }
        if (grpchk != null) {
            if (grpchk.isSearchExpanded() && !grpchk.isSearchContracted()) {
                return getExpandedButton().getText();
            } else if (grpchk.isSearchContracted() && !grpchk.isSearchExpanded()) {
                return getContractedButton().getText();
            } else if (grpchk.isSearchExpanded() && grpchk.isSearchContracted()) {
                return getAllButton().getText();
            }
        }
        return null;
    }

}
