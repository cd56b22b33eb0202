/*
 * Turns one BOM line into one table row. Each column setting of the form "location.property" is
 * read from the component that PropLocation.initLocationMap registered for that location. Any
 * other setting is shown as its own text.
 */
package cn.net.ixvedex.std.processedit.newmeop;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.aifrcp.util.PropLocation;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;

import java.util.HashMap;
import java.util.Map;

public class MeopNoRow {
	/**
	 * 使用TableProps 条目如下简单配置形式
	 * class.property
	 * item.xxx
	 * */
	public MeopNoRow(TCComponentBOMLine cLine) {
		this.bomline=cLine;
	}
	private TCComponentBOMLine bomline;
	public Object[] getRowData(String[] tableProps) throws Exception{
		int len=KUtil.getLen(tableProps);
		Object[] data = new Object[len];
		
		//初始化变量
		Map<String,TCComponent> markedComponents=new HashMap<String, TCComponent>();
		PropLocation.initLocationMap(markedComponents, bomline);
		
		for(int i=0;i<len;i++){
			// Only a setting that splits into exactly two parts is looked up, so "a.b.c" or "name"
			// is shown literally. The location is upper-cased before lookup, so "item.item_id"
			// looks up "ITEM". A location that isn't registered is also shown literally.
			String[] config=tableProps[i].split("\\.");
			if(KUtil.getLen(config)!=2){
				data[i]=tableProps[i];
			}else {
				String propLoc=config[0].toUpperCase();
				if(markedComponents.containsKey(propLoc)){
					data[i]=markedComponents.get(propLoc).getProperty(config[1]);
				}else{
					data[i]=tableProps[i];
				}
			}
		}
		
		return data;
	}
}
