package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts the files of a molecule file format, by their extensions.
 */
public class MolFileFilter extends FileFilter {

    private final MFileFormat format;

    public MolFileFilter(MFileFormat format) {
        this.format = format;
    }

    @Override
    public boolean accept(File f) {
        for (String extension : format.getExtensions()) {
            if (f.getName().toLowerCase().endsWith("." + extension)) {
                return true;
            }
        }
        return f.isDirectory();
    }

    @Override
    public String getDescription() {
        return format.getDescription();
    }

    /**
     * @return the code name of the format
     */
    public String getFormat() {
        return format.getName();
    }
}
