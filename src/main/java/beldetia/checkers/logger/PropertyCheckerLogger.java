/*
 * Records a structure's check and fix outcome as properties on the molecule instead of writing
 * text. onFirstCheck resets the per-structure state and joins the first results into a string.
 * onFix collects fixer names in a set, and onLastCheck writes up to three properties: the first
 * results, the fixes and the remaining results. Because that state lives in the instance, the
 * calls for one structure must not interleave with those of another.
 */
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PropertyCheckerLogger implements StructureCheckerLogger {

    private static final String DEFAULT_MANUAL_FIX_ENTRY = "[manual]";
    private static final String DEFAULT_ORIGINAL_RESULT_LIST_PROPERTY = "Problems Found";
    private static final String DEFAULT_APPLIED_FIXES_LIST_PROPERTY = "Fixes Applied";
    private static final String DEFAULT_FINAL_RESULT_LIST_PROPERTY = "Problems Remaining";
    private static final String DEFAULT_RESULT_SEPARATOR = ", ";

    /**
     * A HashSet, so each name appears once and the joined order in the property need not match the
     * order of the fixes.
     */
    private final Set appliedFixers = new HashSet();

    private final String manualFixEntry;
    private final String originalResultListProperty;
    private final String finalResultListProperty;
    private final String resultSeparator;
    private final String appliedFixesListProperty;
    private String originalResults = null;


    /**
     * Each shorter constructor fills the omitted arguments with the defaults above and ends in the
     * five-argument one.
     */
    public PropertyCheckerLogger() {
        this(DEFAULT_RESULT_SEPARATOR);
    }

    public PropertyCheckerLogger(String resultSeparator) {
        this(resultSeparator, DEFAULT_MANUAL_FIX_ENTRY);
    }

    public PropertyCheckerLogger(String resultSeparator, String manualFixEntry) {
        this(resultSeparator, manualFixEntry, DEFAULT_ORIGINAL_RESULT_LIST_PROPERTY,
            DEFAULT_APPLIED_FIXES_LIST_PROPERTY,
            DEFAULT_FINAL_RESULT_LIST_PROPERTY);
    }

    public PropertyCheckerLogger(String resultSeparator,
        String manualFixEntry, String originalResultListProperty) {
        this(resultSeparator, manualFixEntry,
            originalResultListProperty,
            DEFAULT_APPLIED_FIXES_LIST_PROPERTY,
            DEFAULT_FINAL_RESULT_LIST_PROPERTY);
    }

    public PropertyCheckerLogger(String resultSeparator, String manualFixEntry,
        String originalResultListProperty, String appliedFixesListProperty,
        String finalResultListProperty) {

        this.resultSeparator = resultSeparator;
        this.manualFixEntry = manualFixEntry;
        this.originalResultListProperty = originalResultListProperty;
        this.appliedFixesListProperty = appliedFixesListProperty;
        this.finalResultListProperty = finalResultListProperty;
    }

    public void onFirstCheck(Molecule molecule, List results) {
        StringBuilder resultsBuilder = new StringBuilder();
        // Clearing here separates one structure's fixes from the previous one's; results must not
        // be null, since isEmpty is called on it.
        appliedFixers.clear();

        if (results.isEmpty()) {
            // Null tells onLastCheck to skip the original-results property, leaving any earlier
            // value on the molecule in place.
            originalResults = null;
        } else {
            Iterator it = results.iterator();
            while (it.hasNext()) {
                StructureCheckerResult result = (StructureCheckerResult)it.next();

                // A custom checker name wins over the result's own name; the remaining-results
                // list in onLastCheck uses getName only.
                String checkerName = result.getSource().getDescriptor().getCustomName();
                if (checkerName == null) {
                    checkerName = result.getName();
                }
                resultsBuilder.append(checkerName);
                // Compares by identity with the last element, so [A, B] gives "A, B"; if the last
                // object also appears earlier, that earlier entry gets no separator.
                if (result != results.get(results.size() - 1)) {
                    resultsBuilder.append(resultSeparator);
                }
            }
            originalResults = resultsBuilder.toString();
        }
    }

    public void onFix(Molecule originalMolecule,
        Molecule fixedMolecule, StructureCheckerResult result,
        StructureFixer fixer, boolean status) {

        // Records the fixer whatever status says, so failed fixes are listed too; a null fixer
        // adds manualFixEntry, and a fixer without a descriptor adds "Unnamed Fixer".
        appliedFixers.add(fixer == null ? manualFixEntry : (fixer.getDescriptor() == null ? "Unnamed Fixer" : fixer.getDescriptor().getName()));
    }

    public void onLastCheck(Molecule molecule, List results) {
        if (originalResults != null) {
            molecule.setProperty(originalResultListProperty, originalResults);
        }

        if (!appliedFixers.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            String[] fixers = (String[]) appliedFixers.toArray(new String[appliedFixers.size()]);

            for (int i = 0; i < fixers.length; i++) {
                builder.append(fixers[i]);
                // Stops before a trailing separator: for names X and Y the property becomes "X,
                // Y".
                if ( i + 1 >= fixers.length) {
                    break;
                }
                builder.append(resultSeparator);
            }
            molecule.setProperty(appliedFixesListProperty, builder.toString());
        }
        // Unlike onFirstCheck, this accepts a null or empty list and then writes no
        // remaining-results property.
        if (results != null && !results.isEmpty()) {
            StringBuilder resultsBuilder = new StringBuilder();
            Iterator it = results.iterator();
            while (it.hasNext()) {
                StructureCheckerResult result = (StructureCheckerResult)it.next();
                resultsBuilder.append(result.getName());
                if (result != results.get(results.size() - 1)) {
                    resultsBuilder.append(resultSeparator);
                }
            }
            molecule.setProperty(finalResultListProperty, resultsBuilder.toString());
        }
    }
}
