package beldetia.checkers.logger;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p>A ready to use and simple implementation of the *StructureCheckerLogger* designed for
 * collecting all diagnostic messages and fix actions during the checker application.
 * It collects the basic information and statistical data on the checker result set.</p>
 */
public class SummarizerLogger implements StructureCheckerLogger {
    /**
     * 0-based index over all structures of all sources, used for the entryInfo lookups.
     */
    private int structureIndex = 0;
    // name of the file the previously processed structure belonged to
    private String lastFileName = null;

    // after reading it to a molecule storage, it contains the structure count per file in its insertion order in the hash map
    private LinkedHashMap entryInfo;
    // number of structures processed so far
    private int structureCount = 0;
    // summary of errors found in the structures
    private int errorCount = 0;
    private int errorStructureCount = 0;
    private int errorFileCount = 0;
    private int modifiedStructureCount = 0;
    private int modifiedFileCount = 0;
    private int fixedErrorCount = 0;
    private int fixedStructureCount = 0;
    private int fixedFileCount = 0;

    private StructureLog processedErrors = new StructureLog();
    private boolean fileContainsError = false;
    private boolean fileIsModified = false;
    private boolean fileIsFixed = true;
    private String currentFileName = null;
    private int fileCount = 0;
    // index of the structure within the current file
    private long currentStructureIndex = -1;

    private boolean manual = false;
    private int manualFixedStructureCount = 0;

    /**
     * Starts manage the information of this check step to be summarized later.
     * @param originalMolecule the molecule was checked
     * @param originalCheckerResults the results found on the structure
     */
    @Override
    public void onFirstCheck(Molecule originalMolecule, List originalCheckerResults) {
        String fn = getFileNameFor(structureIndex);
        // The name is compared by reference with the previous structure's name. On a change, the
        // previous file's totals are closed before this structure is counted.
        if (null != fn && fn != lastFileName) {
            finishFile();
            lastFileName = fn;
        }
        manual = false;
        // Each structure starts with an empty log.
        processedErrors = new StructureLog();
        for (Iterator i = originalCheckerResults.iterator(); i.hasNext();) {
            StructureCheckerResult result = (StructureCheckerResult) i.next();
            processedErrors.addLogEntry(result, originalMolecule);
        }
    }

    /**
     * Starts collecting information about the step the structure stepped on.
     * @param result the checker result on the original molecule to be fixed
     * @param fixer the fixer has been applied on the molecule to repair the error or in case of manual
     *              fixing the parameter must be null
     * @param originalMolecule original molecule object
     * @param fixedMolecule new molecule object resulted by the fixing operation
     * @param successfulFix a hint that wheather the fix was appropriate or not to the result of the checking, this
     *                      result is modelled by those checker result instances which are found to the original molecule
     */
    @Override
    public void onFix(Molecule originalMolecule, Molecule fixedMolecule, StructureCheckerResult result, StructureFixer fixer, boolean successfulFix) {
        // Set when any fix of this structure was manual. It is cleared at the next first check, or
        // once the structure is counted as manually fixed.
        if (null == fixer) manual = true;
        processedErrors.addLogEntry(result, fixer, originalMolecule, fixedMolecule, successfulFix);
    }

    @Override
    public void onLastCheck(Molecule modifiedMolecule, List modifiedCheckerResults) {
        // Fixed flags must reflect the last check before the errors are counted.
        processedErrors.finalize(modifiedCheckerResults);
        // register errors after checking step
        recordStructureStats(structureIndex);
        // Both indices advance only after counting, so subclasses writing rows after this call see
        // the already advanced values.
        structureIndex++;
        currentStructureIndex++;
    }

    /**
     * Indicates that the checker application has been closed.
     */
    public void closeLog() {
        finishFile();
    }

    /**
     * A file counts only when at least one of its structures had an error. Modified and fixed
     * files are counted among those only. The flags are reset for the next file, and fileIsFixed
     * starts true until an unfixed structure clears it.
     */
    private void finishFile() {
        if (fileContainsError) {
            errorFileCount++;
            if (fileIsModified) {
                modifiedFileCount++;
            }
            if (fileIsFixed) {
                fixedFileCount++;
            }
        }
        fileContainsError = false;
        fileIsFixed = true;
        fileIsModified = false;
    }

    private void recordStructureStats(long structureIndex) {
        structureCount++;
        int currentErrorCount = 0;
        int currentFixedCount = 0;

        for (Iterator i = processedErrors.getLogEntries().keySet().iterator(); i.hasNext();) {
            StructureChecker sc = (StructureChecker) i.next();
            StructureLog.LogEntry logEntry = (StructureLog.LogEntry) processedErrors.getLogEntries().get(sc);
            if (null != logEntry) {
                // Every logged checker counts as one error, fixed or not.
                currentErrorCount++;
                if (logEntry.isFixed()) {
                    currentFixedCount++;
                }
            }
        }

        errorCount += currentErrorCount;
        fixedErrorCount += currentFixedCount;

        if (currentErrorCount > 0) {
            if (currentFixedCount > 0) {
                modifiedStructureCount++;
                fileIsModified = true;
            }
            errorStructureCount++;
            fileContainsError = true;
            // Example: 3 errors with 2 fixed counts as modified and as an error structure, but not
            // as fixed, and the file is marked not fixed.
            if (currentErrorCount <= currentFixedCount) {
                fixedStructureCount++;
            } else {
                fileIsFixed = false;
            }
        }
        // Counted only when all errors were fixed and at least one fix was manual. Clearing manual
        // counts the structure once.
        if (manual && currentErrorCount <= currentFixedCount) {
            manualFixedStructureCount++;
            manual = false;
        }
        processedErrors = new StructureLog();
    }

    public void setEntryInfo(LinkedHashMap entries) {
        this.entryInfo = entries;
    }

    /**
     * Each source is a file path or, when no such file exists, the structure text itself. Records
     * are counted by skipping them. A source that fails to parse or read gets no entry, which
     * shifts the index ranges of later sources. All non-file sources share the key "Standard
     * Input": a later count replaces the earlier one and keeps its position.
     */
    public void setEntryInfo(List sources) {
        entryInfo = new LinkedHashMap();
        for (Iterator i = sources.iterator(); i.hasNext();) {
            String source = (String) i.next();
            try {
                File f = new File(source);
                boolean standardInput = !f.exists();
                InputStream in = openInput(source);
                MolImporter importer;
                try {
                    importer = new MolImporter(in);
                } finally {
                    in.close();
                }
                int count = 0;
                while (importer.skipRecord()) {
                    count++;
                }
                entryInfo.put(standardInput ? "Standard Input" : f.getName(), count);
            } catch (MolFormatException e) {
                // the parser exception is not important here
            } catch (IOException e) {
            }
        }
    }

    /**
     * A path that is not an existing file is read as literal data, encoded with the platform
     * default charset.
     */
    private InputStream openInput(String source) {
        InputStream is = null;
        File f = new File(source);
        if (f.exists()) {
            try {
                is = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                // Reached when the file exists but cannot be opened.
                throw new IllegalArgumentException(e);
            }
        } else {
            // not a file: the source text itself is read as input
            is = new ByteArrayInputStream(source.getBytes());
        }
        return is;
    }


    /**
     * Retrieves the source id of the structure if possible.
     * @return the file name of the processed current structure, if sources are defined
     * previously by calling the <code>setEntryInfo</code> method
     */
    protected String getFileNameFor(long structureIndex) {
        // Counts add up in source order. Example: {a: 2, b: 3} maps indices 0–1 to a, 2–4 to b,
        // and 5 or more to null. Without entryInfo, the name given to setFileName is returned.
        String fileName = null;
        if (entryInfo == null || entryInfo.isEmpty()) {
            if (null != currentFileName) {
                fileName = currentFileName;
            }
        } else {
            long nextStructureIndex = 0;
            for (Iterator i = entryInfo.keySet().iterator(); i.hasNext();) {
                String src = (String) i.next();
                int entryCount = (Integer) entryInfo.get(src);
                if (entryCount<0) {
                    // a source with a negative count takes every following structure
                    fileName = src;
                    break;
                }
                nextStructureIndex += entryCount;
                if(nextStructureIndex > structureIndex) {
                    fileName = src;
                    break;
                }
            }
        }
        return fileName;
    }

    /**
     * Gives the index of the structure in a file.
     * When no entry info is set, the index counted since the last <code>setFileName</code> call is returned.
     * @return index found in the file where the structure is placed
     */
    protected Long getFileIndexFor(long structureIndex) {
        Long fileIndex = null;
        if (entryInfo == null || entryInfo.isEmpty()) {
            if (null != currentFileName) {
                // The counter starts at -1 after setFileName and onLastCheck raises it, so the
                // first structure of a file reads 0 once the check is complete.
                fileIndex = currentStructureIndex;
            }
        } else {
            long fileStartIndex = 0;
            for (Iterator i = entryInfo.keySet().iterator(); i.hasNext();) {
                String src = (String) i.next();
                int currentFileLength = (Integer) entryInfo.get(src);
                if (currentFileLength < 0) {
                    return structureIndex - fileStartIndex;
                }
                // True when the index lies in [fileStartIndex, fileStartIndex + length). With {a:
                // 2, b: 3}, index 3 gives 1 within b. An index past all sources gives null.
                if (!(fileStartIndex + currentFileLength <= structureIndex)) {
                    return structureIndex - fileStartIndex;
                }
                fileStartIndex += currentFileLength;
            }
        }
        return fileIndex;
    }

    /**
     * The number of input sources.
     * @return number of input files
     */
    public int getFileCount() {
        // With entryInfo set, this is the number of distinct keys. Otherwise it is the number of
        // setFileName calls.
        return (entryInfo == null) ? fileCount : entryInfo.size();
    }

    /**
     * Counts all processed structures.
     * @return number of molecular objects received
     */
    public long getStructureCount() {
        return structureCount;
    }

    /**
     * Computed total error count.
     * @return number of problems found all structure in
     */
    public int getErrorCount() {
        // basically the fixed and not fixed counts
        return errorCount;
    }

    /**
     * Counts the molecules which had a problem found by at least one structure checker.
     * @return number of structures having at least one problem per structure
     */
    public int getErrorStructureCount() {
        // basically the fixed and not fixed counts
        return errorStructureCount;
    }

    public int getErrorFileCount() {
        return errorFileCount;
    }

    public int getFixedErrorCount() {
        return fixedErrorCount;
    }

    public int getFixedStructureCount() {
        return fixedStructureCount;
    }

    public int getNotFixedErrorCount() {
        return errorCount - fixedErrorCount;
    }

    public int getNotFixedStructureCount() {
        return errorStructureCount - fixedStructureCount;
    }

    public int getFixedFileCount() {
        return fixedFileCount;
    }

    public int getNotFixedFileCount() {
        return errorFileCount - fixedFileCount;
    }

    /**
     * Overrides the name of the source file which was processed.
     * @param fileName file name to be processed
     */
    public void setFileName(String fileName) {
        // Reset so the file's first structure gets index 0 after onLastCheck increments it.
        currentStructureIndex = -1;
        currentFileName = fileName;
        // Set only on the first call, so the first structure does not close an empty file. Later
        // calls leave it unchanged, so the next first check sees a new name and closes the
        // previous file.
        if (lastFileName == null) {
            lastFileName = fileName;
        }
        fileCount++;
    }

    /**
     * Returns with the number of structures that had at least one modification
     * by at least one fixer.
     * @return number of structures that were modified
     */
    public int getModifiedStructureCount() {
        return modifiedStructureCount;
    }

    /**
     * Returns with the number of files (one or more input files) which had at least one modification
     * by at least one fixer.
     * @return number of modified files
     */
    public int getModifiedFileCount() {
        return modifiedFileCount;
    }

    /**
     * Returns with the number of manually repaired structures. Only those structures are counted
     * where all errors were corrected and at least one fix was manual. The structures are counted once.
     * @return number of manually fixed structures
     */
    public int getManualFixedStructureCount() {
        return manualFixedStructureCount;
    }

    /**
     * Returns with the number of automatically repaired structures. Only those structures are counted
     * where all errors were corrected by any automatic fixer. The structures are counted once.
     * @return number of automatically fixed structures
     */
    public int getAutomaticalFixedStructureCount() {
        // A structure with any manual fix counts as manual even if its other errors were fixed
        // automatically.
        return fixedStructureCount - getManualFixedStructureCount();
    }
}
