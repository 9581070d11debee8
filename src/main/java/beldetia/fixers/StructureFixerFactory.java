/*
 * Builds, on first use, one fixer instance for each fixer class named in the default configuration
 * and the dot-folder file fixerfactoryconfig.xml, and keeps them in a static map that all factory
 * objects share. Both lookups go through the synchronized getDefaults, and reloadDefaults empties
 * the map so that the next lookup reads the configuration again.
 */
package beldetia.fixers;

import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.util.DotfileUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Gives the fixers: the built-in ones and the user's external ones.
 */
public class StructureFixerFactory {

    /**
     * Null until first read. The LinkedHashMap keeps configuration order, so getFixers and
     * getFixer see fixers in that order; a repeated ID replaces the earlier fixer but keeps its
     * place.
     */
    private static Map<String, StructureFixer> defaults;

    public StructureFixerFactory() {

    }

    /**
     * Reads the fixer configuration again on the next use.
     */
    public static synchronized void reloadDefaults() {
        // Holds the same class lock as getDefaults, so a clear never falls in the middle of a
        // rebuild.
        defaults = null;
    }

    private static synchronized Map<String, StructureFixer> getDefaults() {
        if (defaults == null) {
            defaults = new LinkedHashMap<String, StructureFixer>();
            List fixerDescs = new ArrayList();
            // Only the fixer descriptors are kept; the fresh checker list and properties passed
            // here are dropped.
            CheckerFixerFactory.read(CheckerFixerFactory.DEFAULT_CONFIG, DotfileUtil.getDotFile("fixerfactoryconfig.xml"),
                    new ArrayList(), fixerDescs, new Properties());
            for (Object o : fixerDescs) {
                ClassDescriptor desc = (ClassDescriptor) o;
                try {
                    // Needs a public no-argument constructor and a StructureFixer subclass; any
                    // failure is logged and only that fixer is skipped.
                    defaults.put(desc.getID(), (StructureFixer) desc.loadClass().getConstructor().newInstance());
                } catch (Exception e) {
                    StructureCheckerLogger.getLogger().log(Level.WARNING, "Fixer can not be loaded: " + desc.getClassName(), e);
                }
            }
        }
        return defaults;
    }

    public Collection<StructureFixer> getFixers() {
        // A copy, so callers cannot change the shared map.
        return new ArrayList<StructureFixer>(getDefaults().values());
    }

    /**
     * @param id the ID or the simple class name of a fixer
     * @return the fixer, null if there is none
     */
    public StructureFixer getFixer(String id) {
        // Linear scan in configuration order; the first fixer whose ID or simple class name equals
        // id wins, and a null id matches nothing.
        for (Map.Entry<String, StructureFixer> e : getDefaults().entrySet()) {
            if (e.getKey().equals(id) || e.getValue().getClass().getSimpleName().equals(id)) {
                return e.getValue();
            }
        }
        return null;
    }
}
