/*
 * Mirrors a DOM element tree as a plain tree of name, text, attributes and children. parse builds
 * it recursively, and getAttr and findNode look values up afterwards. print writes the tree to
 * standard output for inspection. Attribute names are stored twice, as written and lowercased, so
 * lowercase lookups work whatever case the file used.
 */
package cn.net.ixvedex.std.aifrcp.xml;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KXmlNode
{
    private String name;
    private String value;
    /**
     * Null when the element had no attributes; getAttr then returns null for every name.
     */
    private Map<String, String> attrs;
    private List<KXmlNode> children;

    public KXmlNode(String name, String value, Map<String, String> attrs,
            List<KXmlNode> children)
    {
        this.name = name;
        this.value = value;
        this.attrs = attrs;
        this.children = children;
    }

    /**
     * <p>标题：get attribute value</p>
     * <p>描述：get attribute value</p>
     * @param attrName
     * @return
     */
    public String getAttr(String attrName)
    {
        // The lookup is exact on the key: for an attribute written "Name", both "Name" and "name"
        // match but "NAME" does not.
        if (this.attrs != null && this.attrs.containsKey(attrName)) {
            return this.attrs.get(attrName);
        }

        return null;
    }

    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return children
     */
    public List<KXmlNode> getChildren()
    {
        return children;
    }

    /**
     * <p>标题：find the specific child which matched the name in the equalsIgnoreCase way</p>
     * <p>描述：find the specific child which matched the name in the equalsIgnoreCase way</p>
     * @param nodeName
     * @return
     */
    public KXmlNode findNode(String nodeName)
    {
        if (KUtil.isEmpty(nodeName)) {
            return null;
        }

        // Null children count as none. Only the first match is returned, so later children with
        // the same name are never reached.
        int childCnt = children == null ? 0 : children.size();

        for (int i = 0; i < childCnt; i++) {

            KXmlNode c = children.get(i);

            if (nodeName.equalsIgnoreCase(c.name)) {
                return c;
            }
        }

        return null;
    }

    public void print(String space)
    {
        // Attributes print in the map's toString form, so each mixed-case name shows up twice.
        System.out.print(String.format("\n%s<%s%s>%s", space, this.name,
                this.attrs == null ? "" : this.attrs.toString(), this.value));

        int childCnt = this.children.size();
        String childSpace = space + "   ";

        for (int i = 0; i < childCnt; i++) {
            this.children.get(i).print(childSpace);
        }

        System.out.print(
                String.format("%s</%s>", childCnt == 0 ? "" : "\n" + space, this.name));
    }

    public static KXmlNode parse(Element node) throws Exception
    {
        if (node == null) {
            return null;
        }

        String name = node.getNodeName();
        String value = null;
        // Left null, not empty, when the element has no attributes.
        Map<String, String> attrs = null;
        NamedNodeMap nodeAttrMap = node.getAttributes();
        int attrCnt = nodeAttrMap.getLength();
        
        if (attrCnt > 0) {
            
            attrs = new HashMap<>();
            
            for (int i = 0; i < attrCnt; i++) {
                
                Node attr = nodeAttrMap.item(i);
                String attrName = attr.getNodeName();
                String attrValue = attr.getNodeValue();
                
                attrs.put(attrName, attrValue);
                // put attr name in lowercase
                attrs.put(attrName.toLowerCase(), attrValue);
            }
        }
        
        List<KXmlNode> children = new ArrayList<>();
        NodeList cc = node.getChildNodes();
        int childCnt = cc == null ? 0 : cc.getLength();

        for (int i = 0; i < childCnt; i++) {

            Node child = cc.item(i);

            // Text and CDATA children both set the value and the last one wins; for <a>x<b/>y</a>
            // the value is "y", and a node with no text keeps null.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                value = child.getTextContent();
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {

                KXmlNode childNode = KXmlNode.parse((Element) child);

                if (childNode != null) {
                    children.add(childNode);
                }
            }
        }

        return new KXmlNode(name, value, attrs, children);
    }
}
