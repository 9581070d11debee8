/*
 * Configuration item for the atom type checker. It stores a single types string, which starts
 * empty, reports changes as "types" property events and copies the string when cloned. It does not
 * override isMatching, so matching depends on the checker class name alone.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import javax.swing.Icon;

public class AtomTypeCheckerItem extends DefaultCheckerItem {
    
    public static final String PROPERTY_KEY_TYPES = "types";

    private String types = "";

    public AtomTypeCheckerItem(String name, String description, String helpText, Icon icon, 
            String checkerClassName, String editorClassName) {
        super("AtomTypeChecker", name, description, helpText, icon, checkerClassName, editorClassName);
    }

    public void setTypes(String types) {
        final String old = this.types;
        this.types = types;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TYPES, old, types);
    }

    public String getTypes() {
        return types;
    }

    @Override
    public CheckerConfigurationItem cloneItem() {
        AtomTypeCheckerItem clone = new AtomTypeCheckerItem(name, description, help, 
                icon, checkerClassName, editorClassName);
        // The clone receives the string through setTypes, which fires on the clone's new change
        // support before any listener can be attached.
        clone.setTypes(types);
        return clone;
    }
}
