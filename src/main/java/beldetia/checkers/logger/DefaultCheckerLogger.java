/*
 * Writes a plain-text report of each structure's checks to an output stream. onFirstCheck numbers
 * the structure, lists the checker names and ends with a "Fixes applied:" label. Each onFix adds
 * one line after it, and onLastCheck lists what remains, so the calls must come in that order per
 * structure for the text to read correctly. Write failures are logged and dropped.
 */
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultCheckerLogger implements StructureCheckerLogger, Closeable, Flushable {
    private final OutputStream output;
    /**
     * Counts onFirstCheck calls on this instance; the first structure is numbered 1.
     */
    private long structureId = 0;

    public DefaultCheckerLogger(OutputStream output) {
        this.output = output;
    }

    public void close() throws IOException {
        // Closes the stream given to the constructor, so that stream cannot be written afterwards.
        output.close();
    }

    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void onFirstCheck(Molecule molecule, List results) {
        structureId++;
        StringBuilder out = new StringBuilder();
        out.append("Structure ");
        out.append(structureId);
        out.append("\nIssues detected by following checkers:");
        writeCheckerList(out.toString(), results);
        try {
            // No newline follows, so the first onFix line lands on the same line, for example
            // "Fixes applied: Manual (failed)".
            output.write("\nFixes applied: ".getBytes());
        } catch (IOException exc) {
            Logger.getLogger(DefaultCheckerLogger.class.getName()).log(Level.SEVERE, "Failed to write log", exc);
        }
    }

    @Override
    public void onFix(Molecule originalMolecule, Molecule fixedMolecule, StructureCheckerResult result, StructureFixer fix, boolean success) {
        StringBuilder out = new StringBuilder();

        // A null fixer marks a manual fix.
        if (fix == null) {
            out.append("Manual");
        } else {
            out.append(fix.getDescriptor().getName());
        }

        out.append(" (");
        out.append(success ? "suceed" : "failed");
        out.append(")\n");

        try {
            output.write(out.toString().getBytes());
        } catch (IOException exc) {
            Logger.getLogger(DefaultCheckerLogger.class.getName()).log(Level.SEVERE, "Failed to write log", exc);
        }
    }

    @Override
    public void onLastCheck(Molecule molecule, List results) {
        writeCheckerList("\nRemaining issues detected by following checkers:", results);
    }

    protected void writeCheckerList(String firstLine, List results) {
        StringBuilder out = new StringBuilder(firstLine);
        // Each result name goes on its own line and a blank line ends the list; with no results
        // only firstLine and two newlines are written. getBytes uses the platform default charset.
        out.append("\n");
        Iterator it = results.iterator();

        while(it.hasNext()) {
            StructureCheckerResult r = (StructureCheckerResult)it.next();
            out.append(r.getName());
            out.append("\n");
        }
        out.append("\n");
        try {
            output.write(out.toString().getBytes());
        } catch (IOException exc) {
            Logger.getLogger(DefaultCheckerLogger.class.getName()).log(Level.SEVERE, "Failed to write log", exc);
        }
    }


}
