// Stand-in for the host client's session (the host and its server are not on these machines).
// It holds the whole server side in memory, loaded from one plain XML data file (README shows an
// example): preferences, types with property descriptors, lists of values, objects, BOM structure,
// activities, classification instances, saved queries, the user and groups. Every answer is
// computed from that data, and every change prints one line starting "host:".
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.services.rac.core._2008_06.DataManagement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TCSession {

	private static TCSession current;
	final Map<String, TCComponent> objects = new LinkedHashMap<>();
	final Map<String, TCComponentType> types = new LinkedHashMap<>();
	final Map<String, String[]> prefs = new LinkedHashMap<>();
	final Map<String, TCComponentListOfValues> lovs = new LinkedHashMap<>();
	/** Classification class id to the uids of its instances. */
	public final Map<String, List<String>> classInstances = new LinkedHashMap<>();
	File dataDir = new File(".");
	TCComponentUser user;
	int counter = 1000;
	/** Whether access rules are bypassed (see TCUserService). */
	public boolean bypass;
	private final TCPreferenceService prefService = new TCPreferenceService(this);

	public static TCSession getCurrent() {
		return current;
	}

	/** Loads the data file and makes it the active session. */
	public static TCSession load(File xml) throws Exception {
		TCSession s = new TCSession();
		s.dataDir = xml.getAbsoluteFile().getParentFile();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		s.defineBaseTypes();
		for (Element e : children(root, null)) {
			switch (e.getTagName()) {
			case "preference":
				List<String> vals = new ArrayList<>();
				for (Element v : children(e, "value")) vals.add(v.getTextContent());
				s.prefs.put(e.getAttribute("name"), vals.toArray(new String[0]));
				break;
			case "type":
				TCComponentType t = s.types.containsKey(e.getAttribute("name")) ? s.types.get(e.getAttribute("name"))
						: s.defineType(e.getAttribute("name"), attr(e, "parent"), attr(e, "display"));
				for (Element p : children(e, "property")) {
					t.addDescriptor(p.getAttribute("name"), attr(p, "display"), attr(p, "type"),
							"true".equals(p.getAttribute("array")), !"false".equals(p.getAttribute("modifiable")), attr(p, "lov"));
				}
				break;
			default:
			}
		}
		// Objects first, then their property values, so references may point forward.
		Map<Element, TCComponent> objs = new LinkedHashMap<>();
		for (Element e : children(root, null)) {
			String tag = e.getTagName();
			if (tag.equals("object") || tag.equals("lov") || tag.equals("query")) {
				TCComponent c = s.newComponent(tag.equals("lov") ? "ListOfValues" : tag.equals("query") ? "ImanQuery" : e.getAttribute("type"), attr(e, "uid"));
				objs.put(e, c);
				if (c instanceof TCComponentListOfValues) s.lovs.put(e.getAttribute("name"), (TCComponentListOfValues) c);
			}
		}
		for (Map.Entry<Element, TCComponent> e : objs.entrySet()) s.fill(e.getValue(), e.getKey());
		for (Element e : children(root, "bomline")) s.loadBom(null, null, e);
		for (Element e : children(root, "classification")) {
			List<String> list = s.classInstances.computeIfAbsent(e.getAttribute("class"), k -> new ArrayList<>());
			for (String u : e.getAttribute("objects").trim().split("\\s+")) list.add(u);
		}
		if (!root.getAttribute("user").isEmpty()) s.user = (TCComponentUser) s.objects.get(root.getAttribute("user"));
		current = s;
		return s;
	}

	private static final List<String> BASES = java.util.Arrays.asList("Item", "ItemRevision", "Form", "Folder", "Dataset", "MEActivity",
			"User", "Group", "GroupMember", "ListOfValues", "ImanQuery", "BOMLine", "BOMWindow", "CfgActivityLine");

	private void fill(TCComponent c, Element e) throws Exception {
		if (c instanceof TCComponentListOfValues) {
			TCComponentListOfValues lov = (TCComponentListOfValues) c;
			c.props.put("lov_name", e.getAttribute("name"));
			for (Element v : children(e, "value")) lov.values.add(new String[] { v.getAttribute("real"), attr(v, "display") == null ? v.getAttribute("real") : v.getAttribute("display") });
			return;
		}
		if (c instanceof TCComponentQuery) {
			c.props.put("query_name", e.getAttribute("name"));
			((TCComponentQuery) c).targetType = e.getAttribute("type");
			for (Element v : children(e, "entry")) ((TCComponentQuery) c).entries.put(v.getAttribute("name"), v.getAttribute("prop"));
			return;
		}
		for (Element p : children(e, null)) {
			String name = p.getAttribute("name");
			if (p.getTagName().equals("file")) {
				((TCComponentDataset) c).addFile(p.getAttribute("ref"), new File(dataDir, p.getAttribute("path")));
			} else if (p.hasAttribute("ref")) {
				List<TCComponent> refs = new ArrayList<>();
				for (String u : p.getAttribute("ref").trim().split("\\s+")) {
					if (!u.isEmpty()) refs.add(objects.get(u));
				}
				TCPropertyDescriptor d = c.getTypeComponent().getPropDesc(name);
				c.props.put(name, d != null && !d.array ? refs.get(0) : refs.toArray(new TCComponent[0]));
			} else if (p.hasAttribute("values")) {
				c.props.put(name, p.getAttribute("values").split(";", -1));
			} else {
				c.props.put(name, c.convert(name, p.getTextContent()));
			}
		}
		// Items and revisions know each other, as the host keeps them.
		if (c instanceof TCComponentItemRevision && c.props.get("items_tag") instanceof TCComponentItem) {
			TCComponent item = (TCComponent) c.props.get("items_tag");
			TCComponent[] revs = item.getReferenceListProperty("revision_list");
			List<TCComponent> list = new ArrayList<>(java.util.Arrays.asList(revs));
			if (!list.contains(c)) list.add(c);
			item.props.put("revision_list", list.toArray(new TCComponent[0]));
		}
	}

	private void loadBom(TCComponentBOMWindow window, TCComponentBOMLine parent, Element e) throws Exception {
		TCComponentItemRevision rev = (TCComponentItemRevision) objects.get(e.getAttribute("rev"));
		if (window == null) {
			window = (TCComponentBOMWindow) newComponent("BOMWindow", null);
		}
		TCComponentBOMLine line = window.newLine(parent, rev, attr(e, "uid"));
		for (Element p : children(e, "prop")) line.occ.put(p.getAttribute("name"), p.getTextContent());
		Element acts = first(e, "activity");
		if (acts != null) line.activityRoot = loadActivity(line, null, acts);
		for (Element c : children(e, "bomline")) loadBom(window, line, c);
	}

	private TCComponentCfgActivityLine loadActivity(TCComponentBOMLine bomLine, TCComponentCfgActivityLine parent, Element e) throws Exception {
		TCComponentMEActivity act = (TCComponentMEActivity) objects.get(e.getAttribute("object"));
		TCComponentCfgActivityLine line = TCComponentCfgActivityLine.create(this, act, parent);
		line.bomLine = bomLine;
		for (Element c : children(e, "activity")) loadActivity(bomLine, line, c);
		return line;
	}

	static List<Element> children(Element e, String tag) {
		List<Element> res = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) res.add((Element) n);
		}
		return res;
	}

	static Element first(Element e, String tag) {
		List<Element> l = children(e, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private void defineBaseTypes() {
		defineType("POM_object", null, null);
		TCComponentType wso = defineType("WorkspaceObject", "POM_object", null);
		wso.addDescriptor("object_name", "Name", null, false, true, null);
		wso.addDescriptor("object_desc", "Description", null, false, true, null);
		wso.addDescriptor("object_type", "Type", null, false, false, null);
		wso.addDescriptor("object_string", "Object", null, false, false, null);
		wso.addDescriptor("owning_user", "Owner", "reference", false, false, null);
		wso.addDescriptor("release_status_list", "Release Status", "reference", true, false, null);
		wso.addDescriptor("creation_date", "Created", "date", false, false, null);
		wso.addDescriptor("last_mod_date", "Last Modified", "date", false, false, null);
		TCComponentType item = defineType("Item", "WorkspaceObject", null);
		item.addDescriptor("item_id", "ID", null, false, true, null);
		item.addDescriptor("revision_list", "Revisions", "reference", true, false, null);
		item.addDescriptor("IMAN_master_form", "Item Master", "reference", false, false, null);
		TCComponentType rev = defineType("ItemRevision", "WorkspaceObject", null);
		rev.addDescriptor("item_id", "ID", null, false, false, null);
		rev.addDescriptor("item_revision_id", "Revision", null, false, true, null);
		rev.addDescriptor("items_tag", "Item", "reference", false, false, null);
		rev.addDescriptor("IMAN_master_form_rev", "Revision Master", "reference", false, false, null);
		rev.addDescriptor("sequence_id", "Sequence", "int", false, false, null);
		defineType("Form", "WorkspaceObject", null);
		defineType("Folder", "WorkspaceObject", null).addDescriptor("contents", "Contents", "reference", true, true, null);
		defineType("Newstuff Folder", "Folder", null);
		defineType("Dataset", "WorkspaceObject", null);
		defineType("MEActivity", "WorkspaceObject", null);
		defineType("ReleaseStatus", "POM_object", null).addDescriptor("name", "Name", null, false, false, null);
		TCComponentType u = defineType("User", "POM_object", null);
		u.addDescriptor("user_id", "User ID", null, false, false, null);
		u.addDescriptor("user_name", "Person", null, false, false, null);
		u.addDescriptor("home_folder", "Home", "reference", false, false, null);
		u.addDescriptor("newstuff_folder", "Newstuff", "reference", false, false, null);
		defineType("Group", "POM_object", null).addDescriptor("name", "Name", null, false, false, null);
		defineType("GroupMember", "POM_object", null);
		defineType("ListOfValues", "POM_object", null).addDescriptor("lov_name", "Name", null, false, false, null);
		defineType("ImanQuery", "POM_object", null).addDescriptor("query_name", "Name", null, false, false, null);
		defineType("ImanFile", "POM_object", null).addDescriptor("original_file_name", "File Name", null, false, true, null);
		defineType("BOMLine", "POM_object", null);
		defineType("BOMWindow", "POM_object", null);
		defineType("CfgActivityLine", "POM_object", null);
	}

	TCComponentType defineType(String name, String parent, String display) {
		String base = parent == null || BASES.contains(name) ? name : types.get(parent).baseName;
		TCComponentType t;
		switch (base) {
		case "Item": t = new TCComponentItemType(); break;
		case "ItemRevision": t = new TCComponentItemRevisionType(); break;
		case "Dataset": t = new TCComponentDatasetType(); break;
		case "BOMLine": t = new TCComponentBOMLineType(); break;
		case "BOMWindow": t = new TCComponentBOMWindowType(); break;
		case "MEActivity": t = new TCComponentMEActivityType(); break;
		case "ListOfValues": t = new TCComponentListOfValuesType(); break;
		case "ImanQuery": t = new TCComponentQueryType(); break;
		case "CfgActivityLine": t = new TCComponentCfgAttachmentLineType(); break;
		default: t = new TCComponentType();
		}
		t.session = this;
		t.name = name;
		t.baseName = base;
		t.parent = parent == null ? null : types.get(parent);
		t.displayName = display == null ? name : display;
		types.put(name, t);
		return t;
	}

	/** Makes a component of a type, with a new uid unless one is given; nothing is printed. */
	TCComponent newComponent(String typeName, String uid) throws TCException {
		TCComponentType t = getTypeComponent(typeName);
		if (t == null) throw new TCException("Type not found: " + typeName);
		TCComponent c;
		switch (t.baseName) {
		case "Item": c = new TCComponentItem(); break;
		case "ItemRevision": c = new TCComponentItemRevision(); break;
		case "Form": c = new TCComponentForm(); break;
		case "Folder": c = new TCComponentFolder(); break;
		case "Dataset": c = new TCComponentDataset(); break;
		case "MEActivity": c = new TCComponentMEActivity(); break;
		case "User": c = new TCComponentUser(); break;
		case "Group": c = new TCComponentGroup(); break;
		case "GroupMember": c = new TCComponentGroupMember(); break;
		case "ListOfValues": c = new TCComponentListOfValues(); break;
		case "ImanQuery": c = new TCComponentQuery(); break;
		case "BOMWindow": c = new TCComponentBOMWindow(); break;
		case "BOMLine": c = new TCComponentBOMLine(); break;
		case "CfgActivityLine": c = new TCComponentCfgActivityLine(); break;
		default: c = new TCComponent();
		}
		c.session = this;
		c.type = t;
		c.uid = uid == null ? "uid" + (++counter) : uid;
		objects.put(c.uid, c);
		return c;
	}

	/** Creates a new object the way the server does: new uid, owner, creation date, a host line. */
	TCComponent create(String typeName, Map<String, Object> values) throws TCException {
		TCComponent c = newComponent(typeName, null);
		if (c.type.isTypeOf("WorkspaceObject")) {
			c.props.put("owning_user", user);
			c.props.put("creation_date", new java.util.Date());
		}
		if (values != null) c.props.putAll(values);
		log("created " + typeName + " " + c.uid + " " + c.describe());
		return c;
	}

	Object convert(TCPropertyDescriptor d, String name, String text) throws TCException {
		if (d == null || text == null) return text;
		try {
			switch (d.type) {
			case TCPropertyDescriptor.DATE: return text.isEmpty() ? null : DATE.parse(text.length() == 10 ? text + " 00:00" : text);
			case TCPropertyDescriptor.DOUBLE: return text.isEmpty() ? null : Double.valueOf(text);
			case TCPropertyDescriptor.INT: return text.isEmpty() ? null : Integer.valueOf(text);
			case TCPropertyDescriptor.LOGICAL: return text.isEmpty() ? null : Boolean.valueOf(text);
			case TCPropertyDescriptor.REFERENCE:
				List<TCComponent> refs = new ArrayList<>();
				for (String u : text.split(",")) {
					if (!u.trim().isEmpty()) refs.add(stringToComponent(u));
				}
				return d.array ? refs.toArray(new TCComponent[0]) : refs.isEmpty() ? null : refs.get(0);
			default: return d.array ? text.split(",", -1) : text;
			}
		} catch (TCException e) {
			throw e;
		} catch (Exception e) {
			throw new TCException("Wrong value for " + name + ": " + text);
		}
	}

	/** Creates an object and its compound objects (DataManagementService.createObjects). */
	public TCComponent create(DataManagement.CreateInput in, List<TCComponent> created) throws TCException {
		TCComponentType t = getTypeComponent(in.boName);
		if (t == null) throw new TCException(String.format("Type not found: %s", in.boName));
		Map<String, Object> vals = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : in.stringProps.entrySet()) vals.put(e.getKey(), convert(t.getPropDesc(e.getKey()), e.getKey(), e.getValue()));
		vals.putAll(in.doubleProps);
		vals.putAll(in.boolProps);
		vals.putAll(in.stringArrayProps);
		for (Map.Entry<String, java.util.Calendar> e : in.dateProps.entrySet()) vals.put(e.getKey(), e.getValue() == null ? null : e.getValue().getTime());
		if (t instanceof TCComponentItemType && vals.get("item_id") == null) vals.put("item_id", ((TCComponentItemType) t).getNewID());
		if (t instanceof TCComponentItemRevisionType && vals.get("item_revision_id") == null) vals.put("item_revision_id", "A");
		TCComponent c = create(in.boName, vals);
		created.add(c);
		for (Map.Entry<String, DataManagement.CreateInput[]> e : in.compoundCreateInput.entrySet()) {
			for (DataManagement.CreateInput ci : e.getValue()) {
				TCComponent child = create(ci, created);
				if (e.getKey().equals("revision")) {
					child.props.put("items_tag", c);
					child.props.putIfAbsent("object_name", c.props.get("object_name"));
					c.props.put("revision_list", new TCComponent[] { child });
				} else {
					c.props.put(e.getKey(), child);
				}
			}
		}
		return c;
	}

	public void log(String line) {
		System.out.println("host: " + line);
	}

	static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public TCPreferenceService getPreferenceService() {
		return prefService;
	}

	public TCTextService getTextService() {
		return new TCTextService();
	}

	public TCUserService getUserService() {
		return new TCUserService(this);
	}

	public TCComponentType getTypeComponent(String name) {
		return types.get(name);
	}

	/**
	 * Gives null when the data file's root names no user, whereas a host session always has its
	 * logged-in user.
	 */
	public TCComponentUser getUser() {
		return user;
	}

	public TCComponent stringToComponent(String uid) throws TCException {
		return uid == null ? null : objects.get(uid.trim());
	}

	/**
	 * Empty in this stub, so nothing is reloaded, while the host client refreshes its loaded
	 * components of the named type from the server.
	 */
	public void refreshComponentsByType(String type) {
	}

	/**
	 * Prints the text to standard output here, where the host client shows it in its status bar.
	 */
	public void setStatus(String text) {
		System.out.println("Status: " + text);
	}

	/**
	 * Empty in this stub, so events are never held back, while the host client suspends component
	 * event notification until resumeEvent.
	 */
	public void suspendEvent() {
	}

	/**
	 * Empty in this stub, while the host client resumes the event notification that suspendEvent
	 * held back.
	 */
	public void resumeEvent() {
	}

	/** The objects (other than BOM lines) whose reference properties named in relations point to comp. */
	AIFComponentContext[] whereReferenced(TCComponent comp, String[] typeNames, String[] relations) {
		List<AIFComponentContext> res = new ArrayList<>();
		for (TCComponent o : new ArrayList<>(objects.values())) {
			if (typeNames != null && !java.util.Arrays.asList(typeNames).contains(o.getType())) continue;
			for (Map.Entry<String, Object> p : o.props.entrySet()) {
				if (relations != null && !java.util.Arrays.asList(relations).contains(p.getKey())) continue;
				Object v = p.getValue();
				if (v == comp || (v instanceof TCComponent[] && java.util.Arrays.asList((TCComponent[]) v).contains(comp))) {
					res.add(new AIFComponentContext(comp, o, p.getKey()));
				}
			}
		}
		return res.toArray(new AIFComponentContext[0]);
	}
}
