/*
 * Configuration item for the aromaticity error checker, holding one of three aromaticity options,
 * with GENERAL as the default. setType fires a change on the inherited support, and toString shows
 * the option in brackets. isMatching maps the checker's numeric type onto the option, so a
 * configured item can be matched to a checker instance.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.checkers.AromaticityErrorChecker;
import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import javax.swing.Icon;

public class AromaticityErrorCheckerItem extends DefaultCheckerItem {
    
    public static final String PROPERTY_KEY_TYPE = "type";
    
    /**
     * The lowercased constant name is used, so BASIC prints as "basic".
     */
    public enum AromaticityOption {
        GENERAL,
        BASIC,
        LOOSE;
        
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
    
    protected AromaticityOption type = AromaticityOption.GENERAL;
    
    public AromaticityErrorCheckerItem(String name, String description, String helpText,
            Icon icon, String checkerClassName, String editorClassName) {
        super("AromaticityErrorChecker", name, description, helpText, icon, checkerClassName, editorClassName);
    }
    
    public void setType(AromaticityOption type) {
        final AromaticityOption old = getType();
        this.type = type;
        // No event fires when the old and new values are the same non-null constant.
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TYPE, old, type);
    }
    
    public AromaticityOption getType() {
        return type;
    }
    
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(getName());
        result.append(" [ ");
        // For example, GENERAL on an item named "Arom" gives "Arom [ general]".
        switch (type) {
            case BASIC:
                result.append("basic");
                break;
            case GENERAL:
                result.append("general");
                break;
            case LOOSE:
                result.append("loose");
                break;
            // None of the three current constants reaches this branch; a constant added later
            // would print as Unknown.
            default:
                result.append("Unknown");
                break;
        }
        result.append("]");
        return result.toString();
    }

    @Override
    public CheckerConfigurationItem cloneItem() {
        AromaticityErrorCheckerItem clone = new AromaticityErrorCheckerItem(name, description, 
                help, icon, checkerClassName, editorClassName);
        // Going through setType fires an event on the clone's new change support, which has no
        // listeners yet.
        clone.setType(type);
        return clone;
    }

    @Override
    public boolean isMatching(StructureChecker checker) {
        if (super.isMatching(checker)) {
            // A checker whose numeric type is outside 1 to 3 matches none of the options, so it
            // never matches.
            if (checker instanceof AromaticityErrorChecker) {
                // checker types: 1 = basic, 2 = general, 3 = loose
                return (((AromaticityErrorChecker)checker).getType() == 1 && 
                        getType() == AromaticityOption.BASIC) ||
                       (((AromaticityErrorChecker)checker).getType() == 2 &&
                               getType() == AromaticityOption.GENERAL) ||
                       (((AromaticityErrorChecker)checker).getType() == 3 &&
                               getType() == AromaticityOption.LOOSE);
            }
        }
        return false;
    }
}
