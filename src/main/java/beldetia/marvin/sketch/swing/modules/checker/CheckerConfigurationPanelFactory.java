/*
 * Builds a CheckerConfigurationPanel through three overloads, each passing its arguments on to the
 * next. The first picks a built-in default checker resource and a user checkers file. The second
 * wraps these paths in a StructureCheckerFactory and adds an XML-based writer. The third creates
 * the panel and attaches the reader and writer.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.writer.ConfigurationWriter;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.util.DotfileUtil;

public class CheckerConfigurationPanelFactory {
    public static CheckerConfigurationPanel createDefaultCheckerConfigPanel(ConfigurationReader reader) {
        // The user checkers path is the absolute path of the dot file named
        // userdefinedcheckers.xml.
        return createCheckerConfigPanel(
            reader,
            "/beldetia/checkers/resource/defaultcheckerconfig.xml",
            DotfileUtil.getDotFile("userdefinedcheckers.xml").getAbsolutePath());
    }
    
    public static CheckerConfigurationPanel createCheckerConfigPanel(ConfigurationReader reader, 
                String checkerResourcePath, String userCheckersPath) {
        return createCheckerConfigPanel(
                new StructureCheckerFactory(checkerResourcePath, userCheckersPath),
                reader,
                new XMLBasedConfigurationWriter());
    }
    
    public static CheckerConfigurationPanel createCheckerConfigPanel(StructureCheckerFactory factory,
                ConfigurationReader reader, ConfigurationWriter writer) {
        CheckerConfigurationPanel p = new CheckerConfigurationPanel(factory);
        p.setReader(reader);
        p.setWriter(writer);
        return p;
    }
}
