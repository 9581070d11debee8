/*
 * Turns lists of checker and fixer class descriptors into an indented XML document on the given
 * stream. It builds a DOM under a checkersandfixers root, adds one element per descriptor, and
 * then serializes it with a transformer. Any failure is logged rather than thrown.
 */
package beldetia.structurechecker.factory;

import beldetia.structurechecker.StructureCheckerLogger;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a configuration of checker and fixer classes that {@link XMLReader} reads.
 */
public class XMLWriter {

    public void write(List checkerDescs, List fixerDescs, OutputStream out) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("checkersandfixers");
            // The root must be attached first, because add finds it through getDocumentElement.
            doc.appendChild(root);
            // Checker elements are written before fixer elements, each group in its list order.
            add(doc, "checker", checkerDescs);
            add(doc, "fixer", fixerDescs);
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Checker and fixer configuration can not be written", e);
        }
    }

    private static void add(Document doc, String tag, List descs) {
        for (Object o : descs) {
            ClassDescriptor desc = (ClassDescriptor) o;
            Element e = doc.createElement(tag);
            set(e, "id", desc.getID());
            set(e, "class", desc.getClassName());
            set(e, "jar", desc.getJar());
            // Only checker descriptors carry an editor attribute.
            if (desc instanceof CheckerClassDescriptor) {
                set(e, "editor", ((CheckerClassDescriptor) desc).getEditorClassName());
            }
            doc.getDocumentElement().appendChild(e);
        }
    }

    private static void set(Element e, String name, String value) {
        // A null value leaves the attribute out, so the reader's attribute helper reads it back as
        // null.
        if (value != null) {
            e.setAttribute(name, value);
        }
    }
}
