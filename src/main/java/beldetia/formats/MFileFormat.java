package beldetia.formats;

/**
 * Describes a molecule file format: its code name, description, file extensions and flags.
 */
public class MFileFormat {

    /** the format can be written */
    public static final long F_EXPORT = 0x1L;
    /** the format can be read */
    public static final long F_IMPORT = 0x2L;
    /** the format describes queries */
    public static final long F_QUERY = 0x80L;

    private String name;
    private String description;
    private String[] extensions;
    private long flags;

    public MFileFormat(String name, String description, String[] extensions, long flags) {
        this.name = name;
        this.description = description;
        this.extensions = extensions;
        this.flags = flags;
    }

    /**
     * @return the code name of the format, as the importer and exporter take it
     */
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public long getFlags() {
        return flags;
    }
}
