/*
 * Turns a list of structure checkers into a single action string. Each checker that has at least
 * one action string token adds its first token, then ":name='value'" pairs read by reflection from
 * the @Persistent fields of its descriptor and then of the checker itself; entries are joined with
 * "..". When the descriptor's fixMode is not DO_NOT_FIX and a fixerClassName is set, "->" and the
 * fixer's own token follow. The text is built in memory and written to the stream in one call at
 * the end.
 */
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.FixMode;
import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;
import beldetia.fixers.FixerInfo;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.structurechecker.StructureCheckerLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class's responsibility is to create structured data based on
 * the current configuration. This configuration will be saved in
 * ActionString format.<br/>
 * For each checker the first action string token, its persistent
 * properties (molecules exported as cxmarts) and the action string
 * token of the configured fixer (if fixing is enabled) are written.
 */
public class ActionStringBasedConfigurationWriter implements ConfigurationWriter {
    /**
     * Param separator character.
     */
    public static final String PARAM_SEPARATOR = ":";
    /**
     * Entry separator.
     */
    public static final String ENTRY_SEPARATOR = "..";
    /**
     * The group key/value separator character.
     */
    public static final String KEY_VALUE_SEPARATOR = "=";
    /**
     * Group start token.
     */
    public static final String GROUP_START_TOKEN = "{";
    /**
     * Group end token.
     */
    public static final String GROUP_END_TOKEN = "}";
    /**
     * Group tag content separator.
     */
    public static final String GROUP_SEPARATOR = ",";

    private static final Logger logger = StructureCheckerLogger.getLogger();


 /**
     * Appends persistent (can be configured) fields' data to the specified dataBuilder.
     * @param dataBuilder the StringBuilder object to append field data in ActionString
     * format.
     * @param obj the object where the configured values located.
     * @return the fixer classname if the fix mode is other than DO_NOT_FIX,
     * otherwise null.
     */
    private String appendPersistentFields(StringBuilder dataBuilder, Object obj) {
        String result = null;
        boolean hasFixer = false;
        // getDeclaredFields returns only the fields declared by the runtime class itself, so
        // @Persistent fields inherited from a superclass are not written.
        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field field : fields) {
            if (field.isAnnotationPresent(Persistent.class)) {
                Persistent annotation = field.getAnnotation(Persistent.class);

                try {
                    // For a field named "allowX" this gives "AllowX", so the getter tried first is
                    // getAllowX and then isAllowX.
                    String firstCharUppercasedFieldName = field.getName().substring(0, 1).toUpperCase()
                            + field.getName().substring(1);
                    Method getter = null;
                    Object fieldValue = null;
                    try {
                        getter = field.getDeclaringClass().getMethod("get" + firstCharUppercasedFieldName);
                    } catch (NoSuchMethodException e) {
                        // If neither getter exists, this NoSuchMethodException reaches the outer
                        // catch and is rethrown as an IllegalArgumentException that names the
                        // field.
                        getter = field.getDeclaringClass().getMethod("is" + firstCharUppercasedFieldName);
                    }
                    fieldValue = getter.invoke(obj);

                    // Fields whose getter returns null are skipped completely and produce no
                    // parameter.
                    if (fieldValue != null) {
                        // fixMode and fixerClassName are never written as parameters; they only
                        // decide the return value.
                        if (field.getName().equals("fixMode")) {
                            hasFixer = (fieldValue != FixMode.DO_NOT_FIX);
                        } else if (field.getName().equals("fixerClassName")) {
                            result = fieldValue.toString();
                        } else if (fieldValue instanceof Molecule) {
                            // Molecule values are exported as cxmarts, and a format='cxmarts'
                            // parameter is written just before the molecule parameter.
                            String moleculeFormat = "cxmarts";
                            String molStr = MolExporter.exportToFormat(((Molecule) fieldValue), moleculeFormat);
                            dataBuilder.append(PARAM_SEPARATOR).append("format='").append(moleculeFormat).append("'");
                            // The annotation alias is used as the key when it is non-empty,
                            // otherwise the field name, giving for example ":query='...'".
                            dataBuilder.append(PARAM_SEPARATOR)
                                    .append("".equals(annotation.alias()) ? field.getName() : annotation.alias())
                                    .append("='").append(molStr).append("'");
                        } else {
                            dataBuilder.append(PARAM_SEPARATOR)
                                    .append("".equals(annotation.alias()) ? field.getName() : annotation.alias())
                                    .append("='").append(fieldValue.toString()).append("'");
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException("The persistent field '" + field.getName() + "' of '" + field.getDeclaringClass().getName()
                            + "' can not be saved.", e);
                }
            }
        }
        // Both flags are collected over the whole loop, so the order of fixMode and fixerClassName
        // among the fields does not matter.
        return hasFixer ? result : null;
    }

    private String format = "cxsmarts";

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void writeConfiguration(List<StructureChecker> checkerList, OutputStream configOutputStream) {
        StringBuilder sb = new StringBuilder();
        for (StructureChecker checker : checkerList) {
            String[] actionStringTokens = checker.getDescriptor().getActionStringTokens();
            if ((actionStringTokens != null) && (actionStringTokens.length != 0)) {
                // The separator goes only between entries, so the string never starts with "..".
                if (sb.length() != 0) {
                    sb.append(ENTRY_SEPARATOR);
                }
                sb.append(actionStringTokens[0]);
                // Only the descriptor's return value decides the fixer, because fixMode and
                // fixerClassName are read from there; the result of the checker's own fields on
                // the next line is ignored.
                String result = appendPersistentFields(sb, checker.getDescriptor());
                appendPersistentFields(sb, checker);
                if ((result != null) && (!result.isEmpty())) {
                    try {
                        // If the class cannot be loaded or has no FixerInfo annotation, the
                        // exception is caught below, a warning is logged, and the entry is kept
                        // without a fixer.
                        FixerInfo fixerInfo = Class.forName(result).getAnnotation(FixerInfo.class);
                        // A fixer token of "a,b" adds "->a".
                        sb.append("->").append(fixerInfo.actionStringToken().split(",")[0]);
                    } catch (Exception ex) {
                        StructureCheckerLogger.getLogger().log(Level.WARNING, "Can not add fixer for configuration: " + result);
                    }
                }
            } else {
                // Checkers without a token are logged and skipped, and they add no separator.
                StructureCheckerLogger.getLogger().log(Level.SEVERE,
                        "Error: Checker " + checker.getClass().getSimpleName()
                                + " has no action string token!");
            }
        }
        try {
            // getBytes uses the platform default charset.
            configOutputStream.write(sb.toString().getBytes());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exporting standardizer configuration in action string was not successful!", e);
        }
    }


}
