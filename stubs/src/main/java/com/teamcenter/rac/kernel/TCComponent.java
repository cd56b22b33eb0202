// Stand-in for the host client's component (the host is not on these machines): a type, a map of
// property values and relations (relations are reference-array properties), all held by the
// in-memory session. Every change prints one "host:" line.
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCComponent implements InterfaceAIFComponent {

	TCSession session;
	TCComponentType type;
	String uid;
	final Map<String, Object> props = new LinkedHashMap<>();

	public TCComponent() {
		session = TCSession.getCurrent();
	}

	/** The stored value of a property; subclasses compute the derived ones. */
	Object value(String name) {
		switch (name) {
		case "object_type": return getType();
		case "object_string": return toString();
		default: return props.get(name);
		}
	}

	/** The descriptor of a property; subclasses hand derived properties on to their owners. */
	TCPropertyDescriptor desc(String name) {
		return getTypeComponent() == null ? null : getTypeComponent().getPropDesc(name);
	}

	Object convert(String name, String text) throws TCException {
		return session.convert(desc(name), name, text);
	}

	static String text(Object v) {
		if (v == null) return "";
		if (v instanceof Date) return TCSession.DATE.format((Date) v);
		if (v instanceof Double) return new DecimalFormat("0.##########").format(v);
		if (v instanceof String[]) return String.join(",", (String[]) v);
		if (v instanceof TCComponent[]) {
			List<String> l = new ArrayList<>();
			for (TCComponent c : (TCComponent[]) v) l.add(String.valueOf(c).isEmpty() ? c.uid : String.valueOf(c));
			return String.join(",", l);
		}
		return v.toString();
	}

	String display(TCPropertyDescriptor d, String real) {
		TCComponentListOfValues lov = d == null ? null : d.getLOV();
		return lov == null ? real : lov.displayOf(real);
	}

	/** Sets a value and prints the change. */
	void set(String name, Object v) throws TCException {
		props.put(name, v);
		session.log("set " + this + " [" + uid + "] " + name + "=" + text(v));
	}

	String describe() {
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, Object> e : props.entrySet()) {
			if (!(e.getValue() instanceof TCComponent) && !(e.getValue() instanceof TCComponent[]) && e.getValue() != null) l.add(e.getKey() + "=" + text(e.getValue()));
		}
		return l.toString();
	}

	public TCSession getSession() {
		return session;
	}

	public String getUid() {
		return uid;
	}

	public String getType() {
		return getTypeComponent() == null ? null : getTypeComponent().getName();
	}

	public TCComponentType getTypeComponent() {
		return type;
	}

	public String getDisplayType() {
		return type.getDisplayTypeName();
	}

	public TCProperty getTCProperty(String name) throws TCException {
		TCPropertyDescriptor d = desc(name);
		Object v = value(name);
		if (d == null && v == null) return null;
		if (d == null) {
			boolean ref = v instanceof TCComponent || v instanceof TCComponent[];
			d = new TCPropertyDescriptor(name, name, ref ? TCPropertyDescriptor.REFERENCE : v instanceof Date ? TCPropertyDescriptor.DATE : TCPropertyDescriptor.STRING,
					v instanceof Object[], true, null);
		}
		return new TCProperty(this, d);
	}

	public TCProperty getFormTCProperty(String name) throws TCException {
		return getTCProperty(name);
	}

	public String getProperty(String name) {
		Object v = value(name);
		TCPropertyDescriptor d = desc(name);
		if (v instanceof String[]) {
			String[] vals = ((String[]) v).clone();
			for (int i = 0; i < vals.length; i++) vals[i] = display(d, vals[i]);
			return String.join(",", vals);
		}
		return v instanceof String ? display(d, (String) v) : text(v);
	}

	public String getPropertyDisplayableValue(String name) throws TCException {
		return getProperty(name);
	}

	public String getStringProperty(String name) {
		return text(value(name));
	}

	public int getIntProperty(String name) throws TCException {
		Object v = value(name);
		return v instanceof Number ? ((Number) v).intValue() : v == null || text(v).isEmpty() ? 0 : Integer.parseInt(text(v));
	}

	public double getDoubleProperty(String name) throws TCException {
		Object v = value(name);
		return v instanceof Number ? ((Number) v).doubleValue() : v == null || text(v).isEmpty() ? 0 : Double.parseDouble(text(v));
	}

	public boolean getLogicalProperty(String name) throws TCException {
		Object v = value(name);
		return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(text(v));
	}

	public Date getDateProperty(String name) throws TCException {
		Object v = value(name);
		return v instanceof Date ? (Date) v : null;
	}

	public TCComponent getReferenceProperty(String name) throws TCException {
		Object v = value(name);
		if (v instanceof TCComponent[]) return ((TCComponent[]) v).length == 0 ? null : ((TCComponent[]) v)[0];
		return v instanceof TCComponent ? (TCComponent) v : null;
	}

	public TCComponent[] getReferenceListProperty(String name) throws TCException {
		Object v = value(name);
		if (v instanceof TCComponent) return new TCComponent[] { (TCComponent) v };
		return v instanceof TCComponent[] ? ((TCComponent[]) v).clone() : new TCComponent[0];
	}

	public TCComponent getRelatedComponent(String rel) throws TCException {
		return getReferenceProperty(rel);
	}

	public TCComponent[] getRelatedComponents(String rel) throws TCException {
		return getReferenceListProperty(rel);
	}

	AIFComponentContext[] contexts(String rel, TCComponent[] comps) {
		AIFComponentContext[] res = new AIFComponentContext[comps.length];
		for (int i = 0; i < comps.length; i++) res[i] = new AIFComponentContext(this, comps[i], rel);
		return res;
	}

	/** The objects related under any relation (reference-array property), in order. */
	public AIFComponentContext[] getChildren() throws TCException {
		List<AIFComponentContext> res = new ArrayList<>();
		for (Map.Entry<String, Object> e : props.entrySet()) {
			if (e.getValue() instanceof TCComponent[] && !e.getKey().equals("release_status_list")) res.addAll(Arrays.asList(contexts(e.getKey(), (TCComponent[]) e.getValue())));
		}
		return res.toArray(new AIFComponentContext[0]);
	}

	public void setProperty(String name, String value) throws TCException {
		set(name, convert(name, value));
	}

	public void setStringProperty(String name, String value) throws TCException {
		setProperty(name, value);
	}

	public void setDateProperty(String name, Date value) throws TCException {
		set(name, value);
	}

	public void setProperties(Map<String, String> values) throws TCException {
		for (Map.Entry<String, String> e : values.entrySet()) setProperty(e.getKey(), e.getValue());
	}

	public void add(String rel, TCComponent comp) throws TCException {
		add(rel, Arrays.asList(comp));
	}

	public void add(String rel, List<? extends TCComponent> comps) throws TCException {
		List<TCComponent> list = new ArrayList<>(Arrays.asList(getReferenceListProperty(rel)));
		for (TCComponent c : comps) {
			if (!list.contains(c)) list.add(c);
			session.log("related " + c + " [" + c.uid + "] to " + this + " [" + uid + "] by " + rel);
		}
		props.put(rel, list.toArray(new TCComponent[0]));
	}

	public void remove(String rel, TCComponent comp) throws TCException {
		remove(rel, new TCComponent[] { comp });
	}

	public void remove(String rel, TCComponent[] comps) throws TCException {
		List<TCComponent> list = new ArrayList<>(Arrays.asList(getReferenceListProperty(rel)));
		for (TCComponent c : comps) {
			if (list.remove(c)) session.log("removed " + c + " [" + c.uid + "] from " + this + " [" + uid + "] by " + rel);
		}
		props.put(rel, list.toArray(new TCComponent[0]));
	}

	public AIFComponentContext[] whereReferencedByTypeRelation(String[] types, String[] relations) throws TCException {
		return session.whereReferenced(this, types, relations);
	}

	public AIFComponentContext[] whereReferenced() throws TCException {
		return session.whereReferenced(this, null, null);
	}

	/**
	 * Does nothing in this stub, unlike the host client, whose lock takes a lock on the object on
	 * the server so that it can be modified.
	 */
	public void lock() throws TCException {
	}

	/**
	 * Does nothing in this stub, unlike the host client, whose unlock releases that lock on the
	 * server.
	 */
	public void unlock() throws TCException {
	}

	/**
	 * Only prints a line in this stub, unlike the host client, whose save writes the object's
	 * changed properties to the database.
	 */
	public void save() throws TCException {
		session.log("saved " + this + " [" + uid + "]");
	}

	/**
	 * Does nothing in this stub, unlike the host client, whose refresh re-reads the object's
	 * properties from the server.
	 */
	public void refresh() throws TCException {
	}

	/**
	 * Does nothing in this stub, unlike the host client, whose clearCache drops the property
	 * values it has cached for the object.
	 */
	public void clearCache() {
	}

	public boolean isModifiable(String name) throws TCException {
		TCPropertyDescriptor d = desc(name);
		return d == null || d.modifiable;
	}

	@Override
	public String toString() {
		return getStringProperty("object_name");
	}
}
