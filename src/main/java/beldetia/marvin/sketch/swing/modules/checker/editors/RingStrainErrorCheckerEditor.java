/*
 * Lets the user switch three bond-detection flags of a ring strain checker on and off, and
 * describes the current settings as a sentence. getEditorComponent remembers the checker and loads
 * its flags into three lazily created check boxes stacked in one column. Toggling a box calls the
 * matching setter on the remembered checker. getConfigurationInfo works from the checker passed in
 * and uses its own short option names rather than the box labels.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.RingStrainErrorChecker;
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
 * The editor for the RingStrainErrorChecker.
 */
public class RingStrainErrorCheckerEditor extends DefaultCheckerEditor {
    /**
     * Target of every box action; null until getEditorComponent receives a ring strain checker.
     */
    private RingStrainErrorChecker checker = null;
    private JPanel panel = null;
    private JCheckBox transDoubleBondsBox = null;
    private JCheckBox cumulatedDoubleBondsBox = null;
    private JCheckBox tripleBondsBox = null;

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if(checker instanceof RingStrainErrorChecker) {
            this.checker = (RingStrainErrorChecker)checker;
            // setSelected does not fire the box action, so loading the flags leaves the checker
            // untouched.
            transDoubleBondsCheckBox().setSelected(this.checker.isDetectTransDoubleBonds());
            cumulatedDoubleBondsCheckBox().setSelected(this.checker.isDetectCumulatedDoubleBonds());
            tripleBondsCheckBox().setSelected(this.checker.isDetectTripleBonds());
        }
        return super.getEditorComponent(checker);
    }

    @Override
    protected Component getCustomComponent() {
        if(panel == null) {
            panel = new JPanel();
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            // One growing content column between 4dlu margins, and three content rows at 2, 4 and
            // 6 separated by 2dlu gaps.
            panel.setLayout(new FormLayout(
                    "4dlu, fill:pref:grow, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, min, 4dlu"
                    ));
            panel.add(transDoubleBondsCheckBox(), CC.xy(2, 2));
            panel.add(cumulatedDoubleBondsCheckBox(), CC.xy(2, 4));
            panel.add(tripleBondsCheckBox(), CC.xy(2, 6));
        }
        return panel;
    }

    private JCheckBox transDoubleBondsCheckBox() {
        if(transDoubleBondsBox == null) {
            transDoubleBondsBox = new JCheckBox(new AbstractAction("Detect trans double bonds") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The box's selected state after the click becomes the trans double bond flag.
                    checker.setDetectTransDoubleBonds(transDoubleBondsCheckBox().isSelected());
                }
            });
            transDoubleBondsBox.setOpaque(false);
        }
        return transDoubleBondsBox;
    }

    private JCheckBox cumulatedDoubleBondsCheckBox() {
        if(cumulatedDoubleBondsBox == null) {
            cumulatedDoubleBondsBox = new JCheckBox(new AbstractAction("Detect cumulated double bonds") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setDetectCumulatedDoubleBonds(cumulatedDoubleBondsCheckBox().isSelected());
                }
            });
            cumulatedDoubleBondsBox.setOpaque(false);
        }
        return cumulatedDoubleBondsBox;
    }

    private JCheckBox tripleBondsCheckBox() {
        if(tripleBondsBox == null) {
            tripleBondsBox = new JCheckBox(new AbstractAction("Detect triple bonds") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setDetectTripleBonds(tripleBondsCheckBox().isSelected());
                }
            });
            tripleBondsBox.setOpaque(false);
        }
        return tripleBondsBox;
    }

    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        RingStrainErrorChecker rChecker = null;
        if(checker instanceof RingStrainErrorChecker) {
            rChecker = (RingStrainErrorChecker)checker;
        }
        List<String> options = new ArrayList<String>();
        if(rChecker != null) {
            // Options are listed in a fixed order regardless of the order they were set in; a
            // checker of another type yields an empty list.
            if(rChecker.isDetectTransDoubleBonds()) options.add("Trans double bonds");
            if(rChecker.isDetectCumulatedDoubleBonds()) options.add("Cumulated double bonds");
            if(rChecker.isDetectTripleBonds()) options.add("Triple bonds");
        }
        // With no flag set, or a checker of another type, this fixed text is returned instead of
        // an empty string.
        if(options.isEmpty()) return "No options selected.";
        StringBuilder sb = new StringBuilder();
        // With only trans and triple bonds enabled, i=0 is not below size-2=0 but is below
        // size-1=1, so the result is "Trans double bonds and Triple bonds".
        for(int i = 0; i < options.size(); i++) {
            sb.append(options.get(i));
            if(i < options.size() - 2) sb.append(", ");
            else
                if(i < options.size() - 1) sb.append(" and ");
        }
        return sb.toString();
    }

}
