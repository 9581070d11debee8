/*
 * Forwards each checker event to every logger in a set, so several loggers can be driven as one.
 * The loggers live in a HashSet, so delivery order is unspecified and an equal logger is held only
 * once. add and remove return the set's own result. flush and close reach only the members that
 * implement Flushable or Closeable, and an IOException from one member is logged without stopping
 * the rest.
 */
package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CheckerLoggerGroup implements StructureCheckerLogger, Closeable, Flushable {

    private final Set loggers = new HashSet();

    /**
     * A null array throws NullPointerException. A null element is stored and makes each later
     * callback throw NullPointerException when reached.
     */
    public CheckerLoggerGroup(StructureCheckerLogger ... loggers) {
        for (StructureCheckerLogger log : loggers) {
            this.loggers.add(log);
        }
    }

    public boolean add(StructureCheckerLogger logger) {
        return loggers.add(logger);
    }

    public boolean remove(StructureCheckerLogger logger) {
        return loggers.remove(logger);
    }

    /**
     * A runtime exception from any logger leaves the remaining loggers without the event; the same
     * holds for onFix and onLastCheck.
     */
    public void onFirstCheck(Molecule molecule, List results) {
        Iterator it = loggers.iterator();
        while (it.hasNext()) {
            StructureCheckerLogger logger = (StructureCheckerLogger) it.next();
            logger.onFirstCheck(molecule, results);
        }
    }

    public void onFix(Molecule originalMolecule,
        Molecule fixedMolecule, StructureCheckerResult result,
        StructureFixer fixer, boolean status) {

        Iterator it = loggers.iterator();
        while (it.hasNext()) {
            StructureCheckerLogger logger = (StructureCheckerLogger) it.next();
            logger.onFix(originalMolecule, fixedMolecule, result, fixer, status);
        }
    }

    public void onLastCheck(Molecule molecule, List results) {
        Iterator it = loggers.iterator();
        while (it.hasNext()) {
            StructureCheckerLogger logger = (StructureCheckerLogger) it.next();
            logger.onLastCheck(molecule, results);
        }
    }

    public void flush() throws IOException {
        Iterator it = loggers.iterator();
        while (it.hasNext()) {
            StructureCheckerLogger logger = (StructureCheckerLogger) it.next();
            if (logger instanceof Flushable) {
                try {
                ((Flushable)logger).flush();
                } catch (IOException exc) {
                    // Logged at SEVERE and swallowed, so this method never throws IOException
                    // despite its signature.
                    Logger.getLogger(CheckerLoggerGroup.class.getName()).log(Level.SEVERE, "Can not flush logger.", exc);
                }
            }
        }
    }

    public void close() throws IOException {
        Iterator it = loggers.iterator();
        while (it.hasNext()) {
            StructureCheckerLogger logger = (StructureCheckerLogger) it.next();
            if (logger instanceof Closeable) {
                try {
                ((Closeable)logger).close();
                } catch (IOException exc) {
                    // As in flush, a failing member is logged and the loop goes on closing the
                    // others.
                    Logger.getLogger(CheckerLoggerGroup.class.getName()).log(Level.SEVERE, "Can not close logger.", exc);
                }
            }
        }
    }



}
