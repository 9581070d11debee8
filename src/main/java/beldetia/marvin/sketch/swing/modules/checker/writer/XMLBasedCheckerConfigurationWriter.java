/*
 * Serializes a list of checker configuration items as indented UTF-8 XML to a caller-supplied
 * stream. writeConfiguration builds a DOM document with a "checkers" root and appends one child
 * per item, in list order. createElementFromItem names each child by the item's id and adds
 * attributes according to the item's concrete type. transformDocument then writes the finished
 * tree out. Failures while building or writing the document are printed and not rethrown, so the
 * caller cannot tell whether anything was written.
 */
package beldetia.marvin.sketch.swing.modules.checker.writer;

import beldetia.marvin.sketch.swing.checker.CheckerConfigurationItem;
import beldetia.marvin.sketch.swing.checker.writer.CheckerConfigurationWriter;
import beldetia.marvin.sketch.swing.modules.checker.items.AbbreviatedGroupCheckerItem;
import beldetia.marvin.sketch.swing.modules.checker.items.AromaticityErrorCheckerItem;
import beldetia.marvin.sketch.swing.modules.checker.items.AtomTypeCheckerItem;
import beldetia.marvin.sketch.swing.modules.checker.items.BondLengthCheckerItem;
import beldetia.marvin.sketch.swing.modules.checker.items.ExplicitHydrogenCheckerItem;
import beldetia.marvin.sketch.swing.modules.checker.items.RingStrainErrorCheckerItem;

import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBasedCheckerConfigurationWriter implements CheckerConfigurationWriter {

    /**
     * The element name comes from item.getId(), so the id must be a legal XML name or
     * createElement throws a DOMException. The instanceof checks run as an else-if chain, so only
     * the first matching type adds attributes. Items of any other type produce a bare element with
     * no attributes.
     */
    protected Element createElementFromItem(Document doc, CheckerConfigurationItem item) {
        Element ret = doc.createElement(item.getId());

        if(item instanceof AbbreviatedGroupCheckerItem) {
            ret.setAttribute("expanded", String.valueOf(((AbbreviatedGroupCheckerItem)item).isExpanded()).toLowerCase());
            ret.setAttribute("contracted", String.valueOf(((AbbreviatedGroupCheckerItem)item).isContracted()).toLowerCase());
        }
        else if(item instanceof AromaticityErrorCheckerItem) {
            // The type's toString() is lower-cased, so a constant printed in upper case is stored
            // in lower case.
            ret.setAttribute("type", ((AromaticityErrorCheckerItem)item).getType().toString().toLowerCase());
        }
        else if(item instanceof AtomTypeCheckerItem) {
            // The types string is stored exactly as returned, with no conversion.
            ret.setAttribute("types", ((AtomTypeCheckerItem)item).getTypes());
        }
        else if(item instanceof BondLengthCheckerItem) {
            // Boolean flags are written as "true" or "false", whichever conversion method is used.
            ret.setAttribute("short", Boolean.toString(((BondLengthCheckerItem)item).isShort()));
            ret.setAttribute("long", Boolean.toString(((BondLengthCheckerItem)item).isLong()));
        }
        else if(item instanceof ExplicitHydrogenCheckerItem) {
            ret.setAttribute("lonely", String.valueOf(((ExplicitHydrogenCheckerItem)item).isLonely()));
            ret.setAttribute("charged", String.valueOf(((ExplicitHydrogenCheckerItem)item).isCharged()));
            ret.setAttribute("mapped", String.valueOf(((ExplicitHydrogenCheckerItem)item).isMapped()));
            ret.setAttribute("isotopic", String.valueOf(((ExplicitHydrogenCheckerItem)item).isIsotopic()));
            ret.setAttribute("radical", String.valueOf(((ExplicitHydrogenCheckerItem)item).isRadical()));
            ret.setAttribute("wedged", String.valueOf(((ExplicitHydrogenCheckerItem)item).isWedged()));
        }
        else if(item instanceof RingStrainErrorCheckerItem) {
             ret.setAttribute("transDoubleBond", String.valueOf(((RingStrainErrorCheckerItem)item).isTransDoubleBond()));
             ret.setAttribute("cumulatedDoubleBond", String.valueOf(((RingStrainErrorCheckerItem)item).isCumulatedDoubleBond()));
             ret.setAttribute("tripleBond", String.valueOf(((RingStrainErrorCheckerItem)item).isTripleBond()));
        }

        return ret;
    }

    protected Document createDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().
            newDocumentBuilder().newDocument();
    }

    /**
     * The stream is not closed here, so it stays owned by the caller.
     */
    protected void transformDocument(Document doc, OutputStream ret) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Both namespace-qualified forms are set so that two-space indentation applies with
            // either transformer implementation. The transformer accepts properties qualified with
            // a namespace in braces even when it does not use them.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(ret));
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a raw List and casts it without a check, so an element that is not a
     * CheckerConfigurationItem throws ClassCastException in the loop.
     */
    @Override
    public void writeConfiguration(List configuration, OutputStream ret) {
        Document doc = null;
        try {
            doc = createDocument();

            Element root = doc.createElement("checkers");
            // The root must be attached before the children so that the document has its single
            // document element.
            doc.appendChild(root);

            for(CheckerConfigurationItem item : (List<CheckerConfigurationItem>)configuration) {
                root.appendChild(createElementFromItem(doc, item));
            }

            transformDocument(doc, ret);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

}
