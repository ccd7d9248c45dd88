package com.adventnet.util.support;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the rules file: the issue types with the modules and categories they name, the rules of
 * each category, and the FTP and database details. The root element holds all of them.
 */
public class XMLParser
{
	Element root = null;

	/**
	 * A file that cannot be read or parsed stops the run with an exception that names it.
	 */
	public XMLParser(String file)
	{
		try{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
		}catch(Exception e) {
			throw new IllegalArgumentException("Cannot read the rules file " + file + " : " + e, e);
		}
	}

	public Vector getAllChildNodes()
	{
		return getChildElements(root);
	}

	/**
	 * Maps each module of the issue type to its categories, one comma-separated string.
	 */
	public HashMap getModuleAndCategoryMappings(Vector nodes, String issueType)
	{
		HashMap mappings = new HashMap();
		Node type = getNamedNode(nodes, "IssueType", issueType);
		if(type != null)
		{
			Vector modules = getChildElements(type);
			for(int i = 0; i < modules.size(); i++)
			{
				Node module = (Node) modules.elementAt(i);
				mappings.put(getNodeDetails(module, "Name"), getNodeDetails(module, "Categories"));
			}
		}
		return mappings;
	}

	/**
	 * The rules of one category of a module, in file order.
	 */
	public Vector getRequiredChildNodes(String module, String category)
	{
		Node moduleNode = getNamedNode(getAllChildNodes(), "Module", module);
		if(moduleNode == null)
			return new Vector();
		Node categoryNode = getNamedNode(getChildElements(moduleNode), "Category", category);
		return categoryNode == null ? new Vector() : getChildElements(categoryNode);
	}

	/**
	 * Returns "" when the node has no such attribute.
	 */
	public String getNodeDetails(Node node, String attribute)
	{
		return ((Element) node).getAttribute(attribute);
	}

	public String getCustomerName()
	{
		return root.getAttribute("CustomerName");
	}

	public Vector getAllTypes()
	{
		Vector types = new Vector();
		Vector nodes = getAllChildNodes();
		for(int i = 0; i < nodes.size(); i++)
		{
			Node node = (Node) nodes.elementAt(i);
			if(node.getNodeName().equals("IssueType"))
				types.add(getNodeDetails(node, "Name"));
		}
		return types;
	}

	public HashMap getFTPDetails()
	{
		return getAttributes("FTPDetails");
	}

	public HashMap getDatabaseDetails()
	{
		return getAttributes("DatabaseDetails");
	}

	private HashMap getAttributes(String elementName)
	{
		HashMap details = new HashMap();
		Vector nodes = getAllChildNodes();
		for(int i = 0; i < nodes.size(); i++)
		{
			Node node = (Node) nodes.elementAt(i);
			if(node.getNodeName().equals(elementName))
			{
				NamedNodeMap attributes = node.getAttributes();
				for(int j = 0; j < attributes.getLength(); j++)
					details.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
		}
		return details;
	}

	private Node getNamedNode(Vector nodes, String elementName, String name)
	{
		for(int i = 0; i < nodes.size(); i++)
		{
			Node node = (Node) nodes.elementAt(i);
			if(node.getNodeName().equals(elementName) && getNodeDetails(node, "Name").equals(name))
				return node;
		}
		return null;
	}

	private Vector getChildElements(Node parent)
	{
		Vector elements = new Vector();
		NodeList children = parent.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE)
				elements.add(children.item(i));
		}
		return elements;
	}
}
