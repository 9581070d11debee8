/*
 * Edits three search flags of an R-group reference checker through check boxes and summarises them
 * as text. getEditorComponent stores the checker and copies its flags onto the boxes. Each box's
 * action writes its new state straight back to that stored checker, so boxes and checker share
 * state only while that checker is the current one. Boxes and the panel are created lazily on
 * first use and then reused. getConfigurationInfo reads the flags of whatever checker it is given
 * rather than the stored one, and reuses the box labels as option names.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.RgroupReferenceErrorChecker;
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
 * The editor for the RgroupReferenceErrorChecker.
 */
public class RgroupReferenceErrorCheckerEditor extends DefaultCheckerEditor {
    /**
     * The checker being edited; set only by getEditorComponent and read by each check box action
     * when the user toggles it.
     */
    private RgroupReferenceErrorChecker checker = null;
    private JPanel panel = null;
    private JCheckBox missingRatomBox = null;
    private JCheckBox missingRgroupBox = null;
    private JCheckBox selfReferenceBox = null;

    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        RgroupReferenceErrorChecker rChecker = null;
        if(checker instanceof RgroupReferenceErrorChecker) {
            rChecker = (RgroupReferenceErrorChecker)checker;
        }
        // Collects the labels of enabled options in a fixed order: missing R-atom, missing
        // R-group, self reference. A checker of another type leaves the list empty.
        List<String> options = new ArrayList<String>();
        if(rChecker != null) {
            if(rChecker.isSearchMissingRatom()) {
                options.add(missingRatomCheckBox().getText());
            }
            if(rChecker.isSearchMissingRgroup()) {
                options.add(missingRgroupCheckBox().getText());
            }
            if(rChecker.isSearchSelfReference()) {
                options.add(selfReferenceCheckBox().getText());
            }
        }
        if(options.isEmpty()) return "No options selected.";
        StringBuilder sb = new StringBuilder();
        // Joins like an English list: three options give "A, B and C", two give "A and B", one
        // gives just "A". For three items, i=0 is below size-2=1 and gets ", "; i=1 fails that
        // test but is below size-1=2 and gets " and "; i=2 gets nothing.
        for(int i = 0; i < options.size(); i++) {
            sb.append(options.get(i));
            if(i < options.size() - 2) sb.append(", ");
            else
                if(i < options.size() - 1) sb.append(" and ");
        }
        return sb.toString();
    }

    @Override
    protected Component getCustomComponent() {
        if(panel == null) {
            panel = new JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            // Spacer columns and rows alternate with content ones, so content cells sit in columns
            // 2, 4, 6 and rows 2, 4; the boxes use (2,2), (4,2) and (2,4).
            panel.setLayout(new FormLayout(
                    "4dlu, min, 2dlu, min, 2dlu, min, 4dlu",
                    "4dlu, min, 2dlu, min, 4dlu"
                    ));
            panel.add(missingRatomCheckBox(), CC.xy(2, 2));
            panel.add(missingRgroupCheckBox(), CC.xy(4, 2));
            panel.add(selfReferenceCheckBox(), CC.xy(2, 4));
        }
        return panel;
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if(checker instanceof RgroupReferenceErrorChecker) {
            this.checker = (RgroupReferenceErrorChecker)checker;
            // setSelected changes the box state without firing its action, so syncing from the
            // checker does not write the values back.
            missingRatomCheckBox().setSelected(this.checker.isSearchMissingRatom());
            missingRgroupCheckBox().setSelected(this.checker.isSearchMissingRgroup());
            selfReferenceCheckBox().setSelected(this.checker.isSearchSelfReference());
        }
        // Reached for any checker type; the boxes keep their previous state when the type does not
        // match.
        return super.getEditorComponent(checker);
    }

    private JCheckBox missingRatomCheckBox() {
        if(missingRatomBox == null) {
            missingRatomBox = new JCheckBox(new AbstractAction("Missing R-atom") {
                private static final long serialVersionUID = 1036761704516029160L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the box state after the click, pushing the new value into the stored
                    // checker.
                    checker.setSearchMissingRatom(missingRatomCheckBox().isSelected());
                }
            });
            missingRatomBox.setOpaque(false);
        }
        return missingRatomBox;
    }

    private JCheckBox missingRgroupCheckBox() {
        if(missingRgroupBox == null) {
            missingRgroupBox = new JCheckBox(new AbstractAction("Missing R-group") {
                private static final long serialVersionUID = 6526899122680225814L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setSearchMissingRgroup(missingRgroupCheckBox().isSelected());
                }
            });
            missingRgroupBox.setOpaque(false);
        }
        return missingRgroupBox;
    }

    private JCheckBox selfReferenceCheckBox() {
        if(selfReferenceBox == null) {
            selfReferenceBox = new JCheckBox(new AbstractAction("Self reference") {
                private static final long serialVersionUID = -8580069809558446657L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setSearchSelfReference(selfReferenceCheckBox().isSelected());
                }
            });
            selfReferenceBox.setOpaque(false);
        }
        return selfReferenceBox;
    }

}
