/*
 * Edits the ten boolean options of an AtomQueryPropertyChecker through a grid of check boxes, one
 * box per option. getEditorComponent records the checker and copies each flag into its box. Each
 * box's action then writes its new state straight back to that recorded checker, so that method
 * must run before the user can toggle anything. Boxes and the panel are built lazily on first
 * access and reused, so one editor instance keeps a single set of widgets across checkers.
 * getConfigurationInfo reads flags from the checker passed to it rather than the recorded one, and
 * turns them into a readable sentence built from the box labels.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AtomQueryPropertyChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Checker editor for the AtomQueryPropertyChecker
 * 
 */
public class AtomQueryPropertyCheckerEditor extends DefaultCheckerEditor {

    // The checker object
    private AtomQueryPropertyChecker checker = null;
    // Holder panel
    private JPanel customPanel = null;
    // Option checkboxes
    private JCheckBox hydrogenCountBox = null;
    /**
     * Each box below mirrors one boolean flag of the checker through its matching is…Checking and
     * set…Checking pair.
     */
    private JCheckBox connectionCountBox = null;
    private JCheckBox explicitConnectionCountBox = null;
    private JCheckBox ringCountBox = null;
    private JCheckBox implicitHydrogenCountBox = null;
    private JCheckBox smallestRingSizeBox = null;
    private JCheckBox aromaticityBox = null;
    private JCheckBox substitutionCountBox = null;
    private JCheckBox unsaturationBox = null;
    private JCheckBox ringBondCountBox = null;


    /**
     * Creates a new AtomQueryPropertyCheckerEditor
     */
    public AtomQueryPropertyCheckerEditor() {
        super();
    }

    /**
     * Accepts any StructureChecker. For a checker of another type, the boxes and the recorded
     * checker keep whatever state an earlier call left, and only the superclass result is
     * returned.
     */
    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        // Set the state of the checkboxes
        if (checker instanceof AtomQueryPropertyChecker) {
            // Stored so the box actions know which checker to update. It is replaced only when a
            // matching checker is passed.
            this.checker = (AtomQueryPropertyChecker)checker;
            // setSelected on a toggle button does not fire an ActionEvent, so loading the flags
            // here does not run the box actions and writes nothing back into the checker.
            getHydrogenCountBox().setSelected(this.checker.isHydrogenCountChecking());
            getConnectionCountBox().setSelected(this.checker.isConnectionCountChecking());
            getExplicitConnectionCountBox().setSelected(this.checker.isExplicitConnectionCountChecking());
            getRingCountBox().setSelected(this.checker.isRingCountChecking());
            getImplicitHydrogenCountBox().setSelected(this.checker.isImplicitHydrogenCountChecking());
            getSmallestRingSizeBox().setSelected(this.checker.isSmallestRingSizeChecking());
            getAromaticityBox().setSelected(this.checker.isAromaticityChecking());
            getSubstitutionCountBox().setSelected(this.checker.isSubstitutionCountChecking());
            getUnsaturationBox().setSelected(this.checker.isUnsaturationChecking());
            getRingBondCountBox().setSelected(this.checker.isRingBondCountChecking());
        }
        return super.getEditorComponent(checker);
    }

    /**
     * Returns panel with the option checkboxes on it
     * @return Panel with the option checkboxes on it
     */
    @Override
    protected Component getCustomComponent() {
        // Built once and cached, so later calls, including those from the base editor, return the
        // same panel holding the same boxes.
        if (customPanel == null) {
            customPanel = new JPanel();
            customPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            customPanel.setBackground(Color.WHITE);
            // Layout
            customPanel.setLayout(new FormLayout(
                    "4dlu, min, 2dlu, min, 2dlu, min, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
            // Elements
            customPanel.add(getHydrogenCountBox(), CC.xy(2, 2));
            // The form columns that hold content are 2, 4 and 6, and the others are gaps. The
            // first nine boxes therefore fill a three-by-three grid over rows 2, 4 and 6, in an
            // order unrelated to the order getConfigurationInfo lists them in.
            customPanel.add(getConnectionCountBox(), CC.xy(4, 2));
            customPanel.add(getRingBondCountBox(), CC.xy(6, 2));
            customPanel.add(getRingCountBox(), CC.xy(2, 4));
            customPanel.add(getImplicitHydrogenCountBox(), CC.xy(4, 4));
            customPanel.add(getSmallestRingSizeBox(), CC.xy(6, 4));
            customPanel.add(getAromaticityBox(), CC.xy(2, 6));
            customPanel.add(getSubstitutionCountBox(), CC.xy(4, 6));
            customPanel.add(getUnsaturationBox(), CC.xy(6, 6));
            // The last row holds a single box spanning columns 2 to 4, which includes the gap
            // column 3. This gives the long label room without widening the first column.
            customPanel.add(getExplicitConnectionCountBox(), CC.xyw(2, 8, 3));
        }
        return customPanel;
    }

    /**
     * Returns the JCheckBox for hydrogen count
     * @return The JCheckBox for hydrogen count
     */
    private JCheckBox getHydrogenCountBox() {
        // The box is created on the first call only. The action's name becomes the box's text,
        // which getConfigurationInfo later reads back as the option's label. The other nine
        // getters follow the same pattern.
        if (hydrogenCountBox == null) {
            // Listener
            hydrogenCountBox = new JCheckBox(new AbstractAction("Hydrogen Count") {


                private static final long serialVersionUID = 2059429746877952793L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    // This writes to the checker recorded by getEditorComponent. The getter here
                    // just returns the box that is already built.
                    checker.setHydrogenCountChecking(getHydrogenCountBox().isSelected());
                }
            });
            // Non-opaque so the white background of the panel shows through.
            hydrogenCountBox.setOpaque(false);
        }
        return hydrogenCountBox;
    }

    /**
     * Returns the JCheckBox for connection count
     * @return The JCheckBox for connection count
     */
    private JCheckBox getConnectionCountBox() {
        if (connectionCountBox == null) {
            // Listener
            connectionCountBox = new JCheckBox(new AbstractAction("Connection Count") {


                private static final long serialVersionUID = -6415293436737024845L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setConnectionCountChecking(getConnectionCountBox().isSelected());
                }
            });
            connectionCountBox.setOpaque(false);
        }
        return connectionCountBox;
    }

    /**
     * Returns the JCheckBox for explicit connection count
     * @return The JCheckBox for explicit connection count
     */
    private JCheckBox getExplicitConnectionCountBox() {
        if (explicitConnectionCountBox == null) {
            // Listener
            explicitConnectionCountBox = new JCheckBox(new AbstractAction("Explicit Connection Count") {


                private static final long serialVersionUID = -4677202211877429314L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setExplicitConnectionCountChecking(getExplicitConnectionCountBox().isSelected());
                }
            });
            explicitConnectionCountBox.setOpaque(false);
        }
        return explicitConnectionCountBox;
    }

    /**
     * Returns the JCheckBox for ring count
     * @return The JCheckBox for ring count
     */
    private JCheckBox getRingCountBox() {
        if (ringCountBox == null) {
            // Listener
            ringCountBox = new JCheckBox(new AbstractAction("Ring Count") {


                private static final long serialVersionUID = 4817997204440132153L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setRingCountChecking(getRingCountBox().isSelected());
                }
            });
            ringCountBox.setOpaque(false);
        }
        return ringCountBox;
    }

    /**
     * Returns the JCheckBox for implicit hydrogen count
     * @return The JCheckBox for implicit hydrogen count
     */
    private JCheckBox getImplicitHydrogenCountBox() {
        if (implicitHydrogenCountBox == null) {
            // Listener
            implicitHydrogenCountBox = new JCheckBox(new AbstractAction("Implicit Hydrogen Count") {


                private static final long serialVersionUID = -2898568649901961431L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setImplicitHydrogenCountChecking(getImplicitHydrogenCountBox().isSelected());
                }
            });
            implicitHydrogenCountBox.setOpaque(false);
        }
        return implicitHydrogenCountBox;
    }

    /**
     * Returns the JCheckBox for smallest ring size
     * @return The JCheckBox for smallest ring size
     */
    private JCheckBox getSmallestRingSizeBox() {
        if (smallestRingSizeBox == null) {
            // Listener
            smallestRingSizeBox = new JCheckBox(new AbstractAction("Smalles Ring Size") {


                private static final long serialVersionUID = -246682656804718999L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setSmallestRingSizeChecking(getSmallestRingSizeBox().isSelected());
                }
            });
            smallestRingSizeBox.setOpaque(false);
        }
        return smallestRingSizeBox;
    }

    /**
     * Returns the JCheckBox for aromaticity
     * @return The JCheckBox for aromaticity
     */
    private JCheckBox getAromaticityBox() {
        if (aromaticityBox == null) {
            // Listener
            aromaticityBox = new JCheckBox(new AbstractAction("Aromacity") {


                private static final long serialVersionUID = 8535247634642895251L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setAromaticityChecking(getAromaticityBox().isSelected());
                }
            });
            aromaticityBox.setOpaque(false);
        }
        return aromaticityBox;
    }

    /**
     * Returns the JCheckBox for substitution count
     * @return The JCheckBox for substitution count
     */
    private JCheckBox getSubstitutionCountBox() {
        if (substitutionCountBox == null) {
            // Listener
            substitutionCountBox = new JCheckBox(new AbstractAction("Substitution Count") {


                private static final long serialVersionUID = -5797759577051598727L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setSubstitutionCountChecking(getSubstitutionCountBox().isSelected());
                }
            });
            substitutionCountBox.setOpaque(false);
        }
        return substitutionCountBox;
    }

    /**
     * Returns the JCheckBox for unsaturation
     * @return The JCheckBox for unsaturation
     */
    private JCheckBox getUnsaturationBox() {
        if (unsaturationBox == null) {
            // Listener
            unsaturationBox = new JCheckBox(new AbstractAction("Unsaturation") {


                private static final long serialVersionUID = 7771645797810744544L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setUnsaturationChecking(getUnsaturationBox().isSelected());
                }
            });
            unsaturationBox.setOpaque(false);
        }
        return unsaturationBox;
    }

    /**
     * Returns the JCheckBox for ring bond count
     * @return The JCheckBox for ring bond count
     */
    private JCheckBox getRingBondCountBox() {
        if (ringBondCountBox == null) {
            // Listener
            ringBondCountBox = new JCheckBox(new AbstractAction("Ring Bond Count") {


                private static final long serialVersionUID = 1919478814522627376L;


                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setRingBondCountChecking(getRingBondCountBox().isSelected());
                }
            });
            ringBondCountBox.setOpaque(false);
        }
        return ringBondCountBox;
    }

    /**
     * Returns "No options selected." both when no flag is set and when the argument is not an
     * AtomQueryPropertyChecker, including null, since instanceof is false for null. Because the
     * labels come from the boxes, calling the getters here creates the boxes even if the editor
     * was never shown.
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        AtomQueryPropertyChecker atmchk = null;
        if (checker instanceof AtomQueryPropertyChecker) {
            atmchk = (AtomQueryPropertyChecker)checker;
        }
        // Labels are collected in a fixed order: aromaticity, connection count, explicit
        // connection count, hydrogen count, implicit hydrogen count, ring bond count, ring count,
        // smallest ring size, substitution count, unsaturation. This order differs from the panel
        // layout.
        List<String> protocol = new ArrayList<String>();
        if (atmchk != null) {
            if (atmchk.isAromaticityChecking()) {
                protocol.add(getAromaticityBox().getText());
            }
            if (atmchk.isConnectionCountChecking()) {
                protocol.add(getConnectionCountBox().getText());
            }
            if (atmchk.isExplicitConnectionCountChecking()) {
                protocol.add(getExplicitConnectionCountBox().getText());
            }
            if (atmchk.isHydrogenCountChecking()) {
                protocol.add(getHydrogenCountBox().getText());
            }
            if (atmchk.isImplicitHydrogenCountChecking()) {
                protocol.add(getImplicitHydrogenCountBox().getText());
            }
            if (atmchk.isRingBondCountChecking()) {
                protocol.add(getRingBondCountBox().getText());
            }
            if (atmchk.isRingCountChecking()) {
                protocol.add(getRingCountBox().getText());
            }
            if (atmchk.isSmallestRingSizeChecking()) {
                protocol.add(getSmallestRingSizeBox().getText());
            }
            if (atmchk.isSubstitutionCountChecking()) {
                protocol.add(getSubstitutionCountBox().getText());
            }
            if (atmchk.isUnsaturationChecking()) {
                protocol.add(getUnsaturationBox().getText());
            }
        }
        // An empty list means either that no flag is set or that the argument was not a matching
        // checker. The two cases give the same text.
        if (protocol.isEmpty()) {
            return "No options selected.";
        } else {
            StringBuilder sb = new StringBuilder();
            // Joins the labels with commas and a final "and". For three labels A, B and C, i=0
            // appends ", " (0 < 1), i=1 appends " and " (1 is not < 1 but is < 2), and i=2 appends
            // nothing, giving "A, B and C". Two labels give "A and B", and one label is returned
            // alone.
            for (int i = 0; i < protocol.size(); i++) {
                sb.append(protocol.get(i));
                if (i < protocol.size() - 2) {
                    sb.append(", ");
                } else if (i < protocol.size() - 1) {
                    sb.append(" and ");
                }
            }
            return sb.toString();
        }
    }

}
