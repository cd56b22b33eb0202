/*
 * Describes one shown property: name, display name, LOV and editability come from the Teamcenter
 * property descriptor, while location, filter, width and character limit come from the caller. It
 * also carries the UI control bound to it and a saved value for change checks.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.bean;

import com.teamcenter.rac.kernel.TCComponentListOfValues;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;

import javafx.scene.control.Control;

public class PropConfig {

	public String propName;
	public String propDisplayName;
	public String propLoc;
	public TCComponentListOfValues lov;
	public String filterValue;
	public TCPropertyDescriptor propDesc;
	public int width;
	public int maxCharacterInRow;
	public boolean canEdit;

	private Control control;
	private Object savedValue;

	public PropConfig(String propLoc, TCPropertyDescriptor propDesc, String filterValue, int width, int maxCharacterInRow) {
		this.propName = propDesc.getName();
		this.propDisplayName = propDesc.getDisplayName();
		this.propLoc = propLoc;
		this.filterValue = filterValue;
		this.lov = propDesc.getLOV();
		this.propDesc = propDesc;
		this.width = width;
		this.maxCharacterInRow = maxCharacterInRow;
		this.canEdit = propDesc.isModifiable() && !"item_id".equals(propName); // item_id 不可编辑
		System.out.println(propName + " >> " + lov + " >> " + canEdit + " >> " + width);
	}

	public void setSavedValue(Object savedValue) {
		this.savedValue = savedValue;
	}

	/**
	 * Uses equals against the saved value: saved and new both null means unchanged, while saved ""
	 * and new null counts as changed.
	 */
	public boolean valueChanged(Object newValue) {
		if (savedValue != null) {
			return !savedValue.equals(newValue);
		} else if (newValue != null) {
			return true;
		}
		return false;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public Control getControl() {
		return control;
	}

	@Override
	public String toString() {
		return propName;
	}

}
