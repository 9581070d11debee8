/*
 * Wraps a checker result together with the list of fixers offered for it, so both can be handled
 * as one item. The name, description, help and icon come from the result. The item has no id or
 * checker class, and it gets the result editor only when at least one fixer exists. It also tracks
 * the selected fixer index and a highlight flag.
 */
package beldetia.marvin.sketch.swing.modules.checker.items;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;

import java.util.List;

public class CheckerResultItem extends DefaultCheckerItem {

    public static final String PROPERTY_KEY_SELECTED_FIXER_INDEX = "fixerIndex";

    private StructureCheckerResult result = null;
    private List fixers = null;
    private int selectedFixerIndex = 0;
    private boolean higlighted = false;
    
    /**
     * Neither argument may be null, because both are dereferenced during construction. An empty
     * fixer list leaves the editor class name null.
     */
    public CheckerResultItem(StructureCheckerResult result, List fixers) {
        super(null, result.getName(), result.getDescription(), result.getHelpText(), 
                result.getIcon(), null, (fixers.size() < 1 ? null : 
                    "beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerResultEditor"));
        this.result = result;
        this.fixers = fixers;
    }
    
    public StructureCheckerResult getResult() {
        return result;
    }
    
    /**
     * Builds a new array on each call, so changes to the returned array do not touch the stored
     * list.
     */
    public StructureFixer[] getFixers() {
        return (StructureFixer[])fixers.toArray(new StructureFixer[fixers.size()]);
    }
    
    public int getSelectedFixerIndex() {
        return selectedFixerIndex;
    }
    
    /**
     * No event fires when the index is unchanged.
     */
    public void setSelectedFixerIndex(int selectedFixerIndex) {
        final int old = getSelectedFixerIndex();
        this.selectedFixerIndex = selectedFixerIndex;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SELECTED_FIXER_INDEX, old, selectedFixerIndex);
    }
    
    public boolean isFixable() {
        return fixers.size() > 0;
    }

    public boolean isHiglighted() {
        return higlighted;
    }

    public void setHiglighted(boolean higlighted) {
        // Unlike the other setters, this one fires no property change event.
        this.higlighted = higlighted;
    }
}
