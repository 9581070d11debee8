/*
 * Configuration item for the abbreviated group checker, holding two flags, contracted and
 * expanded. Each setter reports its change through the inherited property change support under one
 * of the PROPERTY_KEY constants. cloneItem copies both flags. isMatching accepts a checker only
 * when its class name matches and its two search flags equal these two.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.checkers.AbbreviatedGroupChecker;
import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import javax.swing.Icon;

public class AbbreviatedGroupCheckerItem extends DefaultCheckerItem {
    
    public static final String PROPERTY_KEY_EXPANDED = "expanded";
    public static final String PROPERTY_KEY_CONTRACTED = "contracted";

    /**
     * Both flags start true, so a new item matches only a checker set to search both contracted
     * and expanded groups.
     */
    private boolean contracted = true;
    private boolean expanded = true;

    public AbbreviatedGroupCheckerItem(String name, String description, String helpText,
            Icon icon, String checkerClassName, String editorClassName) {
        super("AbbreviatedGroupChecker", name, description, helpText, icon, checkerClassName, editorClassName);
    }

    public boolean isContracted() {
        return contracted;
    }

    public void setContracted(boolean contracted) {
        boolean old = isContracted();
        this.contracted = contracted;
        // PropertyChangeSupport fires a boolean change only when the old and new values differ, so
        // setting the same value notifies no one.
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_CONTRACTED, old, contracted);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        boolean old = isExpanded();
        this.expanded = expanded;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_EXPANDED, old, expanded);
    }

    @Override
    public String toString() {
        // The flags follow the name directly; for example, name "G" with both flags true gives
        // "Gexpanded contracted ".
        StringBuffer result = new StringBuffer(getName());
        result.append(expanded ? "expanded " : "");
        result.append(contracted ? "contracted " : "");
        return result.toString();
    }

    @Override
    public CheckerConfigurationItem cloneItem() {
        AbbreviatedGroupCheckerItem clone = new AbbreviatedGroupCheckerItem(name, description,
                help, icon, checkerClassName, editorClassName);
        // The flags are assigned directly rather than through the setters, so the copy fires no
        // events. The copy has its own new change support, so listeners on this item are not
        // carried over.
        clone.expanded = expanded;
        clone.contracted = contracted;
        return clone;
    }

    @Override
    public boolean isMatching(StructureChecker checker) {
        // A class-name match is not enough: a checker of the right class with different search
        // flags yields false, and so does a checker that is not an AbbreviatedGroupChecker.
        if (super.isMatching(checker)) {
            if (checker instanceof AbbreviatedGroupChecker) {
                return ((AbbreviatedGroupChecker)checker).isSearchContracted() == isContracted() &&
                        ((AbbreviatedGroupChecker)checker).isSearchExpanded() == isExpanded();
            }
        }
        return false;
    }
}
