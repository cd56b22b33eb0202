/*
 * A table row over a BOM line, its item, revision and their two master forms, keeping one editable
 * string property per PropConfig plus a saved baseline per config. parseConfig reads the value
 * from the component named by the config's location into both maps and reports whether the row
 * passes the config's filter. UI edits land in stringProps, and saveTCData writes back only
 * editable values that differ from the baseline. It may first create the item and BOM line, then
 * refreshes the line. A subclass can override getTCComponent to change where values are read.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.bean;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemType;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;

public class KTableRow {

	private TCComponentBOMLine bomline;
	private TCComponentItem item;
	private TCComponentItemRevision rev;
	private TCComponent itemMaster;
	private TCComponent revMaster;

	/**
	 * Stored only for callers through the two showWebView methods; starts as true.
	 */
	private boolean showWebView = true;

	public KTableRow(TCComponentBOMLine bomline, TCComponentItem item, TCComponentItemRevision rev, TCComponent itemMaster, TCComponent revMaster) {
		this.bomline = bomline;
		this.item = item;
		this.rev = rev;
		this.itemMaster = itemMaster;
		this.revMaster = revMaster;
	}

	public static final String BOMLINE = "BOMLINE";
	public static final String ITEM = "ITEM";
	public static final String REV = "REV";
	public static final String ITEMMASTER = "ITEMMASTER";
	public static final String REVMASTER = "REVMASTER";

	/**
	 * Keyed by PropConfig instances; PropConfig does not override equals or hashCode, so lookups
	 * need the very config object given to parseConfig.
	 */
	public Map<PropConfig, SimpleStringProperty> stringProps = new HashMap<>();
	/**
	 * Baseline that loadTCValues compares the current values against; filled by parseConfig and by
	 * a completed save.
	 */
	protected Map<PropConfig, String> savedValues = new HashMap<>();

	public TCComponentBOMLine getBomLine() {
		return bomline;
	}

	/**
	 * Matches by propName ignoring case and sets every matching config, so "object_name"
	 * configured under both ITEM and REV updates both; an unknown name is only logged.
	 */
	public void setValueByPropName(String config, String value) throws Exception {
		if (KUtil.isEmpty(config)) return;
		System.out.println("Set Row Value [" + config + "] = [" + value + "]");
		boolean found = false;
		for (PropConfig propConfig : stringProps.keySet()) {
			if (config.equalsIgnoreCase(propConfig.propName)) {
				stringProps.get(propConfig).setValue(value);
				found = true;
			}
		}
		if (!found) {
			System.out.println(">> config not found");
		}
	}

	// 返回值：是否可以显示该类参数
	public boolean parseConfig(PropConfig config) throws Exception {
		// A null config keeps the row visible without storing any property.
		if (config == null) return true;
		String value = getTCValue(config.propLoc, config.propName);
		stringProps.put(config, new SimpleStringProperty(value));
		savedValues.put(config, value);

		if (!KUtil.isEmpty(config.filterValue)) { // 检查该参数值是否需要过滤显示
			// The filter is a semicolon-separated list of exact values: with "A;B", value "B"
			// passes but "b" or "" hides the row.
			String[] filters = config.filterValue.split(";");
			boolean checkOK = false;
			for (String filter : filters) {
				if (filter.equals(value)) {
					checkOK = true;
					break;
				}
			}
			return checkOK;
		}
		return true;
	}

	public String getTCValue(String proploc, String propName) throws Exception {
		TCComponent comp = getTCComponent(proploc);
		// An unknown location yields no component, which reads as an empty string.
		if (comp == null) return "";
		return comp.getStringProperty(propName);
	}

	public TCComponent getTCComponent(String proploc) {
		// An empty location defaults to the BOM line.
		if (KUtil.isEmpty(proploc)) {
			return bomline;
		}
		// Upper-casing lets "rev" or "Rev" select REV.
		proploc = proploc.toUpperCase();
		switch (proploc) {
		case BOMLINE:
			return bomline;
		case ITEM:
			return item;
		case REV:
			return rev;
		case ITEMMASTER:
			return itemMaster;
		case REVMASTER:
			return revMaster;
		default:
			System.out.println(">> Prop location error: " + proploc);
			return null;
		}
	}

	/**
	 * Skips non-editable configs and those whose current value equals the baseline; a config with
	 * no baseline counts as changed. getValueSafe turns a null value into "". Each value is routed
	 * to its target's map, and object_name on ITEM or REV is mirrored to the other, so an edited
	 * ITEM object_name "Weld" lands in both the item and revision maps.
	 */
	private boolean loadTCValues(Map<String, String> bomlinePropMap, Map<String, String> itemPropMap, Map<String, String> revPropMap, Map<String, String> itemMasterPropMap, Map<String, String> revMasterPropMap) {
		boolean modified = false;
		for (PropConfig config : stringProps.keySet()) {
			if (!config.canEdit) continue;
			String value = stringProps.get(config).getValueSafe();
			if (savedValues.containsKey(config)) { // 该参数已经存在其原值
				String savedValue = savedValues.get(config);
				if (value.equals(savedValue)) { // 该参数未被修改
					continue;
				}
			}
			modified = true;
			String propName = config.propName;
			// An empty location is the BOM line, as in getTCComponent.
			String proploc = KUtil.isEmpty(config.propLoc) ? BOMLINE : config.propLoc.toUpperCase();
			System.out.println(">> " + proploc + "." + propName + " = " + value);
			switch (proploc) {
			case BOMLINE:
				bomlinePropMap.put(propName, value);
				break;
			case ITEM:
				itemPropMap.put(propName, value);
				if ("object_name".equals(propName)) { // 名称属性关联同步
					revPropMap.put(propName, value);
				}
				break;
			case REV:
				revPropMap.put(propName, value);
				if ("object_name".equals(propName)) { // 名称属性关联同步
					itemPropMap.put(propName, value);
				}
				break;
			case ITEMMASTER:
				itemMasterPropMap.put(propName, value);
				break;
			case REVMASTER:
				revMasterPropMap.put(propName, value);
				break;
			default:
				System.out.println(">> Prop location error: " + proploc);
			}
		}
		return modified;
	}

	public void saveTCData(TCComponentBOMLine parentLine, TCComponentItemType itemType) throws Exception {
		if (bomline == null && itemType != null && parentLine != null) { // 创建新行
			System.out.println("Create New Row...");
			// Only when the row has no line and both type and parent are given, the item is
			// created with a newly generated ID and revision. Its latest revision and both master
			// forms are then fetched so every location resolves before the line is added under
			// parentLine.
			item = itemType.create(itemType.getNewID(), itemType.getNewRev(null), itemType.getName(), "-", "", null);
			System.out.println(">> new item: " + item);
			rev = item.getLatestItemRevision();
			itemMaster = item.getRelatedComponent("IMAN_master_form");
			revMaster = rev.getRelatedComponent("IMAN_master_form_rev");
			bomline = parentLine.add(item, rev, null, false, "");
		}
		// Without a BOM line, whether existing or just created, nothing is written.
		if (bomline == null) return;
		System.out.println("Update: " + bomline);

		Map<String, String> revPropMap = new HashMap<>();
		Map<String, String> revMasterPropMap = new HashMap<>();
		Map<String, String> itemPropMap = new HashMap<>();
		Map<String, String> itemMasterPropMap = new HashMap<>();
		Map<String, String> bomlinePropMap = new HashMap<>();

		// Saved baselines follow the values written, so a later save compares with them.
		if (!loadTCValues(bomlinePropMap, itemPropMap, revPropMap, itemMasterPropMap, revMasterPropMap)) {
			return;
		}

		// A target is only written when it has changes; the order is item, revision, the two
		// master forms, then the BOM line.
		if (itemPropMap.size() > 0) {
			item.setProperties(itemPropMap);
		}
		if (revPropMap.size() > 0) {
			rev.setProperties(revPropMap);
		}
		if (itemMasterPropMap.size() > 0) {
			itemMaster.setProperties(itemMasterPropMap);
		}
		if (revMasterPropMap.size() > 0) {
			revMaster.setProperties(revMasterPropMap);
		}
		if (bomlinePropMap.size() > 0) {
			bomline.setProperties(bomlinePropMap);
		}
		for (PropConfig config : stringProps.keySet()) {
			savedValues.put(config, stringProps.get(config).getValueSafe());
		}
		// Reloads the line after all property writes have gone through.
		bomline.refresh();
	}

	public void removeLine() throws Exception {
		if (bomline != null) {
			System.out.println(">> Remove: " + bomline);
			// Nothing happens when the row has no line, such as a new row that was never saved.
			bomline.cut();
		}
	}

	public void showWebView(boolean showWebView) {
		this.showWebView = showWebView;
	}

	public boolean showWebView() {
		return showWebView;
	}
}
