package com.ds.enovia.vif.util;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.IENOCIFLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the xref mapping file. Its root holds one element per type,
 * &lt;type name="T"&gt;, with a &lt;fromRelationship&gt; for each relationship that the type
 * sits on the from side of and a &lt;toRelationship&gt; for each that it sits on the to side of,
 * and any other element, such as &lt;circularReferenceRelLike&gt; holding relationship names
 * joined by commas, whose text is kept under its name.
 */
public class ENOVIFXmlParser {

    private final IENOCIFLogger logger;

    public ENOVIFXmlParser(IENOCIFLogger logger) {
        this.logger = logger;
    }

    /**
     * Returns three maps: type to the Vector of its from-side relationships, type to the Vector of
     * its to-side relationships, and element name to the Vector of that element's texts. The file
     * is looked up on the class path first, then as a path.
     * 
     * @param fileName
     * @return List of the three maps
     * @throws ENOCIFException
     *             CIF00044 when the file cannot be read or parsed
     */
    public List parseXrefSchema(String fileName) throws ENOCIFException {
        Map fromSide = new HashMap();
        Map toSide = new HashMap();
        Map named = new HashMap();
        try {
            InputStream in = ENOVIFXmlParser.class.getClassLoader().getResourceAsStream(fileName);
            if (in == null) {
                in = new FileInputStream(new File(fileName));
            }
            Element root;
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                in.close();
            }
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) child;
                if ("type".equals(element.getTagName())) {
                    String type = element.getAttribute("name");
                    addTexts(fromSide, type, element.getElementsByTagName("fromRelationship"));
                    addTexts(toSide, type, element.getElementsByTagName("toRelationship"));
                } else {
                    addText(named, element.getTagName(), element.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            logger.printStackTrace(e);
            throw new ENOCIFException("CIF00044", "Cannot read the xref mapping file " + fileName + ": " + e.getMessage());
        }
        List maps = new ArrayList();
        maps.add(fromSide);
        maps.add(toSide);
        maps.add(named);
        return maps;
    }

    private static void addTexts(Map map, String key, NodeList elements) {
        for (int i = 0; i < elements.getLength(); i++) {
            addText(map, key, elements.item(i).getTextContent().trim());
        }
    }

    private static void addText(Map map, String key, String text) {
        Vector texts = (Vector) map.get(key);
        if (texts == null) {
            texts = new Vector();
            map.put(key, texts);
        }
        texts.add(text);
    }
}
