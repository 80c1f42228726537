/*
 * Wraps a dom4j Document and its root element, built from a file, a stream, a string or a new root
 * name, then read and edited through XPath paths evaluated relative to the root. Every parse goes
 * through newSaxReader, which turns off external entities and external DTD loading. Lookups
 * returning a name or value give null when nothing matches, while attribute and edit methods cast
 * the match to Element and throw on no match. The no-argument constructor leaves document and root
 * null, so instantDocument or instantFromString must run before lookups, or checkRoot throws.
 * Output is pretty-printed to a file in the chosen encoding.
 */
package com.fs.util.xml;

import com.google.common.base.Preconditions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlDocument {
	private Document document;
	private Element root;
	/**
	 * Used by the overloads that take no encoding; the parsing constructors do not set it on the
	 * document.
	 */
	private static final String encoding = "utf-8";
	
	public XmlDocument() {
	
	}
	
	public XmlDocument(String file) {
		try {
			SAXReader saxReader = newSaxReader();
			document = saxReader.read(new FileInputStream(file));
			// get the file's root element
			root = document.getRootElement();		
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	public XmlDocument(InputStream inputStream)
	{
		try {
			SAXReader saxReader = newSaxReader();
			document = saxReader.read(inputStream);
			root = document.getRootElement();		
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
	}
	
	// reader that does not resolve external entities or load external DTDs
	private static SAXReader newSaxReader()
	{
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If a feature is not supported the trace is printed and the reader is still returned,
			// without the features after the failing one.
			e.printStackTrace();
		}
		return saxReader;
	}
	
	public void instantDocument(String rootName, String encoding, boolean cover)
	{
		// With cover false an existing document is kept; otherwise it is replaced by a new one
		// holding only an empty rootName element.
		if(!cover && document != null)
			return ;
		
		document = DocumentHelper.createDocument();
		document.setXMLEncoding(encoding);
		document.addElement(rootName);
		root = document.getRootElement();
	}
	
	public void instantFromString(String strXml, String encoding)
	{
		try {
			
			SAXReader saxReader = newSaxReader();
			document = saxReader.read(new StringReader(strXml));
			// Only sets the encoding declared on later output; the string was already parsed as
			// characters.
			document.setXMLEncoding(encoding);
			root = document.getRootElement();		
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void instantFromString(String strXml)
	{
		instantFromString(strXml, encoding);
	}
	
	public void instantDocument(String rootName)
	{
		instantDocument(rootName, encoding, true);
	}
	
	public String xmlToString()
	{
		return checkDocument().asXML();
	}
	
	private Element checkRoot()
	{
		// Guava checkNotNull throws NullPointerException with this message, otherwise returns root
		// unchanged.
		return Preconditions.checkNotNull(root, " root is null");
	}
	
	private Document checkDocument()
	{
		return Preconditions.checkNotNull(document, " document is null");
	}
	
	public String getNodeValue(String path)
	{
		Node node = getNode(path);
		// For an element getStringValue joins the text of all its descendants; for an attribute it
		// is the attribute's value.
		return node == null ? null : node.getStringValue();
	}
	
	public String getRootValue()
	{
		checkRoot();
		return root.getStringValue();
	}
	
	public String getRootName()
	{
		checkRoot();
		return root.getName();
	}
	
	public String getNodeName(String path)
	{
		Node node = getNode(path);
		return node == null ? null : node.getName();
	}
	
	public String getAttrValue(String path, String attrName)
	{
		// A path selecting a non-element, such as an attribute, throws ClassCastException here; no
		// match gives a NullPointerException on the next line.
		Element element = (Element)getNode(path);
		Attribute attribute = element.attribute(attrName);
		// A missing attribute raises NullPointerException with this message instead of returning
		// null.
		Preconditions.checkNotNull(attribute, "获取attribute失败 " + attrName);
		return attribute.getValue();
	}
	
	public List<Attribute> getAttrNames(String path)
	{
		Element element = (Element)getNode(path);
		List<Attribute> attrs = element.attributes();
		return Preconditions.checkNotNull(attrs, "获取node：" + path + " attributes失败");
	}
	
	public boolean attrExist(String path, String attrName)
	{
		Element element = (Element)getNode(path);
		Attribute attribute = element.attribute(attrName);
		// Unlike getAttrValue, a missing attribute gives false here, but the path itself must
		// still match an element.
		return attribute != null;
	}
	
	private List<Node> getNodes(String path)
	{
		checkRoot();
		// A path starting with / is evaluated from the document instead of from the root.
		return root.selectNodes(path);
	}
	
	private Node getNode(String path)
	{
		checkRoot();
		
		return root.selectSingleNode(path);
	}
	
	public int getCount(String path)
	{
		List<Node> nodes = getNodes(path);
		// -1 is returned only when selectNodes gives null.
		return nodes == null ? -1 : nodes.size();
	}
	
	public void addNode(String path, String nodeName)
	{
		// A null path adds to the root, e.g. addRootNode("item") appends an empty item element as
		// the root's last child.
		if(path == null)
		{
			checkRoot();
			Preconditions.checkNotNull(root.addElement(nodeName));
			return ;
			
		}
		
		Element element = (Element)getNode(path);
		Preconditions.checkNotNull(element.addElement(nodeName));
	}
	
	public void addRootNode(String nodeName)
	{
		addNode(null, nodeName);
	}
	
	public void setNodeValue(String path, String value)
	{
		Node node = getNode(path);
		
		// No match leaves node null and setText throws NullPointerException.
		node.setText(value);
		
	}
	
	public void setNodeValue(Node node, String value)
	{
		node.setText(value);
	}
	
	public void addAttr(String path, String attrName, String attrValue)
	{
		if(path == null)
		{
			checkRoot();
			
			// dom4j addAttribute replaces the value when the attribute already exists, so calling
			// twice with one name keeps one attribute.
			Preconditions.checkNotNull(root.addAttribute(attrName, attrValue));
			return ;
		}
		
		Element element = (Element)getNode(path);
		Preconditions.checkNotNull(element.addAttribute(attrName, attrValue));
	}
	
	public void addRootAttr(String attrName, String attrValue)
	{
		addAttr(null, attrName, attrValue);
	}

    /**
     * Writes any given Document, not necessarily this one, and wraps IOException in
     * RuntimeException.
     */
    public  void writeDocument(Document document, String file, String encoding) {
        try {

            XMLWriter xmlWriter = getXmlWrite(file, encoding);
            try {
                xmlWriter.setIndentLevel(1);
                xmlWriter.write(document);
            } finally {
                // Closing in finally releases the file stream even when write fails.
                xmlWriter.close();
            }
        } catch (IOException e) {
                throw new RuntimeException(e);
        }
    }
    
    public  XMLWriter getXmlWrite(String file, String encoding) {
    	XMLWriter xmlWriter = null;
    	OutputFormat outputFormat = OutputFormat.createPrettyPrint();
    	outputFormat.setEncoding(encoding);
    	try {
    		// If the file cannot be opened the exception is only printed, leaving xmlWriter null
    		// so checkNotNull below throws NullPointerException.
    		xmlWriter = new XMLWriter(new FileOutputStream(file), outputFormat);
        } catch (IOException e) {
    			e.printStackTrace();
    	}
    	return Preconditions.checkNotNull(xmlWriter);
    }
    
    public  XMLWriter getXmlWrite(String file) {
    	return getXmlWrite(file, encoding);
    }
    
    public  void writeDocument(String file) {
    	// Fails before the output file is created when no document is loaded.
    	checkDocument();
        writeDocument(this.document, file, encoding);
    }
}
