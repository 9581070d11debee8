/*
 * Checks that the editor lists only the checker classes of a jar that load. The jar sits in a
 * folder whose name contains a space. BrokenChecker fails in its static initializer, so of the two
 * classes packed only NothingChecker must be returned.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanelTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.assertEquals;

public class EditorTest {

    /** a checker whose initialisation fails */
    public static class BrokenChecker extends CheckerConfigurationPanelTest.NothingChecker {
        static {
            // A static initializer must be able to complete normally, so a bare throw would not
            // compile; the constant condition lets the throw stand.
            if (true) {
                throw new IllegalStateException("broken");
            }
        }
    }

    @Test
    public void classesOfAJarInAFolderWithASpaceAreListed() throws Exception {
        File jar = new File(Files.createTempDirectory("my checkers").toFile(), "checkers.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (Class c : new Class[] {BrokenChecker.class, CheckerConfigurationPanelTest.NothingChecker.class}) {
            // The resource path of the class file, which is also its entry name inside the jar.
            String name = c.getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            InputStream in = c.getClassLoader().getResourceAsStream(name);
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            in.close();
        }
        out.close();
        // as the file chooser gives it
        String url = jar.toURI().toURL().toString();
        // toURL encodes the space as %20, and the editor must still open the jar from that URL.
        assertEquals(Arrays.asList(CheckerConfigurationPanelTest.NothingChecker.class), new Editor.Checker().getClassListFromJar(url));
    }
}
