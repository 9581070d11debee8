/*
 * Lets the user toggle the twelve boolean search options of an ExplicitHydrogenChecker, each
 * through one checkbox laid out in a grid. getEditorComponent stores the checker and copies its
 * flags into the boxes. After that, every click on a box writes that box's flag straight into the
 * checker, with no separate apply step. Select All and Clear Selection set all twelve flags at
 * once and then refresh the boxes from the checker. getConfigurationInfo reads the flags of any
 * given checker and joins the labels of the enabled options into a readable sentence.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.ExplicitHydrogenChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Default editor component for the ExplicitHydrogenChecker.
 */
public class ExplicitHydrogenCheckerEditor extends DefaultCheckerEditor {

    /**
     * Set by getEditorComponent when given an ExplicitHydrogenChecker; the checkbox actions,
     * setAllOptions and updateCheckBoxes all read or write this instance, so it must be set before
     * the panel is used.
     */
    private ExplicitHydrogenChecker checker = null;
    private JPanel panel = null;

    /**
     * Each checkbox mirrors one search flag of the checker and is created on first use by its
     * getter.
     */
    private JCheckBox lonelyCheck;
    private JCheckBox chargedCheck = null;

    private JCheckBox mappedCheck = null;
    private JCheckBox isotopicCheck = null;
    private JCheckBox radicalCheck = null;
    private JCheckBox wedgedCheck = null;
    private JCheckBox hConnectedCheck = null;
    private JCheckBox polymerEndGroupCheck = null;
    private JCheckBox sgroupEndCheck = null;
    private JCheckBox sgroupCheck = null;
    private JCheckBox valenceErrorCheck = null;
    private JCheckBox bridgeheadCheck = null;

    /**
     * Both buttons route through setAllOptions, differing only in the value they pass.
     */
    private JButton selectAllButton;
    private JButton clearSelectionButton;

    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof ExplicitHydrogenChecker) {
            this.checker = (ExplicitHydrogenChecker)checker;
            // Syncs the boxes before the superclass fills in the shared header; other checker
            // types skip the sync and keep whatever the boxes showed before.
            updateCheckBoxes();
        }
        return super.getEditorComponent(checker);
    }

    private void updateCheckBoxes() {
        // The getters create boxes on demand, so this works even before getCustomComponent has
        // laid them out. setSelected fires no action event, so refreshing the boxes does not write
        // the flags back.
        getLonelyCheck().setSelected(this.checker.isSearchLonely());
        getChargedCheck().setSelected(this.checker.isSearchCharged());
        getMappedCheck().setSelected(this.checker.isSearchMapped());
        getIsotopicCheck().setSelected(this.checker.isSearchIsotopic());
        getRadicalCheck().setSelected(this.checker.isSearchRadical());
        getWedgedCheck().setSelected(this.checker.isSearchWedged());
        getHconnectedCheck().setSelected(this.checker.isSearchHConnected());
        getPolymerEndGroupCheck().setSelected(this.checker.isSearchPolymerEndGroup());
        getSgroupEndCheck().setSelected(this.checker.isSearchSgroupEnd());
        getSgroupCheck().setSelected(this.checker.isSearchSgroup());
        getValenceErrorCheck().setSelected(this.checker.isSearchValenceError());
        getBridgeheadCheck().setSelected(this.checker.isSearchBridgehead());
    }

    protected Component getCustomComponent() {
        if (panel == null) {
            panel = new JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            // Eleven columns and eleven rows of min-sized cells separated by 2dlu gaps inside 4dlu
            // margins.
            panel.setLayout(new FormLayout("4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu",
                                           "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
            panel.add(getLonelyCheck(), CC.xy(2, 2));
            panel.add(getChargedCheck(), CC.xy(4, 2));
            panel.add(getMappedCheck(), CC.xy(6, 2));
            panel.add(getIsotopicCheck(), CC.xy(2, 4));
            panel.add(getRadicalCheck(), CC.xy(4, 4));
            panel.add(getWedgedCheck(), CC.xy(6, 4));
            panel.add(getHconnectedCheck(), CC.xy(2, 6));
            panel.add(getPolymerEndGroupCheck(), CC.xy(4, 6));
            panel.add(getSgroupEndCheck(), CC.xy(6, 6));
            panel.add(getSgroupCheck(), CC.xy(2, 8));
            panel.add(getValenceErrorCheck(), CC.xy(4, 8));
            panel.add(getBridgeheadCheck(), CC.xy(6, 8));
            // The two buttons share the grid's last content row, below the twelve option boxes.
            panel.add(getSelectAllButton(), CC.xy(4, 10));
            panel.add(getClearSelectionButton(), CC.xy(6, 10));
        }
        return panel;
    }

    private JCheckBox getLonelyCheck() {
        if (lonelyCheck == null) {
            // The anonymous action runs on each user click and copies the box's new state into the
            // matching checker flag, so an edit takes effect at once.
            lonelyCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = 1020686758596288257L;

                public void actionPerformed(ActionEvent e) {
                    // Reads the state after the click, so unticking the box stores false.
                    checker.setSearchLonely(getLonelyCheck().isSelected());
                }
            });
            lonelyCheck.setOpaque(false);
            lonelyCheck.setText("Lonely");
        }
        return lonelyCheck;
    }

    private JCheckBox getChargedCheck() {
        if (chargedCheck == null) {
            chargedCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -9098205727209038039L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the charged flag on each click, the same way the lonely box does.
                    checker.setSearchCharged(getChargedCheck().isSelected());
                }
            });
            chargedCheck.setOpaque(false);
            chargedCheck.setText("Charged");
        }
        return chargedCheck;
    }

    private JCheckBox getMappedCheck() {
        if (mappedCheck == null) {
            mappedCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = 4651978575353717940L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the mapped flag from the box's post-click state.
                    checker.setSearchMapped(getMappedCheck().isSelected());
                }
            });
            mappedCheck.setOpaque(false);
            mappedCheck.setText("Mapped");
        }
        return mappedCheck;
    }

    private JCheckBox getIsotopicCheck() {
        if (isotopicCheck == null) {
            isotopicCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -9034287536532689119L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the isotopic flag from the box's post-click state.
                    checker.setSearchIsotopic(getIsotopicCheck().isSelected());
                }
            });
            isotopicCheck.setOpaque(false);
            isotopicCheck.setText("Isotopic");
        }
        return isotopicCheck;
    }

    private JCheckBox getRadicalCheck() {
        if (radicalCheck == null) {
            radicalCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -8828073191920935935L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the radical flag from the box's post-click state.
                    checker.setSearchRadical(getRadicalCheck().isSelected());
                }
            });
            radicalCheck.setOpaque(false);
            radicalCheck.setText("Radical");
        }
        return radicalCheck;
    }

    private JCheckBox getWedgedCheck() {
        if (wedgedCheck == null) {
            wedgedCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = 7571213398638885074L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the wedged flag from the box's post-click state.
                    checker.setSearchWedged(getWedgedCheck().isSelected());
                }
            });
            wedgedCheck.setOpaque(false);
            wedgedCheck.setText("Wedged");
        }
        return wedgedCheck;
    }

    /**
     * Protected, unlike the six getters above, so a subclass can override it; the five getters
     * below are protected too.
     */
    protected JCheckBox getHconnectedCheck() {
        if (hConnectedCheck == null) {
            hConnectedCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -1382746747248871961L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the H-connected flag from the box's post-click state.
                    checker.setSearchHConnected(getHconnectedCheck().isSelected());
                }
            });
            hConnectedCheck.setOpaque(false);
            hConnectedCheck.setText("H Connected");
        }
        return hConnectedCheck;
    }

    protected JCheckBox getPolymerEndGroupCheck() {
        if (polymerEndGroupCheck == null) {
            polymerEndGroupCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -1382746747248871961L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the polymer end group flag from the box's post-click state.
                    checker.setSearchPolymerEndGroup(getPolymerEndGroupCheck().isSelected());
                }
            });
            polymerEndGroupCheck.setOpaque(false);
            polymerEndGroupCheck.setText("Polymer End Group");
        }
        return polymerEndGroupCheck;
    }

    protected JCheckBox getSgroupEndCheck() {
        if (sgroupEndCheck == null) {
            sgroupEndCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -1382746747248871961L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the S-group end flag from the box's post-click state.
                    checker.setSearchSgroupEnd(getSgroupEndCheck().isSelected());
                }
            });
            sgroupEndCheck.setOpaque(false);
            sgroupEndCheck.setText("S-group End");
        }
        return sgroupEndCheck;
    }

    protected JCheckBox getSgroupCheck() {
        if (sgroupCheck == null) {
            sgroupCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -1382746747248871961L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the S-group flag from the box's post-click state.
                    checker.setSearchSgroup(getSgroupCheck().isSelected());
                }
            });
            sgroupCheck.setOpaque(false);
            sgroupCheck.setText("S-group");
        }
        return sgroupCheck;
    }

    protected JCheckBox getBridgeheadCheck() {
        if (bridgeheadCheck == null) {
            bridgeheadCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -1382746747248871961L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the bridgehead flag from the box's post-click state.
                    checker.setSearchBridgehead(getBridgeheadCheck().isSelected());
                }
            });
            bridgeheadCheck.setOpaque(false);
            bridgeheadCheck.setText("Bridgehead");
        }
        return bridgeheadCheck;
    }

    protected JCheckBox getValenceErrorCheck() {
        if (valenceErrorCheck == null) {
            valenceErrorCheck = new JCheckBox(new AbstractAction() {

                private static final long serialVersionUID = -1382746747248871961L;

                public void actionPerformed(ActionEvent e) {
                    // Writes the valence error flag from the box's post-click state.
                    checker.setSearchValenceError(getValenceErrorCheck().isSelected());
                }
            });
            valenceErrorCheck.setOpaque(false);
            valenceErrorCheck.setText("Valence Error");
        }
        return valenceErrorCheck;
    }

    private JButton getClearSelectionButton() {
        if (clearSelectionButton == null) {
            clearSelectionButton = new JButton("Clear Selection");
            clearSelectionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Turns all twelve flags off in the edited checker.
                    setAllOptions(false);
                }
            });
        }
        return clearSelectionButton;
    }

    private JButton getSelectAllButton() {
        if (selectAllButton == null) {
            selectAllButton = new JButton("Select All");
            selectAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Turns all twelve flags on in the edited checker.
                    setAllOptions(true);
                }
            });
        }
        return selectAllButton;
    }

    /**
     * Writes all twelve flags on the stored checker, then refreshes the boxes from it so they show
     * the new values. Changing the flags alone would leave the boxes showing their old state.
     */
    private void setAllOptions(boolean selected) {
        checker.setSearchCharged(selected);
        checker.setSearchHConnected(selected);
        checker.setSearchIsotopic(selected);
        checker.setSearchLonely(selected);
        checker.setSearchMapped(selected);
        checker.setSearchPolymerEndGroup(selected);
        checker.setSearchRadical(selected);
        checker.setSearchSgroup(selected);
        checker.setSearchSgroupEnd(selected);
        checker.setSearchValenceError(selected);
        checker.setSearchWedged(selected);
        checker.setSearchBridgehead(selected);
        updateCheckBoxes();
    }

    /**
     * Summarises the checker passed in, not the one being edited; any other checker type yields
     * the no-options message.
     */
    public String getConfigurationInfo(StructureChecker checker) {
        ExplicitHydrogenChecker c = null;
        if (checker instanceof ExplicitHydrogenChecker) {
            c = (ExplicitHydrogenChecker)checker;
        }
        java.util.List options = new ArrayList();
        if (c != null) {
            // Labels are collected in this fixed order, starting with Charged, which differs from
            // their order in the grid.
            if (c.isSearchCharged()) {
                options.add(getChargedCheck().getText());
            }
            if (c.isSearchIsotopic()) {
                options.add(getIsotopicCheck().getText());
            }
            if (c.isSearchLonely()) {
                options.add(getLonelyCheck().getText());
            }
            if (c.isSearchMapped()) {
                options.add(getMappedCheck().getText());
            }
            if (c.isSearchRadical()) {
                options.add(getRadicalCheck().getText());
            }
            if (c.isSearchWedged()) {
                options.add(getWedgedCheck().getText());
            }
            if (c.isSearchHConnected()) {
                options.add(getHconnectedCheck().getText());
            }
            if (c.isSearchPolymerEndGroup()) {
                options.add(getPolymerEndGroupCheck().getText());
            }
            if (c.isSearchSgroupEnd()) {
                options.add(getSgroupEndCheck().getText());
            }
            if (c.isSearchSgroup()) {
                options.add(getSgroupCheck().getText());
            }
            if (c.isSearchValenceError()) {
                options.add(getValenceErrorCheck().getText());
            }
            if (c.isSearchBridgehead()) {
                options.add(getBridgeheadCheck().getText());
            }
        }
        // Also reached when every flag is off.
        if (options.isEmpty()) {
            return "No options selected.";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < options.size(); ++i) {
                builder.append((String)options.get(i));
                // Puts a comma after each label except the last two; the second-to-last gets " and
                // ". Example with three labels: i=0 gets ", " since 0 < 1, i=1 gets " and " since
                // 1 < 2, and i=2 gets nothing, giving "Charged, Isotopic and Lonely". A single
                // label is returned alone.
                if (i < options.size() - 2) {
                    builder.append(", ");
                } else if (i < options.size() - 1) {
                    builder.append(" and ");
                }
            }
            return builder.toString();
        }
    }
}
