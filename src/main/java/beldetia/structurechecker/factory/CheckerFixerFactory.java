package beldetia.structurechecker.factory;

import beldetia.marvin.common.UserSettings;
import beldetia.structurechecker.StructureCheckerLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Reads the configurations that name the checker and fixer classes: the built-in one, the user's and
 * the external one located by {@link ConfigurationUtils}.
 */
public class CheckerFixerFactory {

    /** the resource of the built-in checkers and fixers */
    public static final String DEFAULT_CONFIG = "/beldetia/checkers/resource/defaultcheckerconfig.xml";

    /**
     * Reads the class descriptors of a resource, then of the user's file and of the external configuration.
     * @param resource the classpath resource of the built-in configuration
     * @param userFile the user's configuration file, read if it exists
     * @param checkerDescs receives the checker class descriptors
     * @param fixerDescs receives the fixer class descriptors
     * @param props receives the further attributes of the descriptors, see {@link XMLReader}
     */
    public static void read(String resource, File userFile, List checkerDescs, List fixerDescs, Properties props) {
        XMLReader reader = new XMLReader();
        try {
            read(reader, CheckerFixerFactory.class.getResourceAsStream(resource), checkerDescs, fixerDescs, props);
            if (userFile.isFile()) {
                read(reader, new FileInputStream(userFile), checkerDescs, fixerDescs, props);
            }
            URI external = ConfigurationUtils.getExternalCheckerConfigurationURI(new UserSettings());
            if (external != null) {
                read(reader, external.toURL().openStream(), checkerDescs, fixerDescs, props);
            }
        } catch (IOException e) {
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Checker configuration can not be read", e);
        }
    }

    private static void read(XMLReader reader, InputStream in, List checkerDescs, List fixerDescs, Properties props)
            throws IOException {
        try {
            reader.read(in, checkerDescs, fixerDescs, props);
        } finally {
            in.close();
        }
    }

    /**
     * Names a class and the jar it is loaded from.
     */
    public abstract static class ClassDescriptor {

        private String id;
        private String className;
        private String jar;

        public String getID() {
            return id;
        }

        public void setID(String id) {
            this.id = id;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        /**
         * @return the URL or the path of the jar, null for a class of the program
         */
        public String getJar() {
            return jar;
        }

        public void setJar(String jar) {
            this.jar = jar;
        }

        /**
         * @return the class, loaded from its jar if it has one
         * @throws ClassNotFoundException if the class cannot be loaded
         * @throws MalformedURLException if the jar cannot be located
         */
        public Class<?> loadClass() throws ClassNotFoundException, MalformedURLException {
            if (jar == null || jar.isEmpty()) {
                return Class.forName(className);
            }
            URL url;
            try {
                url = new URL(jar);
            } catch (MalformedURLException e) {
                url = new File(jar).toURI().toURL();
            }
            return Class.forName(className, true, new URLClassLoader(new URL[] {url}, CheckerFixerFactory.class.getClassLoader()));
        }
    }

    /**
     * Names a checker class and its editor.
     */
    public static class CheckerClassDescriptor extends ClassDescriptor {

        private String editorClassName;

        public String getEditorClassName() {
            return editorClassName;
        }

        public void setEditorClassName(String editorClassName) {
            this.editorClassName = editorClassName;
        }
    }

    /**
     * Names a fixer class.
     */
    public static class FixerClassDescriptor extends ClassDescriptor {
    }
}
