package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Basic checker editor implementation that works with
 * any StructureChecker. A JPanel that contains a caption label,
 * a name field and a description label.
 * 
 */
public class BasicCheckerEditor {

    /** GUI layout constraints */
    protected static final CellConstraints CC = new CellConstraints();
    /** Main component of the editor */
    protected JPanel component = null;
    /** Caption label of the editor */
    protected JLabel captionLabel = null;
    /** Field holding the name of the checker */
    protected JTextField nameText = null;
    /** description text on top of the custom component  */
    protected JLabel descriptionLabel = null;


    /**
     * Creates a new BasicCheckerEditor
     * @param renamable Whether the name of the
     * checker is changeable
     */
    protected BasicCheckerEditor(boolean renamable) {
        // setRenamable runs during construction, so the name field already exists once the
        // constructor returns.
        super();
        setRenamable(renamable);
    }

    /**
     * Returns the component for a StructureChecker
     * @return The component for a StructureChecker
     */
    protected JPanel getComponent() {
        // Built once, so getCustomComponent is consulted only on the first call. A null result
        // leaves row 6 empty.
        if (component == null) {
            // Main component
            component = new JPanel();
            component.setBackground(Color.LIGHT_GRAY);
            // Layout
            component.setLayout(new FormLayout(
                    "4dlu, min, 2dlu, fill:min:grow, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, pref, 8dlu"));
            // Elements
            component.add(getCaptionLabel(), CC.xy(2, 2));
            component.add(getNameText(), CC.xy(4, 2));
            component.add(getDescriptionLabel(), CC.xyw(2, 4, 3));
            Component comp = getCustomComponent();
            if (comp != null) {
                // Spans columns 2 to 5, out to the right margin. The description spans only
                // columns 2 to 4.
                component.add(comp, CC.xyw(2, 6, 4));
            }
        }
        return component;
    }

    /**
     * returns the editor component for a checker without a frame
     * @return The editor component for a checker without a frame
     */
    public Component getUndecoratedEditorComponent() {
        // Returns the same instance that getComponent embeds. A Swing component has a single
        // parent, so adding it elsewhere takes it out of the framed panel.
        return getCustomComponent();
    }

    /**
     * Returns the label that stores the caption of the checker
     * @return The label that stores the caption of the checker
     */
    protected JLabel getCaptionLabel() {
        if (captionLabel == null) {
            captionLabel = new JLabel();
            captionLabel.setForeground(Color.RED);
            captionLabel.setOpaque(false);
        }
        return captionLabel;
    }

    /**
     * Returns the text field that stores the name of the checker
     * @return The text field that stores the name of the checker
     */
    protected JTextField getNameText() {
        if (nameText == null) {
            nameText = new JTextField();
            // The plain border set here is replaced by setRenamable whenever the field is made
            // renamable.
            nameText.setBorder(null);
            // Shares the caption's font so the name reads as part of the caption.
            nameText.setFont(getCaptionLabel().getFont());
            nameText.setOpaque(false);
        }
        return nameText;
    }

    /**
     * Returns the label that stores the description
     * of the bottom-most component of the editor
     * @return The label that stores the description
     */
    protected JLabel getDescriptionLabel() {
        if (descriptionLabel == null) {
            descriptionLabel = new JLabel();
            descriptionLabel.setOpaque(false);
        }
        return descriptionLabel;
    }

    /**
     * Returns the custom component of the
     * default checker editor. Subclasses should return a custom
     * component here that is used to configure the checker. The default
     * implementation doesn't add any additional components.
     * @return the custom component of the
     * default checker editor
     */
    protected Component getCustomComponent() {
        return null;
    }

    /**
     * Returns a human readable string representing the configuration
     * information.
     * @param checker The checker whose configuration is described
     * @return A human readable string representing the configuration
     */
    public String getConfigurationInfo(StructureChecker checker) {
        return "";
    }

    /**
     * Returns whether the name of this checker is changeable
     * or not
     * @return Whether the name of this checker is changeable
     * or not
     */
    public boolean isRenamable() {
        // The editable flag of the name field is the only place this setting is stored.
        return getNameText().isEditable();
    }

    /**
     * Sets if this checker can be renamed by the
     * user or not
     * @param renamable Whether the checker can be renamed by the
     * user or not
     */
    protected void setRenamable(boolean renamable) {
        // Focusable and editable are switched together, so a fixed name can be neither focused nor
        // typed into. Only a renamable field gets the light grey outline.
        getNameText().setFocusable(renamable);
        getNameText().setEditable(renamable);
        if (renamable) {
            getNameText().setBorder(
                    BorderFactory.createLineBorder(
                    new Color(210, 210, 210)));
        } else {
            getNameText().setBorder(null);
        }
    }

}
