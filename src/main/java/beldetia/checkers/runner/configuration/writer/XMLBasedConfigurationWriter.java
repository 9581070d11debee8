/*
 * Writes structure checkers to an indented UTF-8 XML document. Each checker becomes one child of a
 * checkers root element, named after the checker's simple class name. Its attributes come from the
 * Persistent-annotated fields of both the checker and its descriptor. Values are read by
 * reflection through public getters, so each such field needs a matching get or is method.
 */
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBasedConfigurationWriter implements ConfigurationWriter {

    /**
     * Walks only the fields declared by the object's runtime class, since getDeclaredFields does
     * not return inherited fields, and skips any field without Persistent. Any reflection failure
     * is rethrown as IllegalArgumentException naming the field and its class.
     */
    private static void saveFields(Object object, Element el) {
        for (Field field : object.getClass().getDeclaredFields()) {
            Persistent persistent = null;
            if (field.isAnnotationPresent(Persistent.class)) {
                persistent = field.getAnnotation(Persistent.class);
            } else {
                continue;
            }

            try {
                // the value is read through the public getter or is-method of the field
                String firstCharUppercasedFieldName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                Method getter = null;
                try {
                    // For a field named maxCount this looks up getMaxCount and, if that is absent,
                    // isMaxCount. A NoSuchMethodException from the second lookup reaches the outer
                    // catch.
                    getter = field.getDeclaringClass().getMethod("get" + firstCharUppercasedFieldName);
                } catch (NoSuchMethodException ex) {
                    getter = field.getDeclaringClass().getMethod("is" + firstCharUppercasedFieldName);
                }

                Object value = getter.invoke(object);
                if (value != null) {
                    // The attribute name is the annotation's alias unless the alias is empty, in
                    // which case the field name is used. A null value writes no attribute.
                    el.setAttribute("".equals(persistent.alias())? field.getName() : persistent.alias(), value.toString());
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("The persistent field '" + field.getName() + "' of '" + field.getDeclaringClass().getName() + "' can not be saved.", e);
            }
        }
    }

    public void writeConfiguration(List checkers, OutputStream stream) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            Document document = documentBuilderFactory.newDocumentBuilder().newDocument();

            Element root = document.createElement("checkers");
            document.appendChild(root);

            for (StructureChecker sc : (List<StructureChecker>) checkers) {
                Element checker = document.createElement(sc.getClass().getSimpleName());

                // The checker's fields are written before its descriptor's, so when both produce
                // the same attribute name the descriptor's value replaces the checker's.
                saveFields(sc, checker);
                saveFields(sc.getDescriptor(), checker);
                root.appendChild(checker);
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            // Only parser-configuration and transformer failures are caught here. An
            // IllegalArgumentException from saveFields reaches the caller before transform runs,
            // so nothing is written to the stream in that case.
            transformer.transform(new DOMSource(document), new StreamResult(stream));
        } catch (TransformerException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        }
    }
}
