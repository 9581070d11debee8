package beldetia.marvin.sketch.swing.checker.reader;

import beldetia.util.DotfileUtil;

import java.io.InputStream;
import java.util.List;

public interface CheckerConfigurationReader {

    /**
     * Resolved once through DotfileUtil when the interface is initialised, giving an absolute file
     * path.
     */
    public static final String USER_CHECKERS_CONFIG_PATH = 
            DotfileUtil.getDotFile("/checkers.xml").getAbsolutePath();
    /**
     * Unlike the user path, this is not resolved through DotfileUtil; it names a location in the
     * application's own package tree.
     */
    public static final String DEFAULT_CHECKERS_CONFIG_PATH = 
            "/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml";

    /**
     * @param inputStream the InputStream from which the checker configuration is read
     * @return a List of CheckerConfigurationItem instances based on the input stream
     */
    List readConfiguration(InputStream inputStream);
}
