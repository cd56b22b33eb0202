/*
 * A row for a manufacturing activity: the base row's components stay null, and values are read
 * from and written to an activity line and its activity object instead. Through the overridden
 * getTCComponent, the inherited parseConfig and getTCValue read an empty location or ITEM from the
 * activity and BOMLINE from the line; other locations give an empty value. saveTCData creates the
 * activity and its line under a parent when none exists, writes changed values and resets
 * baselines. removeLine goes through ActivityUtils.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.bean;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.cme.time.common.ActivityUtils;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentCfgActivityLine;
import com.teamcenter.rac.kernel.TCComponentMEActivity;
import com.teamcenter.rac.kernel.TCComponentMEActivityType;

import java.util.HashMap;
import java.util.Map;

public class KTableRowMEActivity extends KTableRow {

	public KTableRowMEActivity(TCComponentCfgActivityLine actline, TCComponentMEActivity folder) {
		// All base components are null, so the inherited getBomLine returns null for this row.
		super(null, null, null, null, null);
		this.actline = actline;
		this.folder = folder;
	}

	public TCComponentCfgActivityLine actline;
	private TCComponentMEActivity folder;

	@Override
	public TCComponent getTCComponent(String proploc) {
		if (KUtil.isEmpty(proploc)) {
			return folder;
		}
		proploc = proploc.toUpperCase();
		switch (proploc) {
		case BOMLINE:
			return actline;
		case ITEM:
			return folder;
		default:
			System.out.println(">> Prop location error: " + proploc);
			return null;
		}
	}

	/**
	 * Same change detection as the base row but limited to two targets (an empty location is the
	 * activity, as in getTCComponent), and without object_name syncing.
	 */
	private boolean loadTCValues(Map<String, String> bomlinePropMap, Map<String, String> itemPropMap) {
		boolean modified = false;
		for (PropConfig config : stringProps.keySet()) {
			if (!config.canEdit) continue;
			String value = stringProps.get(config).getValueSafe();
			String propName = config.propName;
			// Default matches getTCComponent, where an empty location is the activity.
			String proploc = KUtil.isEmpty(config.propLoc) ? ITEM : config.propLoc.toUpperCase();

			if (savedValues.containsKey(config)) { // 该参数已经存在其原值
				String savedValue = savedValues.get(config);
				if (value.equals(savedValue)) { // 该参数未被修改
					continue;
				}
			}
			modified = true;
			System.out.println(">> " + proploc + "." + propName + " = " + value);

			switch (proploc) {
			case BOMLINE:
				bomlinePropMap.put(propName, value);
				break;
			case ITEM:
				itemPropMap.put(propName, value);
				break;
			default:
				System.out.println(">> Prop location error: " + proploc);
			}
		}
		return modified;
	}

	public void saveTCData(TCComponentCfgActivityLine parentLine, TCComponentMEActivityType itemType) throws Exception {

		if (actline == null && itemType != null && parentLine != null) { // 创建新行
			System.out.println("Create New Activity...");
			// The new activity is created with "-" and zero as its last argument and then attached
			// under parentLine; the cast fails if the returned line is not an activity line.
			folder = itemType.createActivity("-", itemType.getName(), "", 0.0);
			System.out.println(">> New Activity: " + folder);
			actline = (TCComponentCfgActivityLine) ActivityUtils.addActivity(parentLine, folder);
			System.out.println(">> New Line: " + actline);
		}
		if (actline == null) return;
		System.out.println("Update: " + actline);

		Map<String, String> itemPropMap = new HashMap<>();
		Map<String, String> bomlinePropMap = new HashMap<>();

		if (!loadTCValues(bomlinePropMap, itemPropMap)) {
			System.out.println(">> No modified property");
			return;
		}

		// The activity is written before its line.
		if (itemPropMap.size() > 0) {
			folder.setProperties(itemPropMap);
		}
		if (bomlinePropMap.size() > 0) {
			actline.setProperties(bomlinePropMap);
		}
		// Every config's baseline, editable or not, is reset to the value now shown.
		for (PropConfig config : stringProps.keySet()) {
			savedValues.put(config, stringProps.get(config).getValueSafe());
		}
		actline.refresh();
	}

	@Override
	public void removeLine() throws Exception {
		if (actline != null) {
			System.out.println(">> Remove Activity: " + actline);
			// Removed through ActivityUtils rather than cut, since this row has no BOM line.
			ActivityUtils.removeActivity(actline);
		}
	}
}
