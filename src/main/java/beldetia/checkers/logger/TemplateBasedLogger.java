/*
 * Turns each structure's check-and-fix cycle into text rows driven by a CheckerLogPattern, while
 * the inherited SummarizerLogger counters feed the closing summary. Title and header are written
 * at construction. Each onFirstCheck, onFix and onLastCheck call goes first to the superclass,
 * which keeps its own private log and counters, and then to a separate StructureLog held here.
 * onLastCheck prints one or many rows, depending on the pattern, and clears that log. closeLog or
 * close writes the summary from the counters, so it belongs after the last structure.
 */
package beldetia.checkers.logger;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Custom extension of the report builder which is based on a template.
 * The report follows a {@link CheckerLogPattern}: title and header are printed first,
 * then rows for each structure, and a summary when the log is closed.
 * </p>
 */
public class TemplateBasedLogger extends SummarizerLogger implements Closeable, Flushable {

    private CheckerLogPattern pattern = null;
    private PrintStream stream = null;

    /**
     * Separate from the superclass's private log, which that class clears in recordStructureStats;
     * this copy keeps the entries until the row for the structure is written.
     */
    private StructureLog processedErrors = new StructureLog();
    // 1-based index of the current structure
    private int structureIndex = 1;

    /**
     * Title and header are written at once, each followed by the line separator and skipped when
     * null, so they come before any row.
     */
    public TemplateBasedLogger(CheckerLogPattern reportPattern, OutputStream stream) {
        pattern = reportPattern;
        this.stream = new PrintStream(stream);
        if (null != reportPattern.getTitle()) {
            this.stream.print(reportPattern.getTitle());
            this.stream.print(reportPattern.getLineSeparator());
        }
        if (null != reportPattern.getHeader()) {
            this.stream.print(reportPattern.getHeader());
            this.stream.print(reportPattern.getLineSeparator());
        }
    }

    @Override
    public void onFirstCheck(Molecule originalMolecule, List originalCheckerResults) {
        super.onFirstCheck(originalMolecule, originalCheckerResults);
        for (Iterator i = originalCheckerResults.iterator(); i.hasNext();) {
            StructureCheckerResult scr = (StructureCheckerResult) i.next();
            processedErrors.addLogEntry(scr, originalMolecule);
        }
    }

    @Override
    public void onFix(Molecule originalMolecule, Molecule fixedMolecule, StructureCheckerResult checkerResult, StructureFixer fixer, boolean successfulFix) {
        super.onFix(originalMolecule, fixedMolecule, checkerResult, fixer, successfulFix);
        processedErrors.addLogEntry(checkerResult, fixer, originalMolecule, fixedMolecule, successfulFix);
    }

    @Override
    public void onLastCheck(Molecule modifiedMolecule, List modifiedCheckerResults) {
        // The superclass records this structure's statistics and advances its own 0-based index
        // before the rows below are written.
        super.onLastCheck(modifiedMolecule, modifiedCheckerResults);
        // marks the entries fixed by a previous fixer
        processedErrors.finalize(modifiedCheckerResults);
        // log outputs
        if (pattern.isValid()) {
            if (pattern.allowsMultipleRows()) {
                writeMultipleRows();
            } else {
                writeSingleRow();
            }
        }
        // Advanced even when the pattern is invalid and nothing is printed, so 'i', 'l' and 'p'
        // stay aligned with the superclass's structure counting.
        structureIndex++;
    }

    /**
     * Prints one row for each logged checker result of the current structure.
     */
    private void writeMultipleRows() {
        // collect the info from processed errors then save and print it
        for (Iterator iterator = processedErrors.getLogEntries().keySet().iterator(); iterator.hasNext();) {
            StructureChecker sc = (StructureChecker) iterator.next();
            // The parts list holds one more element than the escape list: part 0 is leading text,
            // then each escape j-1 is followed by part j.
            stream.print(pattern.getParts().get(0));
            StructureLog.LogEntry logEntry = (StructureLog.LogEntry) processedErrors.getLogEntries().get(sc);

            // A structure with no log entries gets no row at all in multi-row mode.
            for (int j = 1; j < pattern.getParts().size(); j++) {
                stream.print(formatField(structureIndex, (Character) pattern.getEscapeCharacters().get(j - 1), logEntry));
                stream.print(pattern.getParts().get(j));
            }

            stream.print(pattern.getLineSeparator());
        }
        // Cleared after printing so the next structure starts with an empty log.
        processedErrors = new StructureLog();
    }

    private void writeSingleRow() {
        // Unlike multi-row mode, a row is printed for every structure, even one without entries.
        stream.print(pattern.getParts().get(0));
        for (int i = 1; i < pattern.getParts().size(); i++) {
            // List escapes repeat their field once per log entry, joined by the entry separator;
            // other escapes are formatted once with a null entry, as structure-level fields.
            if(CheckerLogPattern.getListEscapeSequences().contains(pattern.getEscapeCharacters().get(i-1))) {
                //  writes multiple mismatches and fixes
                StructureLog.LogEntry logEntry = null;
                for (Iterator iterator = processedErrors.getLogEntries().keySet().iterator(); iterator.hasNext();) {
                    // logEntry is still null on the first pass, so the separator goes only between
                    // entries, never before the first.
                    if(null!=logEntry) {
                        stream.print(pattern.getEntrySeparator());
                    }
                    StructureChecker sc = (StructureChecker) iterator.next();
                    logEntry = (StructureLog.LogEntry) processedErrors.getLogEntries().get(sc);
                    stream.print(formatField(structureIndex, (Character) pattern.getEscapeCharacters().get(i - 1), logEntry));
                }
            } else {
                stream.print(formatField(structureIndex, (Character) pattern.getEscapeCharacters().get(i - 1), null));
            }
            // prints the plain text after the tag in the pattern
            stream.print(pattern.getParts().get(i));
        }
        processedErrors = new StructureLog();
        stream.print(pattern.getLineSeparator());
    }

    @Override
    public void closeLog() {
        // Finishing the last file in the superclass first makes the file counters complete before
        // the summary reads them.
        super.closeLog();
        stream.print(pattern.getLineSeparator());
        if (null != pattern.getSummary()) {
            // Summary escape letters are replaced with the counter values from getSummaryValues.
            stream.print(SimplePattern.getValue(pattern.getSummary(), getSummaryValues()));
        }
        stream.flush();
    }

    /**
     * Builds the text for one escape character of the pattern.
     *
     * @param structureIndex number of the structure in the checking stream
     * @param column escape character of the pattern
     * @param entry log entry of a checker result, or null for structure level fields
     * @return the string to be placed into the column tag
     */
    private String formatField(long structureIndex, char column, StructureLog.LogEntry entry) {
        StringBuilder field = new StringBuilder();
        StructureCheckerResult result = (null == entry) ? null : entry.getResult();
        StructureFixer fixer = (null == entry) ? null : entry.getFixer();
        Molecule originalStructure = (null == entry) ? null : entry.getOriginalStructure();
        switch (column) {
            case 's':
                try {
                    // Prefers the structure as it was checked and falls back to the fixed molecule
                    // when no original was recorded.
                    Molecule exportMol = (null == originalStructure) ? entry.getFixedMolecule() : originalStructure;
                    field.append(MolExporter.exportToFormat(exportMol, pattern.getFormat()));
                } catch (IOException e) {
                    // An export failure is logged and leaves placeholder text in the field, so the
                    // rest of the row is still written.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error happened in report generation: " + e.getMessage());
                    field.append("ERROR in molecule export");
                }
                break;
            case 'o':
                try {
                    // With a result this exports the fixed molecule, which is the result's own
                    // molecule when no fix set one.
                    field.append(MolExporter.exportToFormat((null == result) ? originalStructure : entry.getFixedMolecule(), pattern.getFormat()));
                } catch (IOException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error happened in report generation: " + e.getMessage());
                    field.append("ERROR in molecule export");
                }
                break;
            case 'i':
                field.append(structureIndex);
                break;
            case 'l':
                // structureIndex here is 1-based and the superclass lookup is 0-based. Example:
                // with entry info {a=2, b=5} and structureIndex 3, getFileIndexFor(2) skips a
                // (0+2<=2), returns 2-2=0 for b, and 1 is printed.
                Long l = getFileIndexFor(structureIndex - 1);
                if (null != l) {
                    field.append(l.longValue() + 1);
                }
                break;
            case 'x':
                // Structure-level calls have no entry and print false.
                field.append((null == entry) ? false : entry.isFixed());
                break;
            case 'c':
                if (null != result) {
                    // A custom checker name, when set, replaces the descriptor name.
                    if (null != result.getSource().getDescriptor().getCustomName()) {
                        field.append(result.getSource().getDescriptor().getCustomName());
                    } else {
                        field.append(result.getSource().getDescriptor().getName());
                    }
                }
                break;
            case 'C':
                if (null != result) {
                    if (null != result.getSource().getDescriptor().getCustomName()) {
                        field.append(result.getSource().getDescriptor().getCustomName());
                    } else {
                        field.append(result.getSource().getDescriptor().getName());
                    }
                }
                break;
            case 'f':
                if (null != describeFix(fixer, entry)) {
                    field.append(describeFix(fixer, entry));
                }
                break;
            case 'F':
                if (null != describeFix(fixer, entry)) {
                    field.append(describeFix(fixer, entry));
                }
                break;
            case 'r':
                if (null != result) {
                    if (null != result.getSource().getDescriptor().getCustomName()) {
                        field.append(result.getSource().getDescriptor().getCustomName());
                    } else {
                        field.append(result.getSource().getDescriptor().getName());
                    }
                }
                // Unlike 'R', the fix description is appended even when there is no checker
                // result.
                if (null != describeFix(fixer, entry)) {
                    field.append(pattern.getFixerSeparator());
                    field.append(describeFix(fixer, entry));
                }
                break;
            case 'R':
                if (null != result) {
                    if (null != result.getSource().getDescriptor().getCustomName()) {
                        field.append(result.getSource().getDescriptor().getCustomName());
                    } else {
                        field.append(result.getSource().getDescriptor().getName());
                    }
                    // Here the separator and fix description appear only together with a checker
                    // name.
                    if (null != describeFix(fixer, entry)) {
                        field.append(pattern.getFixerSeparator());
                        field.append(describeFix(fixer, entry));
                    }
                }
                break;
            case 'p':
                // Same 1-based to 0-based shift as 'l'; nothing is printed when no file name is
                // known.
                String fn = getFileNameFor(structureIndex - 1);
                if (null != fn) {
                    field.append(fn);
                }
                break;
        }
        return field.toString();
    }

    private String describeFix(StructureFixer fixer, StructureLog.LogEntry logEntry) {
        String fixName = null;
        // An attached fixer's name wins; otherwise the entry flags are checked in order, and a
        // previous-fixer mark counts only while the entry is still fixed.
        if (null != fixer) {
            fixName = fixer.getDescriptor().getName();
        } else if (logEntry.isFixedByPreviousFixer()) {
            fixName = "Fixed already";
        } else if (logEntry.isManualFix()) {
            fixName = "Manual Fix";
        } else if (null == logEntry.getFixer()) {
            fixName = "Fix not applied";
        } else {
            fixName = "Unknown Fix";
        }
        return fixName;
    }

    /**
     * Uses the counters of {@link SummarizerLogger} to provide information
     * how many different objects were run through during the checking and fixing process
     *
     * @return result of the most important data found by the checker step
     */
    protected Map getSummaryValues() {
        // Keys are autoboxed Characters matching the summary pattern's escape letters; each value
        // is a SummarizerLogger counter as text.
        Map values = new HashMap();
        values.put('s', String.valueOf(getStructureCount()));
        // Counts entry-info sources when those were set, otherwise the number of setFileName
        // calls.
        values.put('i', String.valueOf(getFileCount()));
        values.put('c', String.valueOf(getErrorCount()));
        values.put('f', String.valueOf(getFixedErrorCount()));
        values.put('n', String.valueOf(getNotFixedErrorCount()));
        values.put('a', String.valueOf(getErrorStructureCount()));
        values.put('b', String.valueOf(getFixedStructureCount()));
        values.put('x', String.valueOf(getNotFixedStructureCount()));
        values.put('d', String.valueOf(getErrorFileCount()));
        values.put('e', String.valueOf(getFixedFileCount()));
        values.put('y', String.valueOf(getNotFixedFileCount()));
        values.put('m', String.valueOf(getModifiedStructureCount()));
        values.put('g', String.valueOf(getModifiedFileCount()));
        // Fully fixed structures minus those where at least one fix was manual.
        values.put('h', String.valueOf(getAutomaticalFixedStructureCount()));
        values.put('j', String.valueOf(getManualFixedStructureCount()));
        return values;
    }

    /**
     * Closes the log, printing the summary, and closes the underlying stream.
     * @throws IOException in case of fail print
     */
    @Override
    public void close() throws IOException {
        // closeLog already runs here, so calling closeLog before close writes the separator and
        // summary twice.
        closeLog();
        // Closing the PrintStream also closes the OutputStream passed to the constructor.
        stream.close();
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    /**
     * Sets the molecule format used when exporting structures.
     * @param format molecule format passed to the exporter
     */
    public void setFormat(String format) {
        // Changes the shared pattern, so only 's' and 'o' fields written after this call use the
        // new format.
        pattern.setFormat(format);
    }
}
