package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Basic editor for StructureCheckers.
 */
public class DefaultCheckerEditor extends BasicCheckerEditor implements CheckerEditor {

    private StructureChecker checker = null;

    /**
     * Defaults to true. The constructors' boolean is the renamable flag and does not change this
     * field.
     */
    private boolean validating = true;

    /**
     * Only the "VALID" property refreshes the marker. Other property changes leave it as it is.
     */
    protected final PropertyChangeListener validationListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            if ("VALID".equals(event.getPropertyName())) {
                updateValidationStatus();
            }
        }
    };

    /**
     * Creates an editor panel, passing <code>false</code> to BasicCheckerEditor.
     * @see #setValidating(boolean)
     */
    public DefaultCheckerEditor() {
        this(false);
    }

    /**
     * Creates an editor panel, passing the flag to BasicCheckerEditor.
     * 
     * @param renamable whether the name of the checker can be changed
     * @see #setValidating(boolean)
     * @see BasicCheckerEditor
     */
    public DefaultCheckerEditor(boolean renamable) {
        super(renamable);
    }

    /**
     * Performs some GUI update when the validation-related item in the profile changes.
     */
    protected void updateValidationStatus() {
        // The marker appears only when validating is on, a checker is attached and that checker
        // reports itself invalid. setValidating does not call this, so a change shows on the next
        // VALID event or getEditorComponent call.
        if (isValidating() && (checker != null) && (!checker.isValid())) {
            getCaptionLabel().setText("<html><body><b>(!)</b></body></html>");
            getNameText().setForeground(Color.RED);
        } else {
            getCaptionLabel().setText("");
            getNameText().setForeground(Color.BLACK);
        }
    }

    /**
     * Sets whether the editor marks invalid checkers.
     * 
     * @param validating whether validity is shown
     */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    /**
     * Returns whether this editor tracks validity.
     * 
     * @return whether validity is shown
     */
    public boolean isValidating() {
        return validating;
    }

    /**
     * @see beldetia.marvin.sketch.swing.checker.editor.CheckerEditor#getEditorComponent(beldetia.checkers.StructureChecker)
     */
    public JComponent getEditorComponent(StructureChecker checker) {
        getCaptionLabel().setIcon(checker.getDescriptor().getIcon());
        if (checker.getDescriptor().getCustomName() != null) {
            getNameText().setText(checker.getDescriptor().getCustomName());
        } else {
            getNameText().setText(checker.getDescriptor().getName());
        }
        getCaptionLabel().setEnabled(checker.isAvailable());
        getNameText().setEnabled(checker.isAvailable());
        getDescriptionLabel().setEnabled(checker.isAvailable());
        getDescriptionLabel().setText(checker.getDescriptor().getDescription());
        // Detach from the previous checker first, so the editor listens to one checker at a time.
        // Showing the same checker again removes the listener and then re-adds it, instead of
        // registering it twice.
        if (this.checker != null) {
            this.checker.removePropertyChangeListener(validationListener);
        }
        this.checker = checker;
        this.checker.addPropertyChangeListener(validationListener);
        // Syncs the marker with the new checker at once rather than waiting for an event.
        updateValidationStatus();
        return getComponent();
    }

}
