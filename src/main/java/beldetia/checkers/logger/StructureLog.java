package beldetia.checkers.logger;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains and manages information about checkers found in one molecule and their fixes.
 * It collects checkers to be printed on a single line or report row.
 * The log holds the entries of a single structure, keyed by the checker that reported them,
 * and is filled step by step during the check-fix cycle before the report is generated.
 */
public class StructureLog {

    /**
     * Keyed by the checker that produced each result, one entry per checker. Insertion order is
     * kept, so report rows follow the order results were first registered.
     */
    private Map logEntries = new LinkedHashMap();

    /**
     * Registry of all parts to be reported and its fix status.
     * @return all logged parts of structure check
     */
    public Map getLogEntries() {
        return logEntries;
    }

    /**
     * Register a check result found on the structure.
     * @param result of failed structure checking
     * @param original structure that was verified
     */
    public void addLogEntry(StructureCheckerResult result, Molecule original) {
        // Only the first result of a checker is kept. Later results from the same source leave the
        // entry and its molecule unchanged.
        if (!logEntries.containsKey(result.getSource())) {
            LogEntry e = new LogEntry(result);
            e.setOriginalStructure(original);
            logEntries.put(result.getSource(), e);
        }
    }

    /**
     * Register a fix for a checker result found in the structure.
     * @param result a checker result the verified structure
     * @param fixer a fixer which made a modification on the original structure
     * @param original structure that was verified
     * @param modified result of the repair operation on the structure
     * @param isFixed true if the fix was enough to the structure be valid
     */
    public void addLogEntry(StructureCheckerResult result, StructureFixer fixer, Molecule original, Molecule modified, boolean isFixed) {
        // A fix for a checker not seen at the first check gets a new entry. Otherwise the existing
        // entry is updated and keeps its first result.
        if (!logEntries.containsKey(result.getSource())) {
            LogEntry e = new LogEntry(result, fixer, isFixed);
            e.setOriginalStructure(original);
            e.setFixedMolecule(modified);
            logEntries.put(result.getSource(), e);
        } else {
            LogEntry le = (LogEntry) logEntries.get(result.getSource());
            le.setOriginalStructure(original);
            if (null != fixer) {
                // setFixer forces fixed to true, so setFixed must come after it for isFixed to
                // win.
                le.setFixer(fixer);
                le.setFixed(isFixed);
                le.setFixedByPreviousFixer(false);
                le.setManualFix(false);
                le.setFixedMolecule(modified);
            } else {
                // A null fixer means the fix was manual.
                le.setFixed(isFixed);
                le.setFixedByPreviousFixer(false);
                le.setManualFix(true);
                le.setFixedMolecule(modified);
            }
        }
    }

    /**
     * Over with the gathering information. No index or other metadata is added, but check
     * if follow ups exist to register an extra fix from a previous fixer.
     * @param originalCheckerResults from the newest check
     */
    public void finalize(List originalCheckerResults) {
        // find checkers that are registered but is not on the last checks, the checkers are fixed by previous fixer
        for (Iterator i = logEntries.keySet().iterator(); i.hasNext();) {
            // Any checker still reported by the newest check is marked not fixed, whatever its
            // fixer claimed. Any checker missing from it is marked fixed and flagged as fixed by a
            // previous fixer. With an empty list, every entry ends up fixed.
            StructureChecker sc = (StructureChecker) i.next();
            boolean fixedByPrevious = true;
            for (Iterator j = originalCheckerResults.iterator(); j.hasNext();) {
                StructureCheckerResult scr = (StructureCheckerResult) j.next();
                if (scr.getSource().equals(sc)) {
                    fixedByPrevious = false;
                    ((LogEntry) logEntries.get(sc)).setFixed(false);
                }
            }
            // The flag is also set when the entry's own fixer removed the error. describeFix
            // checks the fixer before this flag.
            if (fixedByPrevious) {
                ((LogEntry) logEntries.get(sc)).setFixed(true);
                ((LogEntry) logEntries.get(sc)).setFixedByPreviousFixer(true);
            }
        }
    }

    /**
     * A log entry to a mismatch on the structure.
     */
    public static class LogEntry {
        private StructureCheckerResult result;
        private StructureFixer fixer;
        private boolean fixed = false;
        private boolean manualFix = false;
        private boolean fixedByPreviousFixer = false;
        private Molecule original;
        private Molecule fixedMolecule;

        public LogEntry(StructureCheckerResult result) {
            this.result = result;
        }

        public LogEntry(StructureCheckerResult result, StructureFixer fixer, boolean fixed) {
            this.result = result;
            this.fixer = fixer;
            this.fixed = fixed;
            // With no fixer, the entry starts out as a manual fix.
            if (null == fixer) manualFix = true;
        }

        public StructureFixer getFixer() {
            return fixer;
        }

        public void setFixer(StructureFixer fixer) {
            this.fixer = fixer;
            // Setting a non-null fixer marks the entry fixed. Call setFixed afterwards to override
            // this.
            if (null != fixer) {
                // a new fixer is added to enhance the fix
                fixed = true;
            }
        }

        public boolean isFixed() {
            return fixed;
        }

        public void setFixed(boolean fixed) {
            this.fixed = fixed;
        }

        public Molecule getOriginalStructure() {
            return original;
        }

        public void setOriginalStructure(Molecule original) {
            this.original = original;
        }

        public StructureCheckerResult getResult() {
            return result;
        }

        public boolean isManualFix() {
            return manualFix;
        }

        public void setManualFix(boolean manualFix) {
            this.manualFix = manualFix;
        }

        public boolean isFixedByPreviousFixer() {
            // Reads true only while the entry is also fixed. A later setFixed(false) hides the
            // flag without clearing it.
            return fixed && fixedByPreviousFixer;
        }

        public void setFixedByPreviousFixer(boolean fixedByPreviousFixer) {
            this.fixedByPreviousFixer = fixedByPreviousFixer;
        }

        public Molecule getFixedMolecule() {
            // Falls back to the molecule of the checker result when no fixed molecule was set.
            if (null == fixedMolecule) {
                return result.getMolecule();
            } else {
                return fixedMolecule;
            }
        }

        public void setFixedMolecule(Molecule fixedMolecule) {
            this.fixedMolecule = fixedMolecule;
        }
    }
}
