package beldetia.structurechecker.factory;

import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a configuration of checker and fixer classes: {@code checker} and {@code fixer} elements with the
 * attributes {@code id}, {@code class}, {@code jar} and, for checkers, {@code editor}.
 */
public class XMLReader {

    /**
     * Reads the class descriptors. Further attributes of an element go into the properties as
     * {@code <id>.<attribute>}.
     * @param in the configuration
     * @param checkerDescs receives the {@link CheckerClassDescriptor}s
     * @param fixerDescs receives the {@link FixerClassDescriptor}s
     * @param props receives the further attributes
     */
    public void read(InputStream in, List checkerDescs, List fixerDescs, Properties props) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); ++i) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element e = (Element) nodes.item(i);
                ClassDescriptor desc;
                if ("checker".equals(e.getTagName())) {
                    desc = new CheckerClassDescriptor();
                    ((CheckerClassDescriptor) desc).setEditorClassName(attribute(e, "editor"));
                    checkerDescs.add(desc);
                } else if ("fixer".equals(e.getTagName())) {
                    desc = new FixerClassDescriptor();
                    fixerDescs.add(desc);
                } else {
                    continue;
                }
                desc.setID(attribute(e, "id"));
                desc.setClassName(attribute(e, "class"));
                desc.setJar(attribute(e, "jar"));
                NamedNodeMap attributes = e.getAttributes();
                for (int j = 0; j < attributes.getLength(); ++j) {
                    String name = attributes.item(j).getNodeName();
                    if (!"id".equals(name) && !"class".equals(name) && !"jar".equals(name) && !"editor".equals(name)) {
                        props.setProperty(desc.getID() + "." + name, attributes.item(j).getNodeValue());
                    }
                }
            }
        } catch (Exception e) {
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Checker and fixer configuration can not be read", e);
        }
    }

    private static String attribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
