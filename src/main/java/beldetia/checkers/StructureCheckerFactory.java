package beldetia.checkers;

import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Creates the checkers named in a checker configuration resource and in the user's checker files.
 * The built-in configuration gives each checker's name, description, help text, editor, action-string
 * tokens and severity as attributes; an external checker takes them from its {@link CheckerInfo} and ID.
 */
public class StructureCheckerFactory {

    /**
     * The prototype checkers by simple class name, for each pair of configuration paths.
     */
    private static final Map<String, Map<String, StructureChecker>> DEFAULT_MAP =
            new HashMap<String, Map<String, StructureChecker>>();

    private static StructureCheckerFactory instance;

    private final String checkerResourcePath;
    private final String userCheckersPath;

    /**
     * @param checkerResourcePath the classpath resource of the built-in checkers
     * @param userCheckersPath the file of the user's checkers
     */
    public StructureCheckerFactory(String checkerResourcePath, String userCheckersPath) {
        this.checkerResourcePath = checkerResourcePath;
        this.userCheckersPath = userCheckersPath;
    }

    /**
     * @return the factory of the built-in checkers and the user's checkers in the dot-folder
     */
    public static synchronized StructureCheckerFactory getInstance() {
        if (instance == null) {
            instance = new StructureCheckerFactory(CheckerFixerFactory.DEFAULT_CONFIG,
                    DotfileUtil.getDotFile("userdefinedcheckers.xml").getAbsolutePath());
        }
        return instance;
    }

    /**
     * Reads the checker configurations again on the next use.
     */
    public static void reloadDefaultMap() {
        synchronized (DEFAULT_MAP) {
            DEFAULT_MAP.clear();
        }
    }

    private Map<String, StructureChecker> getDefaultMap() {
        synchronized (DEFAULT_MAP) {
            String key = checkerResourcePath + File.pathSeparator + userCheckersPath;
            Map<String, StructureChecker> map = DEFAULT_MAP.get(key);
            if (map == null) {
                map = new LinkedHashMap<String, StructureChecker>();
                List descs = new ArrayList();
                Properties props = new Properties();
                CheckerFixerFactory.read(checkerResourcePath, new File(userCheckersPath), descs, new ArrayList(), props);
                for (Object o : descs) {
                    CheckerClassDescriptor desc = (CheckerClassDescriptor) o;
                    try {
                        StructureChecker checker = (StructureChecker) desc.loadClass().getConstructor().newInstance();
                        StructureCheckerDescriptor d = checker.getDescriptor();
                        String id = desc.getID();
                        checker.setDescriptor(new StructureCheckerDescriptor(props.getProperty(id + ".name", id),
                                props.getProperty(id + ".description", d.getDescription()),
                                props.getProperty(id + ".helpText", d.getHelpText()), desc.getEditorClassName(),
                                props.getProperty(id + ".actionStringTokens", id.toLowerCase()).split(","),
                                CheckerSeverity.valueOf(props.getProperty(id + ".severity", d.getSeverity().name()))));
                        map.put(checker.getClass().getSimpleName(), checker);
                    } catch (Exception e) {
                        StructureCheckerLogger.getLogger().log(Level.WARNING, "Checker can not be loaded: " + desc.getClassName(), e);
                    }
                }
                DEFAULT_MAP.put(key, map);
            }
            return map;
        }
    }

    /**
     * @return new copies of all the checkers
     */
    public List<StructureChecker> getAvailableCheckers() {
        List<StructureChecker> checkers = new ArrayList<StructureChecker>();
        for (StructureChecker checker : getDefaultMap().values()) {
            checkers.add(checker.cloneItem());
        }
        return checkers;
    }

    /**
     * Creates a checker with the given options; option names are matched, ignoring case, with the
     * names or aliases of its {@link Persistent} fields, other names are left out. Values may be quoted.
     * @param id the simple class name of the checker
     * @param params the options by name
     * @return the checker, an {@link InvalidChecker} if an option cannot be set, null for an unknown id
     */
    public StructureChecker getChecker(String id, Map params) {
        StructureChecker prototype = getDefaultMap().get(id);
        if (prototype == null) {
            return null;
        }
        StructureChecker checker = prototype.cloneItem();
        for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String value = ((String) e.getValue()).replaceAll("^['\"]|['\"]$", "");
            for (Field field : checker.getClass().getDeclaredFields()) {
                Persistent p = field.getAnnotation(Persistent.class);
                String name = (String) e.getKey();
                if (p != null && (name.equalsIgnoreCase(field.getName()) || name.equalsIgnoreCase(p.alias()))) {
                    try {
                        setOption(checker, field, value);
                    } catch (InvocationTargetException ex) {
                        return new InvalidChecker(id + ": " + ex.getCause().getMessage());
                    } catch (Exception ex) {
                        return new InvalidChecker(id + ": invalid value of " + name + ": " + value);
                    }
                }
            }
        }
        return checker;
    }

    private static void setOption(StructureChecker checker, Field field, String value) throws Exception {
        Class type = field.getType();
        Object v = value;
        if (type == boolean.class) {
            v = Boolean.valueOf(value);
        } else if (type == int.class) {
            v = Integer.valueOf(value);
        } else if (type == List.class) {
            List<String> list = new ArrayList<String>();
            for (String s : Arrays.asList(value.replaceAll("^\\[|\\]$", "").split(","))) {
                list.add(s.trim());
            }
            v = list;
        }
        String setter = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
        checker.getClass().getMethod(setter, type).invoke(checker, v);
    }
}
