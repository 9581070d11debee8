package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AtomTypeChecker;
import beldetia.checkers.StructureChecker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checker editor for the AtomTypeChecker class.
 * Returns a text field that lets the user check atoms appearing in the
 * list separated by a comma.
 * 
 */
public class AtomTypeCheckerEditor extends DefaultCheckerEditor {

    // The editor component itself
    private JPanel customPanel = null;
    // Textfield that contains the user inputs
    private JTextField typeField = null;

    private AtomTypeChecker atomTypeChecker = null;


    /**
     * Creates a new AtomTypeCheckerEditor
     */
    public AtomTypeCheckerEditor() {
        super();
    }

    @Override
    protected Component getCustomComponent() {
        if (customPanel == null) {
            customPanel = new JPanel();
            customPanel.setLayout(new BorderLayout());
            customPanel.add(getTypeField(), BorderLayout.CENTER);
        }
        return customPanel;
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof AtomTypeChecker) {
            // Assigned before setText, because setText fires the document listener, which writes
            // back through atomTypeChecker.
            atomTypeChecker = (AtomTypeChecker)checker;
            List<String> strings = atomTypeChecker.getTypes();
            StringBuilder sb = new StringBuilder();
            // Joins with bare commas and no spaces, so types C and N give "C,N". That is the form
            // updateTypes splits again.
            for (int i = 0; i < strings.size(); i++) {
                sb.append(strings.get(i));
                if (i + 1 < strings.size()) {
                    sb.append(',');
                }
            }
            // setText replaces the text as a removal followed by an insertion. The checker
            // therefore briefly receives the split of the emptied field before it receives the
            // full list.
            getTypeField().setText(sb.toString());
        }
        return super.getEditorComponent(checker);
    }

    /**
     * Returns the editor field
     * @return The editor field
     */
    private JTextField getTypeField() {
        if (typeField == null) {
            typeField = new JTextField();
            // Add listener
            typeField.getDocument().addDocumentListener(new DocumentListener() {


                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateTypes();
                }


                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateTypes();
                }


                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateTypes();
                }
            });
        }
        return typeField;
    }

    /**
     * Tokenizes the text of the textfield by commas to indicate which atoms
     * to check for
     */
    private void updateTypes() {
        // Runs on every edit and needs atomTypeChecker to be set already. Pieces are not trimmed,
        // so "C, N" yields "C" and " N". split drops trailing empty pieces, so "C,N," yields two
        // entries.
        String[] strings = getTypeField().getText().split(",");
        atomTypeChecker.setTypes(Arrays.asList(strings));
    }

}
