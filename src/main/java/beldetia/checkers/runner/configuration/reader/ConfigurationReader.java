package beldetia.checkers.runner.configuration.reader;

import beldetia.util.DotfileUtil;

import java.util.List;
import java.util.Map;

/**
 * Configuration reader API for reading StructureChecker configuration data.
 */
public interface ConfigurationReader {
    /**
     * This value is computed by a call, not a literal, so it is not a compile-time constant. It is
     * evaluated when the interface is initialised.
     */
    @Deprecated
    String USER_CHECKERS_CONFIG_PATH =
            DotfileUtil.getDotFile("/checkers.xml").getAbsolutePath();

    /**
     * Predefined name of the default user checker configuration.
     */
    String DEFAULT_USER_CHECKER_FILENAME = "checkerconfig.xml";

    /**
     * The leading slash makes this a path from the classpath root when it is resolved through
     * Class.getResource.
     */
    String DEFAULT_CHECKERS_CONFIG_PATH = "/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml";

    /**
     * Returns the list of StructureCheckers read from the configuration source.
     *
     * @return
     *      list of StructureCheckers read from the configuration source
     */
    List getCheckerList();

    /**
     * Returns a map of checker error types and their related default fixers. Fixer is the value of the map.
     *
     * @return
     *      the map of checker error types and their default fixers
     */
    Map getErrorTypeDefaultFixerMap();
}
