/*
 * Builds a template tree from a DOM element and later uses it to turn a Teamcenter component into
 * a new DOM element tree. parse reads each element's name, text and attributes, and takes out
 * three control attributes that steer writing instead of being copied to the output. writeData
 * then walks the template against a component. A child with a path is repeated once per component
 * collected from that path, and a property replaces the text with a value read from the component.
 * The remove flag lets an element, or its parent, be dropped by returning null. print dumps the
 * template to standard output.
 */
package cn.net.ixvedex.std.aifrcp.xml;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.kernel.TCComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KXmlConfigNode
{
    public static final String ATTR_PATH = "path";
    public static final String ATTR_PROPERTY = "property";
    /**
     * parse reads this name exactly, with its case as written, unlike path and property, whose
     * names are lowercased first; only "true" in any case turns the flag on.
     */
    public static final String ATTR_REMOVEPARENTIFNOCHILD = "remove_parent_if_no_child";

    private String name;
    private String value;
    private String path;
    private String property;
    private List<KXmlConfigNode> children;
    private boolean removeParentIfNoChild;
    /**
     * Holds only data attributes, because parse has already removed the three control attributes,
     * so writeData copies this map straight onto the element.
     */
    private Map<String, String> attrs;

    private KXmlConfigNode(String name, String value, String path, String property,
            Map<String, String> attrs, List<KXmlConfigNode> children, boolean removeParentIfNoChild)
    {
        this.name = name;
        // Empty text becomes "" and an empty path or property becomes null, so writeData can test
        // path and property against null alone.
        this.value = KUtil.isEmpty(value) ? "" : value;
        this.path = KUtil.isEmpty(path) ? null : path;
        this.property = KUtil.isEmpty(property) ? null : property;
        this.children = children;
        this.removeParentIfNoChild = removeParentIfNoChild;
        this.attrs = attrs;
    }

    /**
     * <p>标题：序列化数据</p>
     * <p>描述：序列化数据</p>
     * @param doc
     * @param comp
     * @return
     * @throws Exception
     */
    public Element writeData(Document doc, TCComponent comp) throws Exception
    {
        Element element = doc.createElement(this.name);
        String propertyValue = value;

        if (property != null) {
            propertyValue = KUtil.getPropValueByPath(comp, property, ";");
        }
        
        // 设置属性
        for (String attrName : attrs.keySet()) {
            String attrValue = attrs.get(attrName);
            element.setAttribute(attrName, attrValue);
        }
        
        // The text is set before any child is appended, because setTextContent replaces all child
        // nodes of the element.
        element.setTextContent(propertyValue);
        int childNodeCnt = this.children.size();
        // Counts only components found for path children; children without a path never add to it,
        // so a flagged node with no path children is always dropped.
        int childCnt = 0;

        for (int i = 0; i < childNodeCnt; i++) {

            KXmlConfigNode childNode = this.children.get(i);

            if (childNode.path != null) {

                List<TCComponent> childComps = new ArrayList<>();
                // Each collected component gets its own copy of the child element; a copy that
                // comes back null is skipped and does not affect this element.
                KUtil.getChildrenByPath(comp, childNode.path, null, childComps);
                int childCompCnt = childComps.size();
                childCnt += childCompCnt;

                for (int j = 0; j < childCompCnt; j++) {

                    TCComponent childComp = childComps.get(j);
                    Element childElement = childNode.writeData(doc, childComp);

                    if (childElement != null) {
                        element.appendChild(childElement);
                    }
                }
            } else {

                // A child without a path is written against the same component as this node.
                Element childElement = childNode.writeData(doc, comp);
                
                // If this child comes back null and carries the remove flag itself, this element
                // is dropped too, even when other children were already appended.
                if (childElement != null) {
                    element.appendChild(childElement);
                } else if (childNode.removeParentIfNoChild) {
                    // 父节点不需要保留, 退出循环
                    return null;
                }
            }
        }

        // Example: a flagged node whose only path child finds 0 components returns null; with 2
        // components it returns the element holding 2 child copies.
        if (this.removeParentIfNoChild && childCnt == 0) {
            return null;
        }

        return element;
    }

    public void print(String space)
    {
        // Adds three spaces of indent per level and shows only path, property and the text value,
        // not the data attributes.
        System.out.print(String.format("\n%s<%s%s%s>%s", space, this.name,
                this.path == null ? "" : " path=\"" + this.path + "\"",
                this.property == null ? "" : " property=\"" + this.property + "\"", this.value));

        int childCnt = this.children.size();
        String childSpace = space + "   ";

        for (int i = 0; i < childCnt; i++) {
            this.children.get(i).print(childSpace);
        }

        System.out.print(
                String.format("%s</%s>", childCnt == 0 ? "" : "\n" + space, this.name));
    }

    public static KXmlConfigNode parse(Element node) throws Exception
    {
        if (node == null) {
            return null;
        }

        String name = node.getNodeName();
        String value = null;
        Map<String, String> attrs = new HashMap<>();
        NamedNodeMap nodeAttrMap = node.getAttributes();
        int attrCnt = nodeAttrMap.getLength();
        
        if (attrCnt > 0) {
            
            for (int i = 0; i < attrCnt; i++) {
                
                Node attr = nodeAttrMap.item(i);
                String attrName = attr.getNodeName();
                String attrValue = attr.getNodeValue();
                // put path and property names in lowercase, other names as they are
                boolean control = ATTR_PATH.equalsIgnoreCase(attrName) || ATTR_PROPERTY.equalsIgnoreCase(attrName);
                // "PATH" and "Property" are stored as "path" and "property" so the removes below
                // find them; other names keep their case.
                attrs.put(control ? attrName.toLowerCase() : attrName, attrValue);
            }
            
        }
        
        // The control attributes are taken out of the map, so only data attributes are written.
        String path = attrs.remove(ATTR_PATH);
        String property = attrs.remove(ATTR_PROPERTY);
        boolean removeParentIfNoChild = "true"
                .equalsIgnoreCase(attrs.remove(ATTR_REMOVEPARENTIFNOCHILD));
        List<KXmlConfigNode> children = new ArrayList<>();
        NodeList cc = node.getChildNodes();
        int childCnt = cc == null ? 0 : cc.getLength();

        for (int i = 0; i < childCnt; i++) {

            Node child = cc.item(i);

            // The last text node wins, so whitespace after the last child element replaces earlier
            // text; CDATA sections and comments are skipped.
            if (child.getNodeType() == Node.TEXT_NODE) {
                value = child.getTextContent();
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {

                KXmlConfigNode childNode = KXmlConfigNode.parse((Element) child);

                if (childNode != null) {
                    children.add(childNode);
                }
            }
        }

        return new KXmlConfigNode(name, value, path, property, attrs, children,
                removeParentIfNoChild);
    }

}
