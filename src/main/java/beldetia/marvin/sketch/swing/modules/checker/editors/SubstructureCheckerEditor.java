/*
 * Edits a substructure checker's SMARTS pattern and keeps its custom name in step with the
 * inherited name field. Two document listeners push every text change straight into the checker
 * held in substructureChecker and then call updateValidationStatus. One is added to the name field
 * in the constructor, the other to the SMARTS field when that field is first created.
 * getEditorComponent must set the checker before filling the SMARTS field, because filling it
 * fires that listener.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.formats.MolFormatException;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An editor for the SubstructureChecker checker.
 */
public class SubstructureCheckerEditor extends DefaultCheckerEditor {
    private JPanel panel = null;
    private JTextField smartsField = null;
    /**
     * Shared by both listeners; the name listener skips its update while this is null.
     */
    private SubstructureChecker substructureChecker = null;
    
    public SubstructureCheckerEditor() {
        super(true);
        getNameText().getDocument().addDocumentListener(new DocumentListener() {
            // Insert, remove and attribute changes all take this path, so any edit copies the
            // whole name text into the descriptor's custom name.
            private void applyNameChange(DocumentEvent e) {
                if(substructureChecker != null) {
                    substructureChecker.getDescriptor().setCustomName(getNameText().getText());
                }
                updateValidationStatus();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                applyNameChange(e);
            }
            
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyNameChange(e);
            }
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                applyNameChange(e);
            }
        });
    }
    
    private JTextField smartsField() {
        if(smartsField == null) {
            smartsField = new JTextField();
            smartsField.getDocument().addDocumentListener(new DocumentListener() {
                private void applyReactionSmarts() {
                    try {
                        // Sends the full field text on every keystroke, so a half-typed pattern is
                        // passed too.
                        substructureChecker.setReactionSmarts(smartsField.getText());
                    } catch(MolFormatException ex) {/*the smarts text will be invalid*/}
                    updateValidationStatus();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    applyReactionSmarts();
                }
                
                @Override
                public void insertUpdate(DocumentEvent e) {
                    applyReactionSmarts();
                }
                
                @Override
                public void changedUpdate(DocumentEvent e) {
                    applyReactionSmarts();
                }
            });
        }
        return smartsField;
    }
    
    @Override
    protected Component getCustomComponent() {
        if(panel == null) {
            CellConstraints cc = new CellConstraints();
            // A label in column 2 and a field in column 4 that fills and grows with the panel
            // width.
            panel = new JPanel(new FormLayout("4dlu, min, 2dlu, fill:min:grow, 4dlu", "4dlu, min, 4dlu"));
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            panel.setBackground(Color.WHITE);
            panel.add(new JLabel("SMARTS"), cc.xy(2, 2));
            panel.add(smartsField(), cc.xy(4, 2));
        }
        return panel;
    }
    
    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if(checker instanceof SubstructureChecker) {
            // Assigned before setText because setText fires remove and insert events whose
            // listener writes the text back through substructureChecker.
            substructureChecker = (SubstructureChecker)checker;
            smartsField().setText(((SubstructureChecker)checker).getReactionSmarts());
        }
        return super.getEditorComponent(checker);
    }

}
