/*
 * Base configuration item that holds a checker's id, display name, description, help text, icon,
 * checker class name and editor class name, all fixed at construction. The shorter constructors
 * fill in defaults and chain down to the seven-argument one. Subclasses add mutable options and
 * fire changes through the shared SwingPropertyChangeSupport. They also override cloneItem to copy
 * those options and extend isMatching, which here compares only the checker's class name.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.SwingPropertyChangeSupport;

public class DefaultCheckerItem implements CheckerConfigurationItem, Cloneable {

    private static final String DEFAULT_ICON_PATH = "/beldetia/icons/marvin/checker/defaultcheck.png";
    
    protected final String id; 
    protected final String name;
    protected final String description;
    protected final String help;
    protected final Icon icon;
    protected final String editorClassName;
    protected final String checkerClassName;
    /**
     * Created with this item as the event source; each instance, including each clone, gets its
     * own support and listener list.
     */
    protected final SwingPropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);

    public DefaultCheckerItem(String id, String name, String checkerClassName) {
        this(id, name, null, checkerClassName);
    }

    public DefaultCheckerItem(String id, String name, String description, String checkerClassName) {
        // When no separate help is given, the description is reused as the help text.
        this(id, name, description, description, null, checkerClassName);
    }

    public DefaultCheckerItem(String id, String name, String description, String helpText, String checkerClassName) {
        this(id, name, description, helpText, null, checkerClassName);
    }

    public DefaultCheckerItem(String id, String name, String description, 
            String helpText, Icon icon, String checkerClassName) {
        this(id, name, description, helpText, icon, checkerClassName, null);
    }

    public DefaultCheckerItem(String id, String name, String description, String helpText, 
            Icon icon, String checkerClassName, String editorClassName) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.help = helpText;
        // A null icon is replaced by the default icon loaded from the classpath; if that resource
        // is not found, the icon stays null.
        if (icon == null) {
            URL defaultIconURL = getClass().getResource(DEFAULT_ICON_PATH);
            if (defaultIconURL != null) {
                icon = new ImageIcon(defaultIconURL);
            }
        }
        this.icon = icon;
        this.checkerClassName = checkerClassName;
        this.editorClassName = editorClassName;
    }

    @Override
    public String getCheckerClassName() {
        return checkerClassName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getEditorClassName() {
        return editorClassName;
    }

    @Override
    public String getHelpText() {
        return help;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
    
    public CheckerConfigurationItem cloneItem() {
        // The copy has the same field values but a new change support, so listeners registered on
        // this item are not carried over.
        return new DefaultCheckerItem(id, name, description, help, icon, checkerClassName, editorClassName);
    }
    
    public SwingPropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public boolean isMatching(StructureChecker checker) {
        // Compares the fully qualified runtime class name exactly, so a subclass of the named
        // checker does not match, and the checker must be non-null. A null checker class name, as
        // CheckerResultItem passes, never matches.
        return checker.getClass().getName().equals(getCheckerClassName());
    }
}
