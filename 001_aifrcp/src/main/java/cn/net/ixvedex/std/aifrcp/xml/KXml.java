package cn.net.ixvedex.std.aifrcp.xml;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.kernel.TCComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Static helpers that build XML from a KXmlConfigNode template and a TCComponent, write it out,
 * and parse XML files into KXmlConfigNode or KXmlNode trees.
 */
public class KXml
{
    /**
     * <p>标题：write data to xml document</p>
     * <p>描述：write data to xml document</p>
     * @param rootNode
     * @param comp
     * @return
     * @throws Exception
     */
    public static Document writeXml(KXmlConfigNode rootNode, TCComponent comp) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        // The template root decides the document root. If writeData returns null, for example when
        // remove_parent_if_no_child drops the root, appendChild is handed null and this call fails
        // instead of returning an empty document.
        Element newRootNode = rootNode.writeData(doc, comp);
        doc.appendChild(newRootNode);
        return doc;
    }
    
    /**
     * <p>标题：write document to string</p>
     * <p>描述：write document to string</p>
     * @param doc
     * @return
     * @throws Exception
     */
    public static String writeToString(Document doc) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Xalan-specific key for the indent width. OutputKeys.INDENT alone adds line breaks but
        // may leave the indent at zero.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
        
        // No encoding property is set here, so the string's XML declaration carries the
        // transformer's default encoding, whatever the caller later writes it as.
        return result.getWriter().toString();
    }
    
    /**
     * <p>标题：write data to xml file</p>
     * <p>描述：write data to xml file</p>
     * @param doc
     * @param outputFile
     * @param fileEncoding
     * @throws Exception
     */
    public static void writeToFile(Document doc, File outputFile, String fileEncoding) throws Exception
    {
        // Missing arguments silently do nothing, so a caller cannot tell a skipped write from a
        // successful one.
        if (outputFile == null || KUtil.isEmpty(fileEncoding) || doc == null) {
            return;
        }
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The declared encoding and the writer's charset must match, or the file's bytes will
        // disagree with its XML header.
        transformer.setOutputProperty(OutputKeys.ENCODING, fileEncoding);
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        DOMSource source = new DOMSource(doc);
        // Closing the writer flushes what it still buffers and closes the file, also on an
        // exception.
        try (FileOutputStream os = new FileOutputStream(outputFile);
                OutputStreamWriter writer = new OutputStreamWriter(os, fileEncoding)) {
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
        }
    }
    
    /**
     * <p>标题：parse xml config template</p>
     * <p>描述：parse xml config template</p>
     * @param xmlFile
     * @return
     * @throws Exception
     */
    public static KXmlConfigNode parseXmlTemplate(File xmlFile) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = null;
        
        // A missing file throws FileNotFoundException before parsing starts. Any parse error is
        // only printed, and it surfaces below as a generic "Not valid xml format" exception.
        FileInputStream in = new FileInputStream(xmlFile);
        try {
            document = db.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Not in a finally block, but the parse exception is already caught above, so this close
        // is still reached after a parse failure.
        in.close();
        
        if (document == null) {
            throw new Exception("Not valid xml format: " + xmlFile.getName());
        }
        
        // parse returns null only for a null element, so this check mostly guards against an empty
        // document.
        KXmlConfigNode rootNode = KXmlConfigNode.parse(document.getDocumentElement());
        if (rootNode == null) {
            throw new Exception("Parse xml file failed: " + xmlFile.getName());
        }
        
        return rootNode;
    }
    
    /**
     * <p>标题：parse xml file</p>
     * <p>描述：parse xml file</p>
     * @param xmlFile
     * @return
     * @throws Exception
     */
    public static KXmlNode parseXml(File xmlFile) throws Exception
    {
        return parseXml(xmlFile, null);
    }
    
    /**
     * <p>标题：parse xml file</p>
     * <p>描述：parse xml file</p>
     * @param xmlFile
     * @param encoding
     * @return
     * @throws Exception
     */
    public static KXmlNode parseXml(File xmlFile, String encoding) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = null;
        
        FileInputStream in = new FileInputStream(xmlFile);
        try {
            // Without an encoding, the parser detects it from the file's declaration or BOM. A
            // given encoding overrides that detection.
            if (KUtil.isEmpty(encoding)) {
                document = db.parse(in);
            } else {
                InputSource is = new InputSource(in);
                is.setEncoding(encoding);
                document = db.parse(is);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached even when parsing failed, because that exception is caught and only printed.
        in.close();
        
        if (document == null) {
            throw new Exception("Not valid xml format: " + xmlFile.getName());
        }
        
        KXmlNode rootNode = KXmlNode.parse(document.getDocumentElement());
        if (rootNode == null) {
            throw new Exception("Parse xml file failed: " + xmlFile.getName());
        }
        
        return rootNode;
    }

}
