package beldetia.structurechecker;

import java.util.logging.Logger;

/**
 * Hands out the logger of the structure checker.
 */
public class StructureCheckerLogger {

    /**
     * @return the logger named "StructureChecker"
     */
    public static Logger getLogger() {
        return Logger.getLogger("StructureChecker");
    }
}
