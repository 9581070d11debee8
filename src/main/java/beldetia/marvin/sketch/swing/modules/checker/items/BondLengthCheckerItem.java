/*
 * Configuration item for the bond length checker, with two flags, short and long, both true at
 * first. The setters fire "short" and "long" property events, and cloneItem copies both flags.
 * isMatching requires the class name and both flags to agree with a BondLengthChecker.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.checkers.BondLengthChecker;
import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import javax.swing.Icon;

public class BondLengthCheckerItem extends DefaultCheckerItem {
    
    public static final String PROPERTY_KEY_SHORT = "short";
    public static final String PROPERTY_KEY_LONG = "long";

    private boolean shortBonds = true;
    private boolean longBonds = true;

    public BondLengthCheckerItem(String name, String description, String helpText,
            Icon icon, String checkerClassName, String editorClassName) {
        super("BondLengthChecker", name, description, helpText, icon, checkerClassName, editorClassName);
    }

    public boolean isShort() {
        return shortBonds;
    }

    public void setShort(boolean shortBonds) {
        boolean old = isShort();
        this.shortBonds = shortBonds;
        // No event fires when the value is unchanged, because boolean changes are reported only
        // when old and new differ.
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SHORT, old, shortBonds);
    }

    public boolean isLong() {
        return longBonds;
    }

    public void setLong(boolean longBonds) {
        boolean old = isLong();
        this.longBonds = longBonds;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_LONG, old, longBonds);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(getName());
        // For example, name "B" with only long set gives "Blong ".
        result.append(shortBonds ? "short " : "");
        result.append(longBonds ? "long " : "");
        return result.toString();
    }

    @Override
    public CheckerConfigurationItem cloneItem() {
        BondLengthCheckerItem clone = new BondLengthCheckerItem(name, description, help, 
                icon, checkerClassName, editorClassName);
        // The flags are assigned directly, so the copy fires no events and starts with its own
        // change support and no listeners.
        clone.shortBonds = shortBonds;
        clone.longBonds = longBonds;
        return clone;
    }

    @Override
    public boolean isMatching(StructureChecker checker) {
        if (super.isMatching(checker)) {
            if (checker instanceof BondLengthChecker) {
                // isLong is paired with isDetectTooLongBonds and isShort with
                // isDetectTooShortBonds; one differing flag is enough to return false.
                return ((BondLengthChecker)checker).isDetectTooLongBonds() == isLong() &&
                        ((BondLengthChecker)checker).isDetectTooShortBonds() == isShort();
            }
        }
        return false;
    }
}
