package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Locates the files of the user's dot-folder, {@code .beldetia} under the {@code user.home} directory.
 */
public class DotfileUtil {

    /**
     * Returns a file of the dot-folder, which is created when it is missing.
     * @param name the name of the file, relative to the dot-folder even if it starts with "/"
     * @return the file, which need not exist
     */
    public static File getDotFile(String name) {
        File dir = new File(System.getProperty("user.home"), ".beldetia");
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * @param name the name of a file of the dot-folder
     * @return the opened file
     * @throws IOException if the file cannot be opened
     */
    public static InputStream open(String name) throws IOException {
        return new FileInputStream(getDotFile(name));
    }
}
