/*
 * Configuration item for the ring strain error checker, with three flags: trans double bond,
 * cumulated double bond and triple bond. Each setter fires its own property event through the
 * inherited support. Unlike the similar items, it has a constructor that takes an id. The short
 * constructor fills that id with a fixed value, and cloneItem uses it to keep the current id.
 * isMatching requires the class name and all three flags to agree.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.checkers.RingStrainErrorChecker;
import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;

import javax.swing.Icon;

public class RingStrainErrorCheckerItem extends DefaultCheckerItem {
    
    public static final String PROPERTY_KEY_TRANS_DOUBLE_BOND = "transDoubleBond";
    public static final String PROPERTY_KEY_CUMULATED_DOUBLE_BOND = "cumulatedDoubleBond";
    public static final String PROPERTY_KEY_TRIPLE_BOND = "tripleBond";

    /**
     * All three flags start true, so a new item matches only a checker that detects all three
     * kinds.
     */
    private boolean transDoubleBond = true;
    private boolean cumulatedDoubleBond = true;
    private boolean tripleBond = true;

    public RingStrainErrorCheckerItem(String name, String description, String helpText,
            Icon icon, String checkerClassName, String editorClassName) {
        // The six-argument form always uses the fixed id, while the seven-argument form lets
        // callers supply their own.
        this("RingStrainErrorChecker", name, description, helpText, icon, checkerClassName, editorClassName);
    }

    public RingStrainErrorCheckerItem(String id, String name, String description, String helpText,
            Icon icon, String checkerClassName, String editorClassName) {
        super(id, name, description, helpText, icon, checkerClassName, editorClassName);
    }

    public void setTransDoubleBond(boolean transDoubleBond) {
        final boolean old = isTransDoubleBond();
        this.transDoubleBond = transDoubleBond;
        // No event fires when the flag is unchanged.
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TRANS_DOUBLE_BOND, old, transDoubleBond);
    }

    public boolean isTransDoubleBond() {
        return transDoubleBond;
    }

    public void setCumulatedDoubleBond(boolean cumulatedDoubleBond) {
        final boolean old = isCumulatedDoubleBond();
        this.cumulatedDoubleBond = cumulatedDoubleBond;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_CUMULATED_DOUBLE_BOND, old, cumulatedDoubleBond);
    }

    public boolean isCumulatedDoubleBond() {
        return cumulatedDoubleBond;
    }

    public void setTripleBond(boolean tripleBond) {
        final boolean old = isTripleBond();
        this.tripleBond = tripleBond;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TRIPLE_BOND, old, tripleBond);
    }

    public boolean isTripleBond() {
        return tripleBond;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(getName());
        // For example, name "R" with only tripleBond set gives "RtripleBond ".
        result.append(transDoubleBond ? "transDoubleBond " : "");
        result.append(cumulatedDoubleBond ? "cumulatedDoubleBond " : "");
        result.append(tripleBond ? "tripleBond " : "");
        return result.toString();
    }
    
    @Override
    public CheckerConfigurationItem cloneItem() {
        // Passes the current id, so a clone of an item built with a custom id keeps that id.
        RingStrainErrorCheckerItem clone =  new RingStrainErrorCheckerItem(id, name, description, help, 
                icon, checkerClassName, editorClassName);
        // The flags are copied directly, so the clone fires no change events.
        clone.transDoubleBond = transDoubleBond;
        clone.cumulatedDoubleBond = cumulatedDoubleBond;
        clone.tripleBond = tripleBond;
        return clone;
    }

    @Override
    public boolean isMatching(StructureChecker checker) {
        if (super.isMatching(checker)) {
            if (checker instanceof RingStrainErrorChecker) {
                // Each flag is compared with its matching detect setting, and all three must be
                // equal. The result is false otherwise, and also when the checker is not a
                // RingStrainErrorChecker.
                return ((RingStrainErrorChecker)checker).isDetectTransDoubleBonds() == isTransDoubleBond() &&
                        ((RingStrainErrorChecker)checker).isDetectCumulatedDoubleBonds() == isCumulatedDoubleBond() &&
                        ((RingStrainErrorChecker)checker).isDetectTripleBonds() == isTripleBond();
            }
        }
        return false;
    }
}
