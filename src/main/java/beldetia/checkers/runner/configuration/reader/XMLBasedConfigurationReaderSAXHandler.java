package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.StructureCheckerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for SAX parsing. It parses the xml configuration and creates the structure checker objects based on the
 * processed xml data. In case checker configuration is not found cause the XML file does not contain the corresponding
 * data an {@code InvalidChecker} is created containing a customized error message.
 */
public class XMLBasedConfigurationReaderSAXHandler extends DefaultHandler {

    /**
     * List containing the read structure checkers.
     */
    private final List checkerList;

    private final StructureCheckerFactory factory;

    /**
     * @param checkerList list containing the structureChecker
     */
    public XMLBasedConfigurationReaderSAXHandler(List checkerList) {
        this(checkerList, StructureCheckerFactory.getInstance());
    }

    /**
     * The list is shared with the caller and filled in place.
     */
    public XMLBasedConfigurationReaderSAXHandler(List checkerList, StructureCheckerFactory factory) {
        this.checkerList = checkerList;
        this.factory = factory;
    }

    @Override
    public void startDocument() throws SAXException {
        // The shared list is emptied so that a re-parse never appends to earlier results.
        checkerList.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        //the root element
        if ("checkers".equalsIgnoreCase(qName)) {
            return;
        }

        // convert the attributes to a map
        Map attrMap = toAttributeMap(attributes);

        // Persistent attributes are removed from attrMap, so the factory receives only the
        // checker's own parameters.
        Map persistentProps = new HashMap();
        // process fields of descriptor
        final Field[] fields = StructureCheckerDescriptor.class.getDeclaredFields();
        for (Field field : fields) {
            // process only persistent fields
            if (field.isAnnotationPresent(Persistent.class)) {
                final Persistent persistent = field.getAnnotation(Persistent.class);
                // An empty alias means the attribute name is the field name.
                final String persistentAlias = "".equals(persistent.alias()) ? field.getName() : persistent.alias();

                // find it in attribute map
                String val = (String) attrMap.remove(persistentAlias);
                //check alternate capitalization
                if (val == null) {
                    // Only these two attributes also accept a capitalised first letter, for
                    // example "FixMode".
                    if ("fixMode".equals(persistentAlias) || "fixerClassName".equals(persistentAlias)) {
                        val = (String) attrMap.remove(persistentAlias.substring(0, 1).toUpperCase() + persistentAlias.substring(1)); //to handle camel or upper case variant xml attributes
                    }
                }

                if (val != null) {
                    persistentProps.put(persistentAlias, val);
                }
            }
        }


        // get the checker based on qname, and the remaining attributes
        StructureChecker checker = factory.getChecker(qName, attrMap);

        if (checker != null) {
            // set persistent properties
            for (Field field : fields) {
                if (field.isAnnotationPresent(Persistent.class)) {
                    final Persistent persistent = field.getAnnotation(Persistent.class);
                    final String persistentAlias = "".equals(persistent.alias()) ? field.getName() : persistent.alias();

                    if (persistentProps.containsKey(persistentAlias)) {
                        // Reflectively set persistent value.
                        final String setter = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                        for (Method method : StructureCheckerDescriptor.class.getDeclaredMethods()) {
                            if (setter.equals(method.getName()) && method.getReturnType().equals(void.class) && method.getParameterTypes().length == 1) {
                                final Class type = method.getParameterTypes()[0];
                                try {
                                    if (String.class.equals(type)) {
                                        method.invoke(checker.getDescriptor(), persistentProps.get(persistentAlias));
                                    } else if (FixMode.class.equals(type)) {
                                        // The value is upper-cased first, so "fix" maps to
                                        // FixMode.FIX. An unknown value throws
                                        // IllegalArgumentException.
                                        method.invoke(checker.getDescriptor(), FixMode.valueOf(((String) persistentProps.get(persistentAlias)).toUpperCase()));
                                    } else {
                                        // Once the checker is replaced, later setters in this loop
                                        // act on the InvalidChecker's descriptor.
                                        checker = new InvalidChecker("The class '" + type + "' can not be used as a persistent data type in StructureCheckerDescriptor.");
                                    }

                                } catch (IllegalArgumentException e) {
                                    checker = new InvalidChecker("Invalid fix mode found: " + persistentProps.get(persistentAlias));
                                } catch (IllegalAccessException ignored) {
                                } catch (InvocationTargetException ignored) {
                                }
                            }
                        }
                    }
                }
            }
            checkerList.add(checker);
        } else {
            //invalidated the checker
            checkerList.add(new InvalidChecker("Invalid checker identifier found: " + qName));
        }
    }

    private Map toAttributeMap(Attributes attributes) {
        Map map = new HashMap();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Qualified names are used as keys, so any namespace prefix stays part of the
            // attribute name.
            map.put(attributes.getQName(i), attributes.getValue(i));
        }
        return map;
    }
}
