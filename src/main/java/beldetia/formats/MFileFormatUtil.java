package beldetia.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the molecule file formats.
 */
public class MFileFormatUtil {

    private static final MFileFormat[] FORMATS = {
        new MFileFormat("smiles", "SMILES", new String[] {"smi", "smiles"},
                MFileFormat.F_IMPORT | MFileFormat.F_EXPORT),
        new MFileFormat("smarts", "SMARTS", new String[] {"sma", "smarts"},
                MFileFormat.F_IMPORT | MFileFormat.F_EXPORT | MFileFormat.F_QUERY),
        new MFileFormat("mol", "MDL Molfile", new String[] {"mol"}, MFileFormat.F_IMPORT | MFileFormat.F_EXPORT),
        new MFileFormat("sdf", "MDL SDfile", new String[] {"sdf", "sd"}, MFileFormat.F_IMPORT)
    };

    /**
     * Finds the formats whose flags, masked, equal the given flags.
     * @param fmt the code name of the format, null for any
     * @param flags the flags the formats must have within the mask
     * @param mask the flags compared
     * @return the formats found, never null
     */
    public static MFileFormat[] findFormats(String fmt, long flags, long mask) {
        List<MFileFormat> found = new ArrayList<MFileFormat>();
        for (MFileFormat f : FORMATS) {
            if ((fmt == null || fmt.equalsIgnoreCase(f.getName())) && (f.getFlags() & mask) == flags) {
                found.add(f);
            }
        }
        return found.toArray(new MFileFormat[found.size()]);
    }
}
