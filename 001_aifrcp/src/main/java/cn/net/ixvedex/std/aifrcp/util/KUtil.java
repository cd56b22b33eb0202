/*
 * Static helpers for a Teamcenter rich client. The largest part resolves a small path language
 * against components, walking single references, reference lists, BOM children and parents,
 * where-referenced parents, workflow tasks and process activities, either to build a display
 * string (getPropValueByPath and getSinglePropValueByPath, with getTCPropertyValue for the final
 * property) or to collect the components reached (getChildrenByPath and getSingleChildrenByPath).
 * The rest creates items, folders, datasets and table rows through SOA, runs saved queries to find
 * users, groups and project objects, validates list-of-values entries, and wraps file choosers,
 * Swing/SWT dialogs and GridBagLayout placement. REG, zoneId and PROP_DATE_FORMAT are static state
 * that every caller shares.
 */
package cn.net.ixvedex.std.aifrcp.util;

import com.teamcenter.rac.aif.AbstractAIFUIApplication;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.time.common.ActivityUtils;
import com.teamcenter.rac.commands.open.OpenCommand;
import com.teamcenter.rac.common.Activator;
import com.teamcenter.rac.kernel.ListOfValuesInfo;
import com.teamcenter.rac.kernel.SoaUtil;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentCfgActivityLine;
import com.teamcenter.rac.kernel.TCComponentContextList;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentDatasetType;
import com.teamcenter.rac.kernel.TCComponentFolder;
import com.teamcenter.rac.kernel.TCComponentForm;
import com.teamcenter.rac.kernel.TCComponentGroup;
import com.teamcenter.rac.kernel.TCComponentGroupMember;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentItemRevisionType;
import com.teamcenter.rac.kernel.TCComponentItemType;
import com.teamcenter.rac.kernel.TCComponentListOfValues;
import com.teamcenter.rac.kernel.TCComponentListOfValuesType;
import com.teamcenter.rac.kernel.TCComponentManager;
import com.teamcenter.rac.kernel.TCComponentQuery;
import com.teamcenter.rac.kernel.TCComponentQueryType;
import com.teamcenter.rac.kernel.TCComponentSchedule;
import com.teamcenter.rac.kernel.TCComponentScheduleDeliverable;
import com.teamcenter.rac.kernel.TCComponentTaskDeliverable;
import com.teamcenter.rac.kernel.TCComponentType;
import com.teamcenter.rac.kernel.TCComponentUser;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCProperty;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.kernel.TCTextService;
import com.teamcenter.rac.kernel.TCUserService;
import com.teamcenter.rac.schedule.ScheduleViewApplication;
import com.teamcenter.rac.schedule.ScheduleViewApplicationPanel;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.UIUtilities;
import com.teamcenter.services.internal.rac.structuremanagement.StructureService;
import com.teamcenter.services.internal.rac.structuremanagement._2008_06.Structure;
import com.teamcenter.services.rac.core.DataManagementService;
import com.teamcenter.services.rac.core.SessionService;
import com.teamcenter.services.rac.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.rac.core._2007_01.DataManagement.WhereReferencedInfo;
import com.teamcenter.services.rac.core._2007_01.DataManagement.WhereReferencedOutput;
import com.teamcenter.services.rac.core._2007_01.DataManagement.WhereReferencedResponse;
import com.teamcenter.services.rac.core._2007_12.Session;
import com.teamcenter.services.rac.core._2008_06.DataManagement;
import com.teamcenter.soa.client.model.LovValue;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Every member is static and the class keeps no per-instance state, so each caller shares the
 * three static fields below.
 */
public class KUtil {
	/**
	 * Registry resolved for this class; it supplies button labels ("ok", "export", "project") and
	 * the message templates whose keys end in ERROR1/ERROR2, which String.format fills with the
	 * offending names.
	 */
	public static final Registry REG = Registry.getRegistry(KUtil.class);
	/**
	 * Read once when the class loads; localDateToDate and dateToLocalDate both convert through
	 * this zone.
	 */
	public static final ZoneId zoneId = ZoneId.systemDefault();
	/**
	 * Builds the path from the TEMP environment variable plus a random UUID, so each call gets its
	 * own directory; mkdirs also creates any missing parents, and an exception is thrown only when
	 * the directory neither exists nor can be made.
	 */
	public static File createTempDir() throws Exception {
		File tempDir = new File(System.getenv("TEMP")+File.separator+UUID.randomUUID());
		if(!tempDir.isDirectory() && !tempDir.mkdirs()) {
			throw new Exception("Create temp directory failed: \n"+tempDir.getAbsolutePath());
		}
		return tempDir;
	}
	/**
	 * 获取工作流中的节点
	 * @param comp
	 * @param workflowName
	 * @param nodeName
	 * @return
	 * @throws Exception
	 */
	public static List<TCComponent> getWorkflowTaskByName(TCComponent comp,String workflowName,String nodeName) throws Exception {
		// Returns null when any argument is missing, but an empty list when nothing matches, so
		// callers must handle both; getSingleChildrenByPath treats null as zero tasks.
		if(comp == null || isEmpty(workflowName) || isEmpty(nodeName)) return null;
		List<TCComponent> tasks = new ArrayList<>();
		System.out.println("Read workflow ["+comp+"] -> "+workflowName+"."+nodeName);
		// Every workflow attached to the component is scanned, and several workflows with the same
		// name all contribute tasks; only the direct child_tasks of a matching workflow are
		// checked, not tasks nested deeper.
		TCComponent[] workflows = comp.getReferenceListProperty("fnd0AllWorkflows");
		System.out.println(">> workflows: "+Arrays.toString(workflows));
		int len = getLen(workflows);
		for (int i=0;i<len;i++) {
			TCComponent workflow = workflows[i];
			// Names are compared exactly and case-sensitively against object_name.
			if(workflowName.equals(workflow.getStringProperty("object_name"))) {
				TCComponent[] cc = workflow.getReferenceListProperty("child_tasks");
				System.out.println("  >> "+workflow+" -> "+Arrays.toString(cc));
				int childCnt = getLen(cc);
				for (int j=0;j<childCnt;j++) {
					TCComponent childTask = cc[j];
					if(nodeName.equals(childTask.getStringProperty("object_name"))) {
						tasks.add(childTask);
					}
				}
			}
		}
		return tasks;
	}
	
	/**
	 * 递归获取对象/Bom/Schedule等的值
	 * 支持通过~#~监视变量进行显示（工作流名称.节点，如规划工作流.提交技术变更）@(对象类型1,对象类型2/!对象类型1,对象类型2;)[对象的字段]+(#object_name)
	 * @param comp 目标组件
	 * @param propPath 根据.拆分的若干段字段或特殊配置
	 * @param splitter 分隔符
	 * @return
	 * @throws Exception
	 */
	public static String getSinglePropValueByPath(TCComponent comp,String propPath,String splitter) throws Exception {
		// A null date format means PROP_DATE_FORMAT is used for date properties that carry no '@'
		// pattern of their own.
		return getSinglePropValueByPath(comp, propPath, splitter, null);
	}
	/**
	 * Default date pattern. It is public and not final, so reassigning it changes the output of
	 * every later path lookup that passes no format.
	 */
	public static SimpleDateFormat PROP_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static String getSinglePropValueByPath(TCComponent comp,String propPath,String splitter,SimpleDateFormat dateFormat) throws Exception {
		// A null component ends the recursion with an empty string, so a path running through an
		// empty reference or a missing BOM parent yields "" instead of failing.
		if(comp == null || propPath == null) return "";
		if(dateFormat == null) {
			dateFormat = PROP_DATE_FORMAT;
		}
		// Matches only when the whole remaining path is "uid" in any case. For example,
		// "owning_user.uid" reaches this check one level down, on the referenced user.
		if(propPath.equalsIgnoreCase("uid")) {
			return comp.getUid();
		}
		// A path starting with "#NOW#" formats the current time and ignores comp. The characters
		// after "#NOW#" (from index 5 on) are used as the SimpleDateFormat pattern.
		if(propPath.startsWith("#NOW#")) {
			return new SimpleDateFormat(propPath.substring(5)).format(new Date());
		}
		// A lone "." is returned as literal text, which lets a '+'-joined path insert a dot
		// between values.
		if(propPath.trim().equals(".")) {
			return propPath;
		}
		String propName = propPath;
		String subPropName = null;
		// Only the first '.' splits the path: the head is resolved here and the rest is passed to
		// the recursive call. Because ind must be above 0, a leading '.' does not split.
		int ind = propPath.indexOf('.');
		if(ind>0) {
			propName = propPath.substring(0,ind);
			subPropName = propPath.substring(ind+1);
		}
		// A '@' suffix on the head segment restricts which referenced objects are followed. For
		// example, "IMAN_specification@PDF,MSWord.object_name" keeps only PDF and MSWord objects,
		// and "IMAN_specification@!PDF.object_name" keeps every type except PDF.
		int filterTypeInd = propName.indexOf('@');
		String[] filterTypes = null;
		boolean isExcludeType = false;
		String propDateFormat = null;
		if(filterTypeInd>0) {
			// The same suffix text is also kept whole as a date pattern and later parsed as
			// old=new replacements. So "creation_date@yyyy-MM-dd" formats that date with the
			// pattern, while the type filter built from it is never consulted for a non-reference
			// property.
			propDateFormat = propName.substring(filterTypeInd+1);
			String filterTypeStr = propName.substring(filterTypeInd+1);			
			propName = propName.substring(0,filterTypeInd);
			isExcludeType = filterTypeStr.startsWith("!");
			if(isExcludeType) filterTypeStr = filterTypeStr.substring(1);
			filterTypes = filterTypeStr.split(",");
			// A suffix made only of commas splits into no entries, and then type filtering is
			// turned off.
			if(getLen(filterTypes) == 0) {
				filterTypes = null;
			}
		}
		// "#relation.rest" walks upward. It finds the objects that reference comp through the
		// named relation (with the '@' list passed as the type filter), resolves the rest of the
		// path on each, and joins the results with splitter.
		if(!isEmpty(subPropName) && propName.startsWith("#")) {
			propName = propName.substring(1);
			AIFComponentContext[] parents = comp.whereReferencedByTypeRelation(filterTypes, new String[] {propName});
			int len = getLen(parents);
			boolean addSplitter = false;
			String res = "";
			for (int i=0;i<len;i++) {
				TCComponent parent = (TCComponent)parents[i].getComponent();
				// Putting the splitter before every entry but the first avoids a trailing
				// separator, for example "A;B" rather than "A;B;".
				if(addSplitter) {
					res += splitter;
				}
				addSplitter = true;
				res += getSinglePropValueByPath(parent, subPropName, splitter, dateFormat);
			}
			return res;
		}
		// "#prop" with nothing after it returns the displayable value straight away, with none of
		// the reference descent, date formatting or replacement done by the general branch below.
		if(propName.startsWith("#")) {
			propName = propName.substring(1);
			TCProperty prop = comp.getTCProperty(propName);
			// An unknown property name comes back as the path text itself, so a misspelled
			// configuration shows up in the output instead of throwing.
			if(prop == null) {
				return propPath;
			}
			return prop.getDisplayableValue();
		}
		// On an Item this steps to its latest revision. With no further path it returns the
		// revision's string form. On any other component the name falls through to the plain
		// property branch.
		if(propName.equalsIgnoreCase("latest_item_revision") && comp instanceof TCComponentItem) {
			TCComponentItemRevision child = ((TCComponentItem)comp).getLatestItemRevision();
			if(isEmpty(subPropName)) {
				return child.toString();
			}else {				
				return getSinglePropValueByPath(child,subPropName,splitter, dateFormat);
			}
		}else if(propName.equalsIgnoreCase("bom") && comp instanceof TCComponentBOMLine) {
			AIFComponentContext[] cc = comp.getChildren();
			int childCnt = getLen(cc);
			boolean addSplitter = false;
			String res = "";
			for (int i=0;i<childCnt;i++) {
				TCComponentBOMLine cLine = (TCComponentBOMLine)cc[i].getComponent();
				if(filterTypes != null) {
					if(!isValidType(cLine.getStringProperty("bl_rev_object_type"), isExcludeType, filterTypes)) {					
						continue;
					}
				}
				if(addSplitter) {
					res += splitter;
				}
				addSplitter = true;
				res += getSinglePropValueByPath(cLine,subPropName,splitter, dateFormat);
			}
			return res;
		}else if(propName.equalsIgnoreCase("parent") && comp instanceof TCComponentBOMLine) {
			TCComponentBOMLine parentLine = ((TCComponentBOMLine) comp).parent();			
			return getSinglePropValueByPath(parentLine,subPropName,splitter, dateFormat);
		}else {
			// General case: the property is looked up on comp. Reference properties keep walking
			// the path, and scalar properties are formatted by getTCPropertyValue.
			TCProperty prop = comp.getTCProperty(propName);
			if(prop == null) {
				return propPath;
			}
			String propValue = getTCPropertyValue(prop, subPropName, filterTypes, isExcludeType, splitter, propDateFormat, dateFormat);
			if(propValue == null) {
				propValue = "";
			}
			// The '@' entries that contain '=' also act as value replacements. An exact match wins
			// first, then "*" replaces any non-blank value, then a bare "=x" entry (empty key)
			// replaces a blank value. For example, "object_type@ItemRevision=Revision" turns
			// ItemRevision into "Revision".
			Map<String, String> replaceMap = arrayToMap(filterTypes, "=");
			if(replaceMap != null && replaceMap.size()>0) {
				if(replaceMap.containsKey(propValue)) {
					String newValue = replaceMap.get(propValue);
					System.out.println(String.format("Replace Value \u9225\ufffd%s\u9225\ufffd [%s] -> [%s]", comp.toString(),propValue,newValue));
					propValue = newValue;
				}else if(replaceMap.containsKey("*") && !isEmpty(propValue)) {
					String newValue = replaceMap.get("*");
					System.out.println(String.format("Replace NonEmpty Value \u9225\ufffd%s\u9225\ufffd [%s] -> [%s]", comp.toString(),propValue,newValue));
					propValue = newValue;
				}else if(replaceMap.containsKey("") && isEmpty(propValue)) {
					String newValue = replaceMap.get("");
					System.out.println(String.format("Replace Empty Value \u9225\ufffd%s\u9225\ufffd [%s] -> [%s]", comp.toString(),propValue,newValue));
					propValue = newValue;
				}
			}
			return propValue;
		}
	}
	
	/**
	 * Each entry is cut at the first occurrence of splitter, so ["a=1","b","c=2=3"] with "=" gives
	 * {a=1, c=2=3}. Null entries and entries without the splitter are skipped, and a repeated key
	 * keeps its later value. The result is null for an empty array or an empty splitter.
	 */
	public static Map<String,String> arrayToMap(String[] arr,String splitter) throws Exception {
		int len = getLen(arr);
		if(len == 0 || splitter == null || splitter.length() == 0) {
			return null;
		}
		Map<String,String> res = new LinkedHashMap<String, String>();
		for (int i=0;i<len;i++) {
			String str = arr[i];
			if(str == null) continue;
			int ind = str.indexOf(splitter);
			if(ind>=0) {
				// A LinkedHashMap keeps the insertion order of the array, so iterating the result
				// follows the configuration order.
				res.put(str.substring(0,ind), str.substring(ind+splitter.length()));
			}
		}
		return res;
	}

	/**
	 * Formats one property in four cases: a single reference, a reference list, a scalar, or a
	 * scalar array. It recurses back into getSinglePropValueByPath whenever a reference is
	 * followed.
	 */
	public static final String getTCPropertyValue(TCProperty prop,String subPropName,
			String[] filterTypes,boolean isExcludeType,String splitter,String propDateFormat,SimpleDateFormat dateFormat) throws Exception{
		if(prop.isReferenceType()) {
			if(prop.isNotArray()) {
				// An empty reference, or a referenced object rejected by the type filter, gives
				// "". With no sub-path the referenced object's string form is returned.
				TCComponent child = prop.getReferenceValue();
				if(child == null) {
					return "";
				}
				if(filterTypes != null) {
					if(!isValidType(child.getType(), isExcludeType, filterTypes)) {					
						return "";
					}
				}
				if(isEmpty(subPropName)) {
					return child.toString();
				}else {
					return getSinglePropValueByPath(child,subPropName,splitter, dateFormat);
				}
			}else{
				TCComponent[] children = prop.getReferenceValueArray();
				int len = getLen(children);
				if(len == 0) {
					return "";
				}
				// With no sub-path, each listed object contributes its object_string. So
				// "IMAN_specification" alone lists the display strings of all attached objects,
				// joined by splitter.
				if(isEmpty(subPropName)) {
					subPropName = "object_string";
				}
				String res = "";
				boolean addSplitter = false;
				for (int i=0;i<len;i++) {
					if(filterTypes != null) {
						if(!isValidType(children[i].getType(), isExcludeType, filterTypes)) {					
							continue;
						}
					}
					if(addSplitter) {
						res += splitter;
					}
					addSplitter = true;
					res += getSinglePropValueByPath(children[i],subPropName,splitter, dateFormat);
				}
				return res;
			}
		}else{
			if(prop.isNotArray()) {
				// Types 8 and 15 are read raw with getStringValue, and type 2 with getDateValue.
				// Every other scalar type uses the displayable text.
				switch (prop.getPropertyType()) {
				case 8:
				case 15:
					return prop.getStringValue();
				case 2:
					Date date = prop.getDateValue();
					if(date == null) {
						return "";
					}
					// A pattern from the '@' suffix takes priority over the dateFormat argument.
					// An empty date gives "" rather than a formatted placeholder.
					if(!isEmpty(propDateFormat)) {
						return getDateStr(date,propDateFormat);
					}else {						
						return dateFormat.format(date);
					}
				default:
					return prop.getDisplayableValue();
				}
			}else {
				// Array values are joined with splitter in stored order: raw strings for types 8
				// and 15, displayable values for everything else.
				switch (prop.getPropertyType()) {
				case 8:
				case 15:
					return String.join(splitter, prop.getStringValueArray());
				default:
					return String.join(splitter, prop.getDisplayableValues());
				}
			}
		}
	}
	
	/**
	 * 递归获取对象/Bom/Schedule等的值
	 * 支持通过~#~监视变量进行显示（工作流名称.节点，如规划工作流.提交技术变更）@(对象类型1,对象类型2/!对象类型1,对象类型2;)[对象的字段]+(#object_name)
	 * @param comp 目标组件
	 * @param propPath 根据.拆分的若干段字段或特殊配置
	 * @param filterProps 对于bom，根据父项的属性过滤对象？
	 * @throws Exception
	 */
	public static void getSingleChildrenByPath(TCComponent comp,String propPath,Map<String,String> filterProps,List<TCComponent> res) throws Exception {
		// Appends to the caller's list, which is never cleared, so repeated calls and overlapping
		// paths can add the same component more than once.
		if(comp == null ) return;
		// The path is used up, so the component reached is tested against filterProps. Every key
		// is a value path read with ";" as splitter, and every condition must hold for the
		// component to be added.
		if(isEmpty(propPath)) {
			if(filterProps != null) {
				for(String propName : filterProps.keySet()) {
					String filterValue = filterProps.get(propName);
					String propValue = getPropValueByPath(comp, propName,";");
					// "*" requires a non-blank value, and "null" in any case requires a blank
					// value. Any other filter value is a regular expression.
					if("*".equals(filterValue)) {
						if(isEmpty(propValue)) {
							return;
						}
						continue;
					}else if("null".equalsIgnoreCase(filterValue)) {
						if(!isEmpty(propValue)) {
							return;
						}
						continue;
					}else {						
						// String.matches must match the whole value: "A.*" accepts "A12" but not
						// "BA12".
						if(!propValue.matches(filterValue)) {
							return;
						}
					}
				}
			}
			res.add(comp);
			return;
		}
		// Unlike the value walk, a lone "." collects nothing.
		if(propPath.trim().equals(".")) {
			return;
		}
		String propName = propPath;
		String subPropName = null;
		int ind = propPath.indexOf('.');
		if(ind>0) {
			propName = propPath.substring(0,ind);
			subPropName = propPath.substring(ind+1);
		}
		// The '@' suffix is parsed as in getSinglePropValueByPath, but here it serves only as a
		// type list, or as a workflow and task name pair.
		int filterTypeInd = propName.indexOf('@');
		String[] filterTypes = null;
		boolean isExcludeType = false;
		if(filterTypeInd>0) {
			String filterTypeStr = propName.substring(filterTypeInd+1);			
			propName = propName.substring(0,filterTypeInd);
			isExcludeType = filterTypeStr.startsWith("!");
			if(isExcludeType) filterTypeStr = filterTypeStr.substring(1);
			filterTypes = filterTypeStr.split(",");
			if(getLen(filterTypes) == 0) {
				filterTypes = null;
			}
		}
		if(propName.equalsIgnoreCase("latest_item_revision") && comp instanceof TCComponentItem) {
			TCComponentItemRevision child = ((TCComponentItem)comp).getLatestItemRevision();
			getSingleChildrenByPath(child,subPropName,filterProps,res);
		}else if(propName.equalsIgnoreCase("bom") && comp instanceof TCComponentBOMLine) {
			AIFComponentContext[] cc = comp.getChildren();
			int childCnt = getLen(cc);
			for (int i=0;i<childCnt;i++) {
				TCComponentBOMLine cLine = (TCComponentBOMLine)cc[i].getComponent();
				if(filterTypes != null) {
					if(!isValidType(cLine.getStringProperty("bl_rev_object_type"), isExcludeType, filterTypes)) {					
						continue;
					}
				}
				getSingleChildrenByPath(cLine,subPropName,filterProps,res);
			}
		}else if(propName.equalsIgnoreCase("parent") && comp instanceof TCComponentBOMLine) {
			TCComponentBOMLine parentLine = ((TCComponentBOMLine) comp).parent();			
			getSingleChildrenByPath(parentLine,subPropName,filterProps,res);
		}else if(propName.equalsIgnoreCase("meactivity") && comp instanceof TCComponentBOMLine) {
			TCComponentCfgActivityLine actLine = (TCComponentCfgActivityLine) ((TCComponentBOMLine)comp).getReferenceProperty("bl_me_activity_lines");
			if(actLine != null) {
				TCComponent[] cc = ActivityUtils.getSortedActivityChildren(actLine);
				int childCnt = getLen(cc);
				for (int i=0;i<childCnt;i++) {
					if(filterTypes != null) {
						if(!isValidType(cc[i].getStringProperty("me_cl_object_type"), isExcludeType, filterTypes)) {					
							continue;
						}
					}
					getSingleChildrenByPath(cc[i],subPropName,filterProps,res);
				}
			}
		}else if(propName.equalsIgnoreCase("workflow") && getLen(filterTypes) == 2) {
			List<TCComponent> tasks = getWorkflowTaskByName(comp, filterTypes[0], filterTypes[1]);
			int len = tasks == null ? 0 : tasks.size();
			for (int i=0;i<len;i++) {
				TCComponent task = tasks.get(i);
				getSingleChildrenByPath(task,subPropName,filterProps,res);
			}
		}else if(propName.startsWith("#")) {
			propName = propName.substring(1);
			AIFComponentContext[] parents = comp.whereReferencedByTypeRelation(filterTypes, new String[] {propName});
			int len = getLen(parents);
			for (int i=0;i<len;i++) {
				TCComponent parent = (TCComponent)parents[i].getComponent();
				getSingleChildrenByPath(parent, subPropName, filterProps, res);
			}
		}else {
			TCProperty prop = comp.getTCProperty(propName);
			if(prop == null) {
				return;
			}
			// Only reference properties keep the walk going. A scalar property ends it with
			// nothing added, so a collecting path must end on objects, not on values.
			if(prop.isReferenceType()) {
				if(prop.isNotArray()) {
					TCComponent child = prop.getReferenceValue();
					if(child == null) {
						return;
					}
					if(filterTypes != null) {
						if(!isValidType(child.getType(), isExcludeType, filterTypes)) {					
							return;
						}
					}
					getSingleChildrenByPath(child,subPropName,filterProps,res);
				}else{
					TCComponent[] children = prop.getReferenceValueArray();
					int len = getLen(children);
					if(len == 0) {
						return;
					}
					for (int i=0;i<len;i++) {
						if(filterTypes != null) {
							if(!isValidType(children[i].getType(), isExcludeType, filterTypes)) {					
								continue;
							}
						}
						getSingleChildrenByPath(children[i],subPropName,filterProps,res);
					}
				}
			}else{
				return;
			}
		}
	}
	
	/**
	 * In include mode a type must appear in the list; in exclude mode it must not. A null type
	 * name is never found in the list, so include mode rejects it and exclude mode accepts it.
	 */
	private static boolean isValidType(String typeName,boolean isExcludeType,String[] filterTypes) {
		if(isExcludeType) {
			if(inArray(typeName, filterTypes) >= 0) {					
				return false;
			}
		}else {
			if(inArray(typeName, filterTypes) < 0) {					
				return false;
			}
		}
		return true;
	}

	public static void getChildrenByPath(TCComponent comp,String propPath,Map<String,String> filterProps,List<TCComponent> res) throws Exception {
		if(comp == null || propPath == null) return;
		// Each '+' alternative is walked separately into the same list, in order, so a component
		// reached by two alternatives appears twice.
		String[] propPathSplit = propPath.split("\\+");
		int len = getLen(propPathSplit);
		for (int i=0;i<len;i++) {
			String singlePropPath = propPathSplit[i];
			getSingleChildrenByPath(comp,singlePropPath,filterProps,res);
		}
	}
	/**
	 * 递归获取对象/Bom/Schedule等的值
	 * 支持通过~#~监视变量进行显示（工作流名称.节点，如规划工作流.提交技术变更）@(对象类型1,对象类型2/!对象类型1,对象类型2;)[对象的字段]+(#object_name)
	 * @param comp 目标组件
	 * @param propPath 根据+拆分的对象路径或特殊配置（如#NOW#yyyy.MM.dd）
	 * @param splitter 分隔符
	 * @return
	 * @throws Exception
	 */
	public static String getPropValueByPath(TCComponent comp,String propPath,String splitter) throws Exception {
		// A null date format means PROP_DATE_FORMAT is used.
		return getPropValueByPath(comp, propPath, splitter, null);
	}
	public static String getPropValueByPath(TCComponent comp,String propPath,String splitter,SimpleDateFormat dateFormat) throws Exception {
		if(comp == null || propPath == null) return "";
		StringBuilder res = new StringBuilder();
		// The results of the '+' segments are concatenated with no separator. For example,
		// "item_id+.+item_revision_id" on a revision with ids A001 and B gives "A001.B". A literal
		// '+' cannot be written, because every '+' splits.
		String[] propPathSplit = propPath.split("\\+");
		int len = getLen(propPathSplit);
		for (int i=0;i<len;i++) {
			String singlePropPath = propPathSplit[i];
			res.append(getSinglePropValueByPath(comp,singlePropPath,splitter, dateFormat));
		}
		return res.toString();
	}

	public static TCComponentItemRevision copyBOM(TCSession session,TCComponentBOMWindow bomWindow,String prefKey) throws Exception {
		// Returns null without any server call when there is no window or no top line.
		if(bomWindow == null) return null;
		TCComponentBOMLine topLine = bomWindow.getTopBOMLine();
		if(topLine == null) return null;
		TCComponentItemRevision newRev = null;
		System.out.println("Copy Bom: "+topLine);
		// A blank key falls back to "Product.Template.Cloning", the preference copyRecursively
		// receives.
		if(isEmpty(prefKey)) {
			prefKey = "Product.Template.Cloning";
		}
		System.out.println("PrefKey: "+prefKey);
		StructureService ss = StructureService.getService(session);
		TCComponentItem topItem = topLine.getItem();
		TCComponentItemRevision topRev = topLine.getItemRevision();
		// The copy goes into a new window built with the source window's revision rule, so the
		// same configuration is read during cloning.
		TCComponentBOMWindow newWindow = bomWindow.getTypeComponent().create(bomWindow.getRevisionRule());
		TCComponentItemType pt = (TCComponentItemType) topItem.getTypeComponent();
		// The new item id and revision come from the naming rules of the top item's type. Name and
		// description are copied from the source item.
		String id = pt.getNewID();
		String revId = pt.getNewRev(null);
		String name = topItem.getStringProperty("object_name");
		String desc = topItem.getStringProperty("object_desc");
		
		try {
			Structure.CopyRecursivelyResponse resp = ss.copyRecursively(topRev, prefKey, bomWindow, newWindow, name, desc, id, revId, false);
			// Partial errors throw here; the finally block still closes the temporary window.
			SoaUtil.checkPartialErrors(resp.serviceData);
			// The first created object is taken as the new top revision. When nothing was created,
			// null is returned.
			if(resp.serviceData.sizeOfCreatedObjects() != 0) {
				newRev = (TCComponentItemRevision) resp.serviceData.getCreatedObject(0);
				System.out.println(">> Copy Result: "+newRev);
			}
		} finally {
			// The temporary window is cleared and closed, also when the copy throws.
			newWindow.setClearCacheOnClose(true);
			newWindow.close();
		}
		return newRev;
	}

	/**
	 * 获取时间表视图当前选择计划
	 * @return
	 */
	public static TCComponentSchedule getCurrentSchedule() {
        // In the schedule view application this returns the schedule open in its panel. In any
        // other application it returns the selected target only if that target is a schedule.
        // Otherwise it returns null.
        AbstractAIFUIApplication aifApp = AIFUtility.getCurrentApplication();
        if(aifApp == null) return null;
        if(aifApp instanceof ScheduleViewApplication) {
        	ScheduleViewApplication app = (ScheduleViewApplication)aifApp;
        	ScheduleViewApplicationPanel panel = (ScheduleViewApplicationPanel) app.getApplicationPanel();
        	if(panel == null) return null;
        	return panel.getCurrentProject();
        }else {        	
        	InterfaceAIFComponent target = aifApp.getTargetComponent();
        	if(target != null && target instanceof TCComponentSchedule) {
        		return (TCComponentSchedule)target;
        	}else {
        		return null;
        	}
        }
	}


	/**
	 * 搜索项目内指定类型、id的对象
	 * @param session
	 * @param type 需要查找的对象类型
	 * @param projId 项目id
	 * @return
	 * @throws Exception
	 */
	public static TCComponent[] objectsInProject(TCSession session, String type, String projId) throws Exception {
		// Runs the "Objects in Projects" saved query. Entry names are passed through getText so
		// that localized entry labels match, and keys pair with vals by index.
		if(isEmpty(type) || isEmpty(projId)) return null;
		String queryName = "Objects in Projects";
		String[] keys = new String[] { getText(session,"Type"),getText(session,"ProjectID") };
        String[] vals = new String[] { type,projId };
		return query(session, queryName, keys, vals);
	}
	/**
	 * 搜索项目内指定类型、id、名称的对象
	 * @param session
	 * @param type 需要查找的对象类型
	 * @param projId 项目id
	 * @param name 对象名称
	 * @return
	 * @throws Exception
	 */
	public static TCComponent[] objectsInProject(TCSession session, String type, String projId,String name) throws Exception {
		// Same query with a Name entry added. Every argument must be non-blank, or null is
		// returned without querying.
		if(isEmpty(type) || isEmpty(projId) || isEmpty(name)) return null;
		String queryName = "Objects in Projects";
		String[] keys = new String[] { getText(session,"Name"),getText(session,"Type"),getText(session,"ProjectID") };
        String[] vals = new String[] { name,type,projId };
		return query(session, queryName, keys, vals);
	}
	/**
	 * 创建item
	 * @param itemType
	 * @param itemName
	 * @return
	 * @throws Exception
	 */
	public static TCComponentItem createItem(TCComponentItemType itemType, String itemName) throws Exception {
		// The item type supplies the next id and revision, and the type's own name is passed as
		// the type argument, so the item is created with an empty description.
		if(itemType == null) {
			return null;
		}
		String id = itemType.getNewID();
		String rev = itemType.getNewRev(null);
		return itemType.create(id, rev, itemType.getName(), itemName, "", null);
	}
	static final public void setByPass(final TCSession session, boolean b) throws Exception {
		// Sets the session state "bypassFlag" to the boolean string for b through SessionService.
		// Partial errors surface as exceptions.
		SessionService sessionService = SessionService.getService(session);
		Session.StateNameValue[] propPairs = new Session.StateNameValue[1];
		propPairs[0] = new Session.StateNameValue();
		propPairs[0].name = new String("bypassFlag");
		propPairs[0].value = new String(Property.toBooleanString(b));
		ServiceData data = sessionService.setUserSessionState(propPairs);
		SoaUtil.checkPartialErrors(data);
	}
	
	
	static public void setByPassItk(final TCSession session, boolean val) {
		// Calls a server-side user service chosen by val, with one empty-string argument. Failures
		// are only printed, so the caller cannot tell whether the state changed.
		try {
			TCUserService userservice = session.getUserService();
			userservice.call((val)?"CONNOR_open_bypass":"CONNOR_close_bypass", new Object[]{""});
			System.out.println((val)?"Open Bypass":"Close Bypass");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 使用SOA创建Item
	 * @param session
	 * @param itemTypeName	Item类型
	 * @param revTypeName	版本类型
	 * @param revMasterTypeName	版本主表单类型
	 * @param itemId
	 * @param revId
	 * @param name
	 * @param stringProps	版本主表单属性{"属性":"值"}
	 * @param dateProps		版本主表单日期属性{"日期属性":Calendar}
	 * @param stringArrayProps	版本主表单数组属性{"属性":["值"]}
	 * @return
	 * @throws Exception
	 */
	public static TCComponentItem createItemBySOA(TCSession session,
			String itemTypeName,String revTypeName,String revMasterTypeName,
			String itemId,String revId,String name,
			Map<String,String> stringProps,
			Map<String,Calendar> dateProps,			
			Map<String,String[]> stringArrayProps) throws Exception {
		// Builds a nested create input: item → "revision" → revision → "IMAN_master_form_rev" →
		// revision master form. The caller's string, date and array maps go only to the revision
		// master form.
		if(isEmpty(itemTypeName) || isEmpty(revTypeName) || isEmpty(revMasterTypeName)) return null;
		DataManagement.CreateInput revMasterInput = new DataManagement.CreateInput();
		revMasterInput.boName = revMasterTypeName;
		if(stringProps != null) {
			revMasterInput.stringProps = stringProps;
		}
		if(dateProps != null) {
			revMasterInput.dateProps = dateProps;
		}
		if(stringArrayProps != null) {
			revMasterInput.stringArrayProps = stringArrayProps;
		}
		DataManagement.CreateInput revInput = new DataManagement.CreateInput();
		revInput.boName = revTypeName;
		
		Map<String,String> revPropMap = new HashMap<>();
		// A blank revision id, item id or name is left out of the input, so the server's naming
		// rules supply it.
		if(!isEmpty(revId)){			
			revPropMap.put("item_revision_id",revId);
		}
		revInput.stringProps = revPropMap;
		
		Map<String, DataManagement.CreateInput[]> revMasterInfoMap = new HashMap<String, DataManagement.CreateInput[]>();
		revMasterInfoMap.put("IMAN_master_form_rev", new DataManagement.CreateInput[] {revMasterInput});
		revInput.compoundCreateInput = revMasterInfoMap;
        
		DataManagement.CreateInput itemInput = new DataManagement.CreateInput();
		itemInput.boName = itemTypeName;
		
		Map<String,String> itemPropMap = new HashMap<>();
		if(!isEmpty(itemId)) {			
			itemPropMap.put("item_id",itemId);
		}
		if(!isEmpty(name)) {
			itemPropMap.put("object_name",name);
		}
		itemInput.stringProps = itemPropMap;

		Map<String, DataManagement.CreateInput[]> revInfoMap = new HashMap<String, DataManagement.CreateInput[]>();
		revInfoMap.put("revision", new DataManagement.CreateInput[] {revInput});
		itemInput.compoundCreateInput = revInfoMap;
        
		DataManagement.CreateIn cI = new DataManagement.CreateIn();
		cI.clientId = "CreateItem";
		cI.data = itemInput;
		
		DataManagementService dmService = DataManagementService.getService(session);
		DataManagement.CreateResponse resp = dmService.createObjects(new DataManagement.CreateIn[] {cI});
		// Partial errors throw before the output is read. The first Item found among the objects
		// of the first output is returned, or null if there is none.
		SoaUtil.checkPartialErrors(resp.serviceData);

		DataManagement.CreateOut[] cOs = resp.output;
		if (cOs.length > 0) {
			for (TCComponent s : cOs[0].objects) {
				if (s instanceof TCComponentItem) {
					return (TCComponentItem) s;
				}
			}
		}
		
		return null;
	}
		
	
	/**
	 * 得到最新已发布版次
	 */public static TCComponentItemRevision getLatestReleaseRevison(TCComponentItem targetComp) throws Exception {  
	    // Only revisions with a non-empty release_status_list are kept, and the latest of those is
	    // picked by getLatestReleaseRevision; null when none is released.
	    if (targetComp == null)  return null;   
	    List<TCComponentItemRevision> releaseRevisionList = new ArrayList<TCComponentItemRevision>(); 
	    TCComponent[] comps = targetComp.getReferenceListProperty("revision_list");
	    for (TCComponent comp : comps) {  
	        if (!isReleased(comp)) { 
	            continue;  
	        }  
	        releaseRevisionList.add((TCComponentItemRevision) comp);  
	    }  

	    return getLatestReleaseRevision(releaseRevisionList);
	}

    /**
     * 按版本号及序号获取列表中最新的版本
     */
    public static TCComponentItemRevision getLatestReleaseRevision(List<TCComponentItemRevision> releaseRevisionList) throws Exception {
        // An empty list gives null.
        if(releaseRevisionList.size() ==0) return null;
        
        TCComponentItemRevision latestRev = null;
        
        latestRev =releaseRevisionList.get(0);
    	String maxRevId = latestRev.getStringProperty("item_revision_id");
        
        for (TCComponentItemRevision rev : releaseRevisionList) {
        	String tempRevId = rev.getStringProperty("item_revision_id");
            // Revision ids are compared with String.compareTo, so "B" beats "A". Equal ids fall
            // back to the higher sequence_id, so A with sequence 2 beats A with sequence 1.
            if (maxRevId.compareTo(tempRevId)<0) {
            	maxRevId = tempRevId;
                latestRev = rev;
            }else if (maxRevId.compareTo(tempRevId)==0) {
            	int maxSequenceId = latestRev.getIntProperty("sequence_id");
            	int tempSequenceId = rev.getIntProperty("sequence_id");
            	if(maxSequenceId < tempSequenceId) {
                    latestRev = rev;

            	}
            }
        }
         
        return latestRev;
    }

	
	/**
	 * 使用SOA创建Item
	 * @param session
	 * @param itemTypeName	Item类型
	 * @param revTypeName	版本类型
	 * @param revMasterTypeName	版本主表单类型
	 * @param itemId
	 * @param revId
	 * @param name
	 * @param stringProps	版本主表单属性{"属性":"值"}
	 * @param dateProps		版本主表单日期属性{"日期属性":Calendar}
	 * @return
	 * @throws Exception
	 */
	public static TCComponentItem createItemBySOA(TCSession session,
			String itemTypeName,String revTypeName,String revMasterTypeName,
			String itemId,String revId,String name,
			Map<String,String> stringProps,
			Map<String,Calendar> dateProps) throws Exception {
		// Same as the full overload, with no string-array properties for the revision master form.
		return createItemBySOA(session, itemTypeName, revTypeName, revMasterTypeName, itemId, revId, name, stringProps, dateProps, null);
	}
	
	/**
	 * 使用SOA创建文件夹
	 * @param session
	 * @param folderTypeName	文件夹类型 如 Folder/WorkspaceObject/Cabinet
	 * @param folderProperties	{"属性":"值"}
	 * @return
	 * @throws Exception
	 */
	public static TCComponentFolder createFolderBySOA(TCSession session,
			String folderTypeName,
			Map<String,String> folderProperties) throws Exception {
		// The given map becomes the folder's string properties unchanged. A null map leaves them
		// unset. The first folder among the created objects is returned.
		if(isEmpty(folderTypeName)) return null;

		DataManagement.CreateInput itemInput = new DataManagement.CreateInput();
		itemInput.boName = folderTypeName;

		if(folderProperties != null) {
			itemInput.stringProps = folderProperties;
		}
        
		DataManagement.CreateIn cI = new DataManagement.CreateIn();
		cI.clientId = "CreateFolder";
		cI.data = itemInput;
		
		DataManagementService dmService = DataManagementService.getService(session);
		DataManagement.CreateResponse resp = dmService.createObjects(new DataManagement.CreateIn[] {cI});
		SoaUtil.checkPartialErrors(resp.serviceData);

		DataManagement.CreateOut[] cOs = resp.output;
		if (cOs.length > 0) {
			for (TCComponent s : cOs[0].objects) {
				if (s instanceof TCComponentFolder) {
					return (TCComponentFolder) s;
				}
			}
		}
		
		return null;
	}
	/**
	 * 使用SOA创建文件夹
	 * @param session
	 * @param folderTypeName	文件夹类型 如 Folder/WorkspaceObject/Cabinet
	 * @param folderName
	 * @return
	 * @throws Exception
	 */
	public static TCComponentFolder createFolderBySOA(TCSession session,
			String folderTypeName,
			String folderName) throws Exception {
		// Only object_name is set, from folderName.
		if(isEmpty(folderTypeName)) return null;
		DataManagement.CreateInput itemInput = new DataManagement.CreateInput();
		itemInput.boName = folderTypeName;
		
		Map<String,String> itemPropMap = new HashMap<>();
		itemPropMap.put("object_name",folderName);
		itemInput.stringProps = itemPropMap;
        
		DataManagement.CreateIn cI = new DataManagement.CreateIn();
		cI.clientId = "CreateFolder";
		cI.data = itemInput;
		
		DataManagementService dmService = DataManagementService.getService(session);
		DataManagement.CreateResponse resp = dmService.createObjects(new DataManagement.CreateIn[] {cI});
		SoaUtil.checkPartialErrors(resp.serviceData);

		DataManagement.CreateOut[] cOs = resp.output;
		if (cOs.length > 0) {
			for (TCComponent s : cOs[0].objects) {
				if (s instanceof TCComponentFolder) {
					return (TCComponentFolder) s;
				}
			}
		}
		
		return null;
	}
	/**
	 * LocalDate转Date
	 * @param localDate
	 * @return
	 */
	public static Date localDateToDate(LocalDate localDate) {
		if(localDate == null) return null;
		// Converts to the start of that day in zoneId, so the Date's instant depends on the zone
		// captured at class load.
		ZonedDateTime zdt = localDate.atStartOfDay(zoneId);
		return Date.from(zdt.toInstant());
	}
	/**
	 * Date转LocalDate
	 * @param date
	 * @return
	 */
	public static LocalDate dateToLocalDate(Date date) {
		if(date == null) return null;
		Instant instant = date.toInstant();
		// Converts the instant into zoneId first, so a Date near midnight can fall on a different
		// calendar day than it would in UTC.
		return instant.atZone(zoneId).toLocalDate();
	}
    /**
     * 字符串转组件
     * @param session
     * @param uid
     * @return
     * @throws Exception
     */
    public static TCComponent stringToComponent(TCSession session,String uid) throws Exception {
    	// A blank uid gives null without a server call.
    	if(isEmpty(uid)) return null;
    	return session.stringToComponent(uid);
    }
    
    /**
     * 尝试获取国际化文本
     * @param session
     * @param str
     * @return
     * @throws Exception
     */
    public static String getText(TCSession session,String str) throws Exception {
    	// Looks the key up in the session text service and falls back to the key itself when the
    	// lookup is blank. The saved-query helpers use it to turn entry keys into localized entry
    	// names.
    	if(isEmpty(str)) return str;
    	TCTextService srv = session.getTextService();
    	String res = srv.getTextValue(str);
    	if(!isEmpty(res)) return res;
    	return str;
    }
    /**
     * 发送到在navigator中展示
     * @param comp
     * @param perspectiveId
     */
    public static void sendTo(TCComponent comp,String perspectiveId) {
    	if(comp == null) return;
    	// A blank id falls back to the navigator perspective. The perspective is opened first so
    	// the component is sent to a visible view.
    	if(isEmpty(perspectiveId)) {
    		perspectiveId = "com.teamcenter.rac.ui.perspectives.navigatorPerspective";
    	}
    	Activator.getDefault().openPerspective(perspectiveId);
    	Activator.getDefault().openComponents(perspectiveId, new TCComponent[] {comp});
    }

    /**
     * 打开对象
     * @param comp
     */
	public static void open(TCComponent comp) {
		if(comp == null) return;
		// Schedule and task deliverables are replaced by the instance they point at. A null
		// instance stops the open. If reading the instance fails, the exception is printed and the
		// deliverable itself is opened.
		if(comp instanceof TCComponentScheduleDeliverable) {
			System.out.println(">> Open Schedule Deliverable: " + comp);
			try {
				comp = (TCComponent) comp.getReferenceProperty("deliverable_inst");
				System.out.println(">> Open Schedule Deliverable Inst: " + comp);
				if (comp == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(comp instanceof TCComponentTaskDeliverable) {
			System.out.println(">> Open Task Deliverable: " + comp);
			try {
				comp = (TCComponent) comp.getReferenceProperty("fnd0DeliverableInstance");
				System.out.println(">> Open Task Deliverable Inst: " + comp);
				if (comp == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {				
			// The open command is created through its registry and run modeless, so this returns
			// without waiting for the opened view.
			Registry registry = Registry.getRegistry("com.teamcenter.rac.commands.open.open");
			OpenCommand openCommand = (OpenCommand) registry.newInstanceForEx("openCommand",
					new Object[] { AIFUtility.getActiveDesktop(), comp });
			openCommand.executeModeless();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取按钮
	 * @param c	参考类 如 KUtil.class
	 * @param iconPath	图标路径
	 * @return
	 */
	public static JButton getImageBtn(Class<?> c,String iconPath) {
		// The icon path is resolved relative to class c. The button is fixed at 26x26 pixels.
		ImageIcon icon = new ImageIcon(c.getResource(iconPath));
		JButton btn = new JButton(icon);
		btn.setPreferredSize(new Dimension(26,26));
		btn.setContentAreaFilled(true);
		btn.setFocusPainted(false);
		btn.setBorderPainted(true);
		return btn;
	}

	/**
	 * 多行文本框
	 * @param dialog
	 * @param text
	 * @param title
	 */
	public static void showScrollDialog(Window dialog,String text,String title) {
        if(dialog == null) {
        	// With no parent given, the current modal dialog is used, so the message appears above
        	// it.
        	dialog = UIUtilities.getCurrentModalDialog();
        }
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        
        // Wrapping at word boundaries inside a 500x300 scroll pane keeps long text readable
        // without widening the dialog.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        
        scrollPane.setPreferredSize(new Dimension(500, 300));

        JOptionPane.showMessageDialog(dialog, scrollPane, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * 多行文本框 可导出
	 * @param dialog
	 * @param text
	 * @param title
	 * @param exportFileName
	 */
	public static void showScrollDialogWithExport(Window dialog,String text,String title,String exportFileName) {
        if(dialog == null) {
        	dialog = UIUtilities.getCurrentModalDialog();
        }
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        
        scrollPane.setPreferredSize(new Dimension(500, 300));

        // The option labels come from REG. Index 0 is OK and index 1 is Export, so closing the
        // dialog (-1) exports nothing.
        String yesOption = REG.getString("ok");
        String exportOption = REG.getString("export");
        int op = JOptionPane.showOptionDialog(dialog, scrollPane, title, JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE, null, new String[] {yesOption,exportOption}, yesOption);
        if(op == 1) {
        	System.out.println("Export");
        	File saveFile = chooseSaveFile(dialog,exportFileName,"txt");
        	if(saveFile != null) {
        		try {
		    	    // The file is overwritten through FileWriter, which uses the platform default
		    	    // charset. Any failure is shown in a message box.
		    	    try (BufferedWriter writer = new BufferedWriter(new FileWriter(saveFile, false))) {
		    	    	writer.write(text);
		    	    	writer.flush();
		    	    }
        		}catch (Exception e) {
        			e.printStackTrace();
        			MessageBox.post(dialog, e);
        		}
        	}
        }
	}

	/**
	 * 显示swt对话框
	 * @param shell
	 * @param message
	 * @param title
	 * @param type	如 SWT.ICON_WARNING/SWT.ICON_INFORMATION/SWT.ICON_ERROR
	 */
	public static void showDialog(Shell shell,String message,String title,int type) {
    	// SWT.OK is always combined with the given icon style. open() blocks until the box is
    	// closed.
    	org.eclipse.swt.widgets.MessageBox dialog = new org.eclipse.swt.widgets.MessageBox(shell,SWT.OK | type);
    	dialog.setText(title);
    	dialog.setMessage(message);
    	dialog.open();
	}
	/**
	 * 显示swt错误提示
	 * @param shell
	 * @param message
	 * @param title
	 */
	public static void errorSWT(Shell shell,String message,String title) {
    	showDialog(shell, message, title, SWT.ICON_ERROR);
	}
	/**
	 * 获取参数
	 * @param session
	 * @param prefName
	 * @return
	 * @throws Exception
	 */
	public static String[] getPrefVals(TCSession session,String prefName) throws Exception {
		// A blank preference name gives null without asking the preference service.
		if(isEmpty(prefName)) return null;
		TCPreferenceService prefService = session.getPreferenceService();
		return prefService.getStringValues(prefName);
	}
	/**
	 * 获取参数
	 * @param session
	 * @param prefName
	 * @return
	 * @throws Exception
	 */
	public static String getPrefVal(TCSession session,String prefName) throws Exception {
		// Single-value form of getPrefVals, with the same blank-name rule.
		if(isEmpty(prefName)) return null;
		TCPreferenceService prefService = session.getPreferenceService();
		return prefService.getStringValue(prefName);
	}
	/**
	 * GridBagLayout新增一行
	 * @param panel	父容器
	 * @param comp	组件
	 * @param s		GridBagConstraints
	 * @param width	跨列数
	 */
	public static void newRow(JPanel panel,Component comp,GridBagConstraints s,int width) {
		// Shorthand for a new row with weightx 0.
		newRow(panel, comp, s, width, 0);
	}
	/**
	 * GridBagLayout新增一行
	 * @param panel	父容器
	 * @param comp	组件
	 * @param s		GridBagConstraints
	 * @param width	跨列数
	 * @param weightx	水平填充
	 */
	public static void newRow(JPanel panel,Component comp,GridBagConstraints s,int width,double weightx) {
		// The caller's constraints object is changed in place and shared across calls, so
		// components must be added in layout order. For example, gridy 3 becomes 4 and gridx
		// resets to 0.
		s.weightx = weightx;
		s.gridwidth = width;
		s.gridx = 0;
		s.gridy++;
		panel.add(comp,s);
	}
	/**
	 * GridBagLayout新增一行
	 * @param panel	父容器
	 * @param comp	组件
	 * @param s		GridBagConstraints
	 * @param width	跨列数
	 */
	public static void newRow(JDialog panel,Component comp,GridBagConstraints s,int width) {
		// Dialog variant: weightx is always reset to 0.
		s.weightx = 0;
		s.gridwidth = width;
		s.gridx = 0;
		s.gridy++;
		panel.add(comp,s);
	}
	/**
	 * GridBagLayout新增一列
	 * @param panel	父容器
	 * @param comp	组件
	 * @param s		GridBagConstraints
	 * @param width	跨列数
	 * @param weightx	水平填充
	 */
	public static void addCol(JPanel panel, Component comp, GridBagConstraints s, int width,
			double weightx) {
		// Moves gridx forward by exactly one, whatever the gridwidth of the previous component.
		// After newRow leaves gridx at 0, the first addCol lands in column 1.
		s.gridx ++;
		s.gridwidth = width;
		s.weightx = weightx;
		panel.add(comp,s);
	}

	public static TCComponent getChildByTypeAndName(TCComponent parent,String cType,String cName,String relation) throws Exception {
		// Refreshes the parent first, so relations added since the last load are seen. The type
		// must match exactly, not as a subtype, and the first object whose name also matches is
		// returned.
		if(parent == null || isEmpty(cType) || isEmpty(cName)) return null;
		parent.refresh();
		TCComponent[] kids = parent.getRelatedComponents(relation);
		if(kids == null) return null;
		for (TCComponent c : kids) {
			if(c.getType().equals(cType)) {
				if(cName.equals(c.getStringProperty("object_name"))) {
					return c;
				}
			}
		}
		return null;
	}
	/**
	 * 根据父项、项目类型获取子对象
	 * @param parent	父项
	 * @param cType		查询的子对象类型
	 * @return	null	没有获取到
	 * @throws Exception
	 */
	public static List<TCComponent> getChildrenByType(TCComponent parent,String cType,String relation) throws Exception {
		// Null comes back both for bad arguments and when the relation returns null. An empty list
		// means the relation has objects, but none of that exact type.
		if(parent == null || isEmpty(cType)) return null;
		parent.refresh();
		List<TCComponent> res = new ArrayList<>();
		TCComponent[] kids = parent.getRelatedComponents(relation);
		if(kids == null) return null;
		for (TCComponent c : kids) {
			if(c.getType().equals(cType)) {
				res.add(c);
			}
		}
		return res;
	}


	/**
	 * 根据名称获取文件夹内的子文件夹
	 * @param folder	根文件夹
	 * @param cFolderName	名称
	 * @return
	 * @throws Exception
	 */
	public static TCComponentFolder getChildFolder(TCComponentFolder folder, String cFolderName) throws Exception {
		// Only direct children are searched. The first folder whose object_name equals the name
		// exactly is returned.
		if(folder == null || cFolderName == null) return null;
		AIFComponentContext[] cc = folder.getChildren();
		int len = getLen(cc);
		for(int i=0;i<len;i++) {
			InterfaceAIFComponent c = cc[i].getComponent();
			if(c instanceof TCComponentFolder && cFolderName.equals(c.getProperty("object_name"))) {
				return (TCComponentFolder)c;
			}
		}
		return null;
	}
	/**
	 * 上传文件到Dataset
	 * @param session
	 * @param rev	要作为数据集父目标
	 * @param newFile	上传的文件
	 * @param dsName	数据集名称
	 * @param dsTypeName	数据集类型
	 * @param refName	数据集文件引用
	 * @param rel	目标与数据集关系类型
	 * @throws Exception
	 */
	public static TCComponentDataset uploadFile(TCSession session,TCComponent rev,File newFile,String dsName,String dsTypeName,String refName,String rel) throws Exception {
		// An existing dataset of the same type and name under the relation is reused, and its file
		// is replaced. Otherwise a new one is created and attached. With rev null the dataset is
		// created but attached to nothing.
		TCComponentDataset ds = (TCComponentDataset) getChildByTypeAndName(rev, dsTypeName, dsName, rel);
		if(ds == null) {
			TCComponentDatasetType dsType = (TCComponentDatasetType) session.getTypeComponent(dsTypeName);
			ds = dsType.create(dsName, "", dsTypeName);
			if(rev != null) {
				rev.add(rel, ds);
				rev.refresh();
			}
		}
		setDsFile(ds, refName, newFile);
		return ds;
	}
	
	/**
	 * 设置数据集文件
	 * @param ds		要上传的数据集
	 * @param refName	数据集文件引用类型 如 ZIP
	 * @param newFile	文件
	 * @throws Exception
	 */
	public static void setDsFile(TCComponentDataset ds,String refName,File newFile) throws Exception {
		// Sets one file under one named reference, then refreshes so later reads see the new file.
		String[] refs = new String[] {refName};
	    String[] files = new String[] {newFile.getAbsolutePath()};
	    ds.setFiles(files, refs);
	    ds.refresh();
	}
	/**
	 * 判断空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so "  " behaves like null throughout this class.
		if(str == null || "".equals(str.trim())) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * 数组包含的位置
	 * @param target	目标对象
	 * @param arr	数组
	 * @return	-1 不包含
	 */
	public static int inArray(int target,int[] arr) {
		// Returns the first matching index. A null array behaves like an empty one.
		int len = (arr == null) ? 0 : arr.length;
		for (int i=0;i<len;i++) {
			if(target == arr[i]) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 数组包含的位置
	 * @param target	目标对象
	 * @param arr	数组
	 * @return	-1 不包含
	 */
	public static int inArray(String target,String[] arr) {
		// A null target returns -1 even if the array holds a null entry.
		if(target == null) return -1;
		int len = arr == null ? 0 : arr.length;
		for (int i=0;i<len;i++) {
			if(target.equals(arr[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * dataset引用文件,只返回第一个
	 * @param session
	 * @param dsType	数据集类型 如 MSExcel
	 * @param uid	数据集uid
	 * @param prefName 参数名 如果dataset类型不正确，则抛出错误
	 * @return
	 * @throws Exception
	 */
	public static File getFileFromDataset(TCSession session,String dsType,String uid,String prefName) throws Exception {
		TCComponent comp = null;
		// A lookup failure is printed and treated like a missing object. Both that case and a type
		// mismatch throw the same message, naming prefName so the user knows which setting holds
		// the uid.
		try {
			comp = session.stringToComponent(uid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(comp == null) {
			throw new TCException(String.format(REG.getString("dsuidinpref.ERROR1"),prefName));			
		}
		String type = comp.getType();
		System.out.println("Dataset: "+comp+"|Type: "+type);
		if(!dsType.equals(type)) {
			throw new TCException(String.format(REG.getString("dsuidinpref.ERROR1"),prefName));			
		}
		return getDatasetFile((TCComponentDataset) comp);
	}
	/**
	 * 获取dataset的引用文件,只返回第一个
	 * @param dataset
	 * @return
	 * @throws Exception
	 */
	public static File getDatasetFile(TCComponentDataset dataset) throws Exception {
		// Files are downloaded into the TEMP directory, with an empty reference name passed to
		// getFiles. Only the first downloaded file is returned, and having none throws.
		File[] files = dataset.getFiles("", System.getenv("TEMP"));
		if(files == null || files.length == 0) {
			throw new TCException(String.format(REG.getString("norefindataset.ERROR1"),dataset.toString()));	
		}
		System.out.println(">> Download file ("+files.length+"): "+files[0].getAbsolutePath());
		return files[0];
	}
	/**
	 * 下载数据集的引用文件到指定目录,只返回第一个
	 * @param dir	下载目录
	 * @param ds	要下载的数据集
	 * @return
	 * @throws Exception
	 */
	public static File getDatasetFile(File dir, TCComponentDataset ds) throws Exception {
		// Same as the TEMP version, but downloads into dir, which must already exist as a
		// directory.
		if(dir == null || !dir.isDirectory()) {
			throw new TCException("Directory not found.");
		}
		File[]  files= ds.getFiles("", dir.getAbsolutePath());
		if(files == null || files.length == 0) {
			throw new TCException(String.format(REG.getString("norefindataset.ERROR1"),ds.toString()));	
		}
		System.out.println(">> Download file ("+files.length+"): "+files[0].getAbsolutePath());
		return files[0];
	}
	
	public static File getDatasetFile(File dir, TCComponentDataset ds, String refName) throws Exception {
		if(dir == null || !dir.isDirectory()) {
			throw new TCException("Directory not found.");
		}
		// Fetches only files of the named reference, and returns null instead of throwing when
		// that reference holds none.
		String[] fileNames = ds.getFileNames(refName);
		if(fileNames.length == 0) {
			return null;
		}
		return ds.getFile(refName, fileNames[0], dir.getAbsolutePath());
	}
	

	/**
	 * 获取表单属性
	 * @param form
	 * @param propName
	 * @return
	 * @throws Exception
	 */
	public static String[] getStringArrayProp(TCComponentForm form,String propName) throws Exception {
		// A null form gives null, but an unknown property name throws a message naming the form's
		// display type and the property.
		if(form == null) return null;
		TCProperty prop = form.getFormTCProperty(propName);
		if(prop == null) {
			throw new Exception(String.format(REG.getString("nopropintype.ERROR2"),form.getDisplayType(),propName));
		}
		return prop.getStringArrayValue();
	}
	
	public static File chooseDirectory(Component parent) {
		// Opens at the user's home directory. Only Cancel returns null; any other result returns
		// the selection.
		FileSystemView fsv = FileSystemView.getFileSystemView();
		String deskPath = fsv.getHomeDirectory().getPath();
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File(deskPath));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int state = fileChooser.showOpenDialog(parent);
		if (state == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		return fileChooser.getSelectedFile();
	}


	/**
	 * 发布状态使用插值器修改
	 * @param session
	 * @param uid
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public static boolean addReleaseStatus(TCSession session,String uid, String status) throws Exception {
		// Passes the uid and the status name to a server-side user service. True only when its
		// reply reads "true" in any case; any other reply, or null, gives false.
		TCUserService userservice = session.getUserService();
		Object obj[] = new Object[2];
		obj[0] = uid;
		obj[1] = status;
        Object res = userservice.call("K_add_release_status", obj);
        if (res != null && res.toString().equalsIgnoreCase("true")) {
            return true;
        }
        return false;
	}
	/**
	 * 发布状态使用插值器修改 标准版
	 * @param session
	 * @param uid
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public static boolean addReleaseStatusStd(TCSession session,String uid, String status) throws Exception
	{
		// Same contract as addReleaseStatus, but calls a different server-side user service.
		TCUserService userservice = session.getUserService();
		Object obj[] = new Object[2];
		obj[0] = uid;
		obj[1] = status;
        Object res = userservice.call("connor_std_addreleasestatus", obj);
        if (res != null && res.toString().equalsIgnoreCase("true")) {
            return true;
        }
        return false;
	}
	public static File chooseFile(Component parent) {
		FileSystemView fsv = FileSystemView.getFileSystemView();
		String deskPath = fsv.getHomeDirectory().getPath();
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File(deskPath));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		// Preselects an xlsx filter; the chooser opens at the home directory.
		FileNameExtensionFilter filter = new FileNameExtensionFilter("*.xlsx","xlsx");
		fileChooser.setFileFilter(filter);

		int state = fileChooser.showOpenDialog(parent);
		if (state == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		return fileChooser.getSelectedFile();
	}



	/**
	 * 
	 * @param parent
	 * @param defaultFile 默认文件名
	 * @param ext 文件后缀 如 xlsx
	 * @return
	 */
	public static File chooseSaveFile(Component parent,String defaultFile, String ext) {

		FileSystemView fsv = FileSystemView.getFileSystemView();
		String deskPath = fsv.getHomeDirectory().getPath();
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File(deskPath));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		// A blank ext means no filter. The filter does not append the extension, so the returned
		// file is exactly the name the user typed.
		if(!isEmpty(ext)) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter("*."+ext,ext);
			fileChooser.setFileFilter(filter);
		}
		
		// Preselects defaultFile as the suggested name.
		fileChooser.setSelectedFile(new File(defaultFile));
		
		int state = fileChooser.showSaveDialog(parent);
		if (state == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		
		return fileChooser.getSelectedFile();
	}

	/**
	 * 获取不出现重名的文件名
	 * @param folder	保存的根目录
	 * @param fileName	文件名
	 * @param ext	文件后缀名
	 * @return
	 */
	public static File getNewFile(File folder,String fileName,String ext) {
		// Appends (1), (2) and so on until the name is free. For example, with report.xlsx taken,
		// report(1).xlsx is returned. The file is only named, not created, and the path is joined
		// with a backslash.
		File file = new File(folder.getAbsolutePath()+"\\"+fileName+"."+ext);
		
		int index = 1;
		while(file.exists()) {
			file = new File(folder.getAbsolutePath()+"\\"+fileName+"("+(index ++)+")."+ext);
		}
		
		return file;
	}


	/**
	 * Date转字符串
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getDateStr(Date date, String format) {
		String res = "";
		// An invalid pattern or a null date prints the exception and returns "".
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			res = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 搜索
	 * @param session
	 * @param queryName
	 * @param keys
	 * @param vals
	 * @return
	 * @throws Exception
	 */
	public static TCComponent[] query(TCSession session,String queryName,String[] keys,String[] vals) throws Exception {
		// Looks up a saved query by name through the ImanQuery type component. A missing query
		// throws a message naming it.
		TCComponentQueryType queryType = (TCComponentQueryType) session.getTypeComponent("ImanQuery");
        TCComponentQuery query = (TCComponentQuery) queryType.find(queryName);
        if(query == null) {
        	throw new TCException(String.format(REG.getString("querynotexist.ERROR1"),queryName));
        }
        // Clears and refreshes the query before running it, so its current definition is used.
        query.clearCache();
        query.refresh();
		    return query.execute(keys,vals);
	}
	
	/**
	 * 合并多个结果集
	 * @param session
	 * @param query
	 * @param contexts
	 * @return
	 * @throws Exception
	 */
	public static TCComponentContextList combineContext(TCSession session,TCComponentQuery query,TCComponentContextList... contexts) throws Exception {
		// Reads the private m_compUids array of each list by reflection, then calls a private
		// constructor to build one list bound to the given query. UIDs are kept in argument order,
		// duplicates included.
		Class<TCComponentContextList> c = TCComponentContextList.class;
		Field uidsField = c.getDeclaredField("m_compUids");
		uidsField.setAccessible(true);
		List<String> compUids = new ArrayList<>();
		for (TCComponentContextList cc : contexts) {
			String[] uids = (String[]) uidsField.get(cc);
			System.out.println(Arrays.toString(uids));
			compUids.addAll(Arrays.asList(uids));
		}
		Constructor<?> constructor = c.getDeclaredConstructor(TCComponentManager.class,TCComponent.class,String[].class,
				String[].class,String.class);
		constructor.setAccessible(true);
		return (TCComponentContextList) constructor.newInstance(new TCComponentManager(session),query,compUids.toArray(new String[0]),null,"");
}
public static int getLen(Object[] arr) {
	// Null counts as length 0, which lets the loops in this class skip null arrays.
	return (arr == null) ? 0 : arr.length;
}
/**
 * 获取数组中的字符串值
 * @param arr 字符串数组
 * @param index 第index个值
 * @return 空串规则;如果索引超出长度，则获取一个空串
 */
public static String getValueInArray(String[] arr,int index) {
	int len = (arr == null) ? 0 : arr.length;
	// An index at or past the end, or a null array, gives "".
	if(index >= len) {
		return "";
	}
	return arr[index];
}


public static String getValueInArray(String arrStr,int index,String splitter) {
	if(isEmpty(arrStr)) return "";
	// The limit -1 keeps trailing empty fields, so "a;b;;" with ";" has index 3 equal to "". The
	// splitter is a regular expression, so characters such as | or . must be escaped.
	String[] split = arrStr.split(splitter,-1);
	int len = getLen(split);
	if(len>index && index>=0) {
		return split[index];
	}
	return "";
}

/**
 * 获取Object数组的TypeName
 * @param session
 * @param types
 * @return
 */
public static String getTypeNames(TCSession session,Object[] types) {
	int len = (types == null) ? 0 : types.length;
	if(len == 0) return "";
	String[] names = new String[len];
	for (int i=0;i<len;i++) {
		try {
			// TC_Project gets its label from REG. Any other type uses its display name, falling
			// back to the raw type text when the lookup fails. The result reads like "[Name1,
			// Name2]".
			if("TC_Project".equals(types[i].toString())) {
				names[i] = REG.getString("project");
			}else {
				names[i] = session.getTypeComponent(types[i].toString()).getDisplayTypeName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(names[i] == null) {
			names[i] = types[i].toString();
		}
	}
	return Arrays.toString(names);
}
/**
 * 返回类型名/TypeName
 * @param session
 * @param type
 * @return
 */
public static String getTypeName(TCSession session,String type) {
	if(isEmpty(type)) return "";
	try {
		// Same rules as getTypeNames, for a single type name.
		if("TC_Project".equals(type)) {
			return REG.getString("project");
		}
		return session.getTypeComponent(type).getDisplayTypeName();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return type;
}
/**
 * 准确判断版本是否已发布
 * @param comp
 * @return 是否已发布
 * @throws Exception
 */
public static boolean isReleased(TCComponent comp) throws Exception {
	// Any entry in release_status_list counts as released, whatever the status is called.
	TCComponent[] status = comp.getReferenceListProperty("release_status_list");
	if(status == null || status.length == 0) {
		return false;
	}
	return true;
}

/**
 * 根据名称获取组
 * @param session
 * @param str 组名称
 * @return
 * @throws Exception
 */
public static TCComponentGroup getGroupByName(TCSession session,String str) throws Exception {
	System.out.println("Search Group: "+str);
	if(isEmpty(str)) return null;
	// Uses the "GroupByName" saved query. More than one match throws, so an ambiguous name is
	// never resolved silently.
	String queryName = "GroupByName";
	String[] keys = new String[] { getText(session,"name") };
    String[] vals = new String[] { str };
    TCComponent[] res = query(session, queryName, keys, vals);
    int len = getLen(res);
    if(len == 0) return null;
    if(len>1) {
    	throw new TCException(String.format("Find Multipy Group By Name [%s]", str));
    }else {
    	return (TCComponentGroup) res[0];
    }
}
	/**
	 * 根据名称或用户Id查询用户
	 * @param session
	 * @param str (张三(zhangsan)/zhangsan/张三)
	 * @return
	 * @throws Exception
	 */
public static TCComponentUser getUserFromStr(TCSession session,String str) throws Exception {
	System.out.println("Search User: "+str);
	if(isEmpty(str)) return null;
		// Text in the form "Display Name (u01)" uses what lies inside the last parentheses as the
		// user id. Since ind1 must be above 0, a string starting with '(' is searched as a whole.
		int ind1 = str.lastIndexOf('(');
		int ind2 = str.lastIndexOf(')');
		TCComponentUser user = null;
		if(ind1 > 0 && ind2 > ind1) {
		    String userId = str.substring(ind1 + 1, ind2);
		    if(isEmpty(userId)) {
		    	System.out.println("No Id between '(' and ')'");
		    	user = null;
		    }else {
		    	user = queryUserById(session,userId);
		    }
		}else {
			// Without parentheses the text is tried first as a user id and then as a person name.
			user = queryUserById(session,str);
			if(user == null) {
				user = queryUserByName(session,str);
			}
		}
		return user;
	}

	/**
	 * 根据Id查询用户
	 * @param session
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public static TCComponentUser queryUserById(TCSession session,String userId) throws Exception {
		System.out.println("Search User By Id: "+userId);
		if(isEmpty(userId)) return null;
		
		// Uses the "Admin - Employee Information" saved query with the localized UserId entry.
		// More than one match throws.
		String queryName = "Admin - Employee Information";
		String[] keys = new String[] { getText(session,"UserId") };
	    String[] vals = new String[] { userId };
	    TCComponent[] res = query(session, queryName, keys, vals);
	    int len = getLen(res);
	    if(len == 0) return null;
	    if(len>1) {
	    	throw new TCException(String.format(REG.getString("multiuserbyid.ERROR1"),userId));
	    }else {
	    	return (TCComponentUser) res[0];
	    }
	}

	/**
	 * 根据名字查询用户
	 * @param session
	 * @param userName
	 * @return
	 * @throws Exception
	 */
	public static TCComponentUser queryUserByName(TCSession session,String userName) throws Exception {
		System.out.println("Search User By Name: "+userName);
		if(isEmpty(userName)) return null;
		
		// Same saved query, searched by the PersonName entry instead.
		String queryName = "Admin - Employee Information";
		String[] keys = new String[] { getText(session,"PersonName") };
	    String[] vals = new String[] { userName };
	    TCComponent[] res = query(session, queryName, keys, vals);
	    int len = getLen(res);
	    if(len == 0) return null;
	    if(len>1) {
	    	throw new TCException(String.format(REG.getString("multiuserbyname.ERROR1"),userName));
	    }else {
	    	return (TCComponentUser) res[0];
	    }
	}
	/**
	 * 获取用户的组成员列表
	 * @param privMembers
	 * @return
	 * @throws Exception 
	 */
public static TCComponent[] getGroupMember(List<TCComponentUser> privMembers) throws Exception {
	// Gathers the group members of every user, in user order. Entries with blank text are skipped,
	// and duplicates are dropped by List.contains.
	if(privMembers == null) return null;
	List<TCComponent> res = new ArrayList<>();
	for (TCComponentUser user : privMembers) {
		TCComponentGroupMember[] gms = user.getGroupMembers();
		int len = getLen(gms);
		for (int i=0;i<len;i++) {
			TCComponentGroupMember gm = gms[i];
			if(!isEmpty(gm.toString())) {				
				if(!res.contains(gm)) {					
					System.out.println("Add Group Member: "+gm);
					res.add(gm);
				}else {
					System.out.println("Added: "+gm);
				}
			}
		}
	}
	return res.toArray(new TCComponent[0]);
}
	/**
	 * 对两个自定义编号进行排序
	 * @param wbsCode
	 * @param wbsCode2
	 * @return
	 */
	public static int compareWBS(String wbsCode, String wbsCode2) {
		// Blank codes sort first. The rest compare segment by segment as integers, so "1.10"
		// follows "1.9" (10-9 > 0), and when one code is a prefix of the other the shorter sorts
		// first ("1.2" before "1.2.1").
		if(isEmpty(wbsCode) && isEmpty(wbsCode2)) return 0;
		if(isEmpty(wbsCode)) return -1;
		if(isEmpty(wbsCode2)) return 1;
		String[] a = wbsCode.split("\\.");
		String[] b = wbsCode2.split("\\.");
		int lenA = a.length;
		int lenB = b.length;
		for (int i=0;i<lenA && i<lenB;i++) {
			String aa = a[i];
			String bb = b[i];
			int ai = 0;
			int bi = 0;
			try {
				ai = Integer.parseInt(aa);
				bi = Integer.parseInt(bb);
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(ai != bi) {
				return ai - bi;
			}
		}
		return lenA - lenB;
	}

	/**
	 * 获取列表值
	 * @param session
	 * @param lovName
	 * @return
	 */
	public static TCComponentListOfValues getLov(TCSession session,String lovName) {
        try {
			// Returns the first list found under that name, or null when none exists or the lookup
			// throws.
			TCComponentListOfValuesType lovType = (TCComponentListOfValuesType) session.getTypeComponent("ListOfValues");
			TCComponentListOfValues[] lov = lovType.find(lovName);
			if(lov.length <= 0) {
				return null;
			}
			return lov[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	/**
	 * 以实际值验证列表值
	 * @param session	session
	 * @param lov	列表值对象
	 * @param str	列表值
	 * @return 正确的实际值
	 * @throws Exception
	 */
	public static String getLovValue(TCSession session,TCComponentListOfValues lov,String str) throws Exception {
		// Runs with translation on, so the LOV_TRANS_ preference is checked first.
		return getLovValue(session, lov, str, true);
	}
	/**
	 * 以实际值验证列表值
	 * @param session	session
	 * @param lov	列表值对象
	 * @param str	列表值
	 * @param translate 是否先进行翻译，使用参数LOV_TRANS_列表名，值格式为 实际值=显示值
	 * @return 正确的实际值
	 * @throws Exception
	 */
    public static String getLovValue(TCSession session,TCComponentListOfValues lov,String str,boolean translate) throws Exception {
    	// A null list or a blank value returns the input unchanged, without validating it.
    	if(lov == null || isEmpty(str)) return str;
    	if(translate) {    		
    		// Reads the preference LOV_TRANS_<lov_name>, whose entries have the form real=display.
    		// A match on either side returns the real value, so with an entry "A=Alpha" both "A"
    		// and "Alpha" give "A".
    		String prefName = "LOV_TRANS_"+lov.getStringProperty("lov_name");
    		String[] prefVals = getPrefVals(session, prefName);
    		int len = getLen(prefVals);
    		for (int i=0;i<len;i++) {
				String pref = prefVals[i];
				int ind = pref.indexOf('=');
				if(ind>0) {
					String realVal = pref.substring(0,ind);
					String disVal = pref.substring(ind+1);
					if(str.equals(realVal) || str.equals(disVal)) {
						return realVal;
					}
				}
			}
    	}
    	ListOfValuesInfo info = lov.getListOfValues();
    	if(info == null) return str;
        List<LovValue> v = info.getValues();
        // Checks the list itself: a real value is returned as is, and a display value is turned
        // into its real value. Anything else throws, naming the list and the value.
        for(int i=0,size=(v==null)?0:v.size();i<size;i++) {
        	LovValue vv = v.get(i);
        	String realValue = vv.getValue()==null?"":vv.getValue().toString();
        	if(str.equals(realValue)) {
        		return str;
        	}
        	String disValue = vv.getDisplayValue();
        	if(str.equals(disValue)) {
        		return realValue;
        	}
        }
        throw new TCException(String.format(REG.getString("valuenotinlov.ERROR2"),lov.toString(),str));
    }
    /**
     * 以实际值验证列表值
     * @param lov	列表值对象
     * @param str	列表值
     * @return 正确的显示名
     * @throws Exception
     */
    public static String getLovDisplayableValue(TCComponentListOfValues lov,String str) throws Exception {
    	// Reverse of getLovValue: a real value turns into its display text, and a display value is
    	// returned as is. Any other value throws.
    	if(lov == null || isEmpty(str)) return str;
    	ListOfValuesInfo info = lov.getListOfValues();
    	if(info == null) return str;
        List<LovValue> v = info.getValues();
        for(int i=0,size=(v==null)?0:v.size();i<size;i++) {
        	LovValue vv = v.get(i);
        	String realValue = vv.getValue()==null?"":vv.getValue().toString();
        	if(str.equals(realValue)) {
        		return vv.getDisplayValue();
        	}
        	String disValue = vv.getDisplayValue();
        	if(str.equals(disValue)) {
        		return str;
        	}
        }
        throw new TCException(String.format(REG.getString("valuenotinlov.ERROR2"),lov.toString(),str));
    }

    /**
     * 使用默认程序打开文件
     * @param file
     */
	public static void openFile(File file) {
		try {
			if(file != null && file.exists()) {
				// Hands the path to the Windows command interpreter's start, so the file opens in
				// its associated program. Errors are shown in a message box.
				Runtime.getRuntime().exec("cmd /c start /b call \""+file.getAbsolutePath()+"\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		}
	}

	/**
	 * 运行命令
	 * @param command
	 * @return
	 * @throws Exception
	 */
	public static int runCommand(String command) throws Exception {
		// A blank command returns -1 without starting anything.
		if(isEmpty(command)) return -1;
		
		// Arguments are split on whitespace, so a quoted path containing spaces becomes several
		// arguments.
		Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Output is read as GBK until the stream ends, then the exit code is returned. Error
        // output goes straight to this program's error output, so it cannot fill up and block.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(),Charset.forName("GBK")))) {
            String line;
            while ((line = in.readLine()) != null) {
            	System.out.println(line);
            }
        }
		return p.waitFor();
	}

	/**
	 * 按制定字符集写出文件
	 * @param file
	 * @param encoding
	 * @param txt
	 * @throws Exception
	 */
	public static void writeToFile(File file, String encoding, String txt) throws Exception {
		if(file == null || isEmpty(encoding)) return;
		// Overwrites the file in the given encoding. The writer is closed in finally even when the
		// write fails. A null file or blank encoding writes nothing.
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
        try {
            out.write(txt);
            out.flush();
        } finally {
            out.close();
        }
	}

	/**
	 * 导入dataset
	 * @param session session
	 * @param parent 父项
	 * @param rel 关系类型
	 * @param f 文件
	 * @param dsType 数据集类型 如 MSExcel
	 * @param refName 引用 如 excel
	 * @throws Exception
	 */
	public static void importDataset(TCSession session, TCComponent parent, String rel, File f, String dsType,String refName)
			throws Exception {
		// Does nothing when the file is missing or the type or reference name is blank.
		if(f==null || !f.exists() || isEmpty(dsType)||isEmpty(refName)) return;
		TCComponentDatasetType datasetType = (TCComponentDatasetType) session.getTypeComponent(dsType);
		// The dataset takes the file's name. It is attached only when both a parent and a relation
		// are given; otherwise it stays unattached.
		TCComponentDataset dataset = datasetType.create(f.getName(), "", dsType);
		String[] paths = new String[] {f.getAbsolutePath()};
		String[] refs = new String[] {refName};
		dataset.setFiles(paths, refs);
		if(parent !=null && !isEmpty(rel)) {
			parent.add(rel, dataset);
		}
	}

	/**
	 * 创建自定义版本对象
	 * @param session	session
	 * @param itemType	版本对象类型
	 * @param itemPropMap	对象属性<属性名,属性值>
	 * @param itemMasterPropMap	对象表单属性<属性名,属性值>
	 * @param revPropMap 版本属性<属性名,属性值>
	 * @param revMasterPropMap 版本表单属性<属性名,属性值>
	 * @return
	 * @throws Exception
	 */
	public static TCComponentItem createItemBySOA(TCSession session, TCComponentItemType itemType,Map<String,String> itemPropMap,Map<String,String> itemMasterPropMap,Map<String,String> revPropMap,Map<String,String> revMasterPropMap) throws Exception {
		// Derives the master form type names as "<type> Master", switching to "<type>Master" when
		// the spaced name resolves to null.
		String type = itemType.getName();
		TCComponentItemRevisionType revType = (TCComponentItemRevisionType) itemType.getItemRevisionType();
		String revTypeName = revType.getName();
		String itemMasterTypeName = type+" Master";
		String revMasterTypeName = revTypeName+" Master";
		if(session.getTypeComponent(itemMasterTypeName) == null) {
			itemMasterTypeName = type+"Master";
		}
		if(session.getTypeComponent(revMasterTypeName) == null) {
			revMasterTypeName = revTypeName+"Master";
		}
		DataManagement.CreateInput revMasterInput = new DataManagement.CreateInput();
		revMasterInput.boName = revMasterTypeName;
		revMasterInput.stringProps = revMasterPropMap;

		DataManagement.CreateInput itemMasterInput = new DataManagement.CreateInput();
		itemMasterInput.boName = itemMasterTypeName;
		itemMasterInput.stringProps = itemMasterPropMap;
		
		DataManagement.CreateInput revInput = new DataManagement.CreateInput();
		revInput.boName = revTypeName;
		revInput.stringProps = revPropMap;
		Map<String, DataManagement.CreateInput[]> revMasterInfoMap = new HashMap<String, DataManagement.CreateInput[]>();
		revMasterInfoMap.put("IMAN_master_form_rev", new DataManagement.CreateInput[] {revMasterInput});
		revInput.compoundCreateInput = revMasterInfoMap;

		// Unlike the other createItemBySOA overloads, this input also carries an item master form
		// under "IMAN_master_form" next to the revision. Each map is passed exactly as given.
		DataManagement.CreateInput itemInput = new DataManagement.CreateInput();
		itemInput.boName = type;
		itemInput.stringProps = itemPropMap;
		Map<String, DataManagement.CreateInput[]> revInfoMap = new HashMap<String, DataManagement.CreateInput[]>();
		revInfoMap.put("revision", new DataManagement.CreateInput[] {revInput});
		revInfoMap.put("IMAN_master_form", new DataManagement.CreateInput[] {itemMasterInput});
		itemInput.compoundCreateInput = revInfoMap;
		
		DataManagement.CreateIn cI = new DataManagement.CreateIn();
		cI.clientId = "CreateItem";
		cI.data = itemInput;
		DataManagementService dmService = DataManagementService.getService(session);
		DataManagement.CreateResponse resp = dmService.createObjects(new DataManagement.CreateIn[] {cI});
		SoaUtil.checkPartialErrors(resp.serviceData);
		DataManagement.CreateOut[] cOs = resp.output;
		TCComponentItem newItem = null;
		if (cOs.length > 0) {
			// The loop does not stop at the first match, so the last Item among the created
			// objects is returned.
			for (TCComponent s : cOs[0].objects) {
				if (s instanceof TCComponentItem) {
					newItem = (TCComponentItem) s;
				}
			}
		}
		return newItem;
	}

	/**
	 * 默认不管有勾选框的属性
	 * @param propConfig
	 * @param value
	 * @param itemPropMap	对象属性
	 * @param itemMasterPropMap	对象主表单
	 * @param revPropMap 版本属性
	 * @param revMasterPropMap 版本主表单
	 * @throws Exception
	 */
	public static void initPropMap(String propConfig,String value, Map<String, String> itemPropMap,Map<String, String> itemMasterPropMap, 
		Map<String, String> revPropMap, Map<String, String> revMasterPropMap) throws Exception {
		// Same as the seven-argument form without a BOM-line map, so a "BOMLINE." configuration is
		// ignored.
		initPropMap(propConfig, value, itemPropMap, itemMasterPropMap, revPropMap, revMasterPropMap, null);
	}
	/**
	 * 默认不管有勾选框的属性
	 * @param propConfig
	 * @param value
	 * @param itemPropMap	对象属性
	 * @param itemMasterPropMap	对象主表单
	 * @param revPropMap 版本属性
	 * @param revMasterPropMap 版本主表单
	 * @param bomlinePropMap BOM行属性
	 * @throws Exception
	 */
	public static void initPropMap(String propConfig,String value,
			Map<String,String> itemPropMap,
			Map<String,String> itemMasterPropMap,
			Map<String,String> revPropMap,
			Map<String,String> revMasterPropMap,
			Map<String,String> bomlinePropMap) throws Exception {
		if(isEmpty(propConfig)) return;

		String propFrom = null;
		String propName = null;
		// The configuration must have exactly two dot parts, "SOURCE.property"; anything else is
		// ignored. SOURCE is upper-cased, so "revmaster.object_desc" puts the value into
		// revPropMap's sibling for the revision master form.
		String[] split = propConfig.split("\\.");
		if(getLen(split) == 2) {
			propFrom = split[0].trim().toUpperCase();
			propName = split[1].trim();
		}
		if(isEmpty(propFrom) || isEmpty(propName)) return;
		
		Map<String,String> target;
		if("ITEM".equals(propFrom)) {
			target = itemPropMap;
		}else if("REV".equals(propFrom)) {
			target = revPropMap;
		}else if("ITEMMASTER".equals(propFrom)) {
			target = itemMasterPropMap;
		}else if("REVMASTER".equals(propFrom)) {
			target = revMasterPropMap;
		}else if("BOMLINE".equals(propFrom)) {
			target = bomlinePropMap;
		}else {
			// An unknown SOURCE throws, while a known SOURCE whose map is null is skipped quietly.
			throw new TCException(String.format(REG.getString("proplocationnotdefined.ERROR1"), propFrom));
		}
		if(target == null) return;
		target.put(propName, value);
	}
   /**
     * (proFrom.propName+proFrom.propName)(:replace)
     * @param config
     * @param markedComponents
     * @return
     * @throws Exception
     */
	public static String getMarkedPropValue(String config, Map<String, TCComponent> markedComponents) throws Exception {
		// Each '+' segment has the form SOURCE.prop[.default[.childProp[-sep]]][:old=new;...].
		// SOURCE is looked up, upper-cased, among the marked components, and the segment results
		// are concatenated.
		if(markedComponents == null || isEmpty(config)) return "";
		StringBuilder res = new StringBuilder();
        String[] propConfigSplit = config.split("\\+");
        int len = getLen(propConfigSplit);
        for (int i=0;i<len;i++) {
        	String propConfig = propConfigSplit[i];
        	Map<String,String> replaceMap=null;
        	// The last ':' starts the replacement list, so "REV.object_name:A=Alpha" with a name
        	// of "A" appends "Alpha".
        	int ind = propConfig.lastIndexOf(':');
        	if(ind>0) {
        		replaceMap = new HashMap<>();
        		String replaceConfig = propConfig.substring(ind+1);
        		propConfig = propConfig.substring(0,ind);
        		for (String string : replaceConfig.split(";")) {
        			ind = string.indexOf('=');
        			if(ind>0) {
        				replaceMap.put(string.substring(0,ind), string.substring(ind+1));
        			}
        		}
        	}
        	String propFrom = null;
        	String propName = null;
        	String defaultValue = "";
        	String childTypes = "";
        	String childPropName = "";
        	String childPropSpliter = ";";
        	// The limit -1 keeps empty parts. The third part is both the default for an empty
        	// value and, for reference properties, a ';'-separated list of child types.
        	String[] split = propConfig.split("\\.",-1);
    		if(getLen(split) >= 2) {
    			propFrom = split[0].trim().toUpperCase();
    			propName = split[1].trim();
    		}
    		if(getLen(split)>=3) {
    			defaultValue = split[2].trim();
    			childTypes = defaultValue;
    		}
    		if(getLen(split)>=4) {
    			childPropName = split[3].trim();
    			int ind1 = childPropName.lastIndexOf('-');
    			if(ind1>0) {
        			childPropSpliter = childPropName.substring(ind1+1);
        			childPropName = childPropName.substring(0,ind1);
    			}
    		}
    		// A segment without SOURCE and property is literal text, and a written "\n"
    		// (backslash, n) becomes a real line break.
    		if(isEmpty(propFrom) || isEmpty(propName)) {
        		if(propConfig.contains("\\n")) {
        			propConfig = propConfig.replace("\\n", "\n");
        		}
    			res.append(propConfig);
    			continue;
    		}
    		// If the source is not marked, the segment is skipped, except that a source starting
    		// with "T" empties the whole result.
    		if(!markedComponents.containsKey(propFrom)) {
    			if(propFrom.startsWith("T")) {
    				return "";
    			}else {    				
    				continue;
    			}
    		}
    		TCComponent comp = markedComponents.get(propFrom);
    		
    		// "table-rowProp[-sep]" joins one displayable property of every table row, using
    		// "#ROW#" unless a separator follows the second '-'.
    		int ind1 = propName.indexOf('-');
    		if(ind1>0) {
    			String tableProp = propName.substring(0,ind1).trim();
    			String tableRowProp = propName.substring(ind1+1).trim();
    			if(isEmpty(tableProp) || isEmpty(tableRowProp)) {
    				continue;
    			}
    			TCProperty prop = comp.getTCProperty(tableProp.trim());
    			if(prop == null) {
    				throw new TCException(String.format(REG.getString("propnotdefinedintype.ERROR2"),comp.getType(),propName));
    			}
    			String rowSplitter = "#ROW#";
    			ind1 = tableRowProp.indexOf('-');
    			if(ind1>0) {
    				rowSplitter = tableRowProp.substring(ind1+1);
    				tableRowProp = tableRowProp.substring(0,ind1);
    			}
    			TCComponent[] tableRows = prop.getReferenceValueArray();
    			int rowCnt = getLen(tableRows);
    			String[] value = new String[rowCnt];
    			for (int j=0;j<rowCnt;j++) {
    				value[j] = tableRows[j].getPropertyDisplayableValue(tableRowProp);
    			}
    			res.append(String.join(rowSplitter, value));
    		}else {    			
    			TCProperty prop = comp.getTCProperty(propName.trim());
    			if(prop == null) {
    				throw new TCException(String.format(REG.getString("propnotdefinedintype.ERROR2"),comp.getType(),propName));
    			}
    			// A reference property with a child property lists that property from each
    			// referenced object, joined by the separator after the last '-' (";" by default).
    			// The child-type filter applies only when the list text has at least two
    			// characters.
    			if(prop.isReferenceType() && !isEmpty(childPropName)) {
    				TCComponent[] arr = prop.getReferenceValueArray();
    				int childCnt = getLen(arr);
    				boolean addSplitter = false;
    				for (int j=0;j<childCnt;j++) {
    					TCComponent child = arr[j];
    					
    					String[] childTypeArr = childTypes.split(";");
    					if(childTypes.length()>=2 && inArray(child.getType(), childTypeArr) < 0) {
       						continue;
       					}
    					if(addSplitter) {
    						res.append(childPropSpliter);
    					}
    					String propValue = child.getPropertyDisplayableValue(childPropName);
    					if(propValue != null && replaceMap != null && replaceMap.containsKey(propValue)) {
    						propValue = replaceMap.get(propValue);
    					}
    					res.append(propValue);
       				    addSplitter = true;
    				}
    			}else {    				
 					String value = prop.getDisplayableValue();
 					// A third part of "NAME" outputs the property's display name instead of its
 					// value. Otherwise an empty value takes the third part as its default.
 					if("NAME".equalsIgnoreCase(defaultValue)) {
 						value = prop.getPropertyDisplayName();
 					}else if(value == null || "".equals(value)) {
 						value = defaultValue;
 					}
 					if(value != null && replaceMap != null && replaceMap.containsKey(value)) {
 						value = replaceMap.get(value);
 					}
 					res.append(value);
    			}
    		}
		}
        return res.toString();
	}



	
   /**
    * 获取列表中最新的创建组件
    */
	public static TCComponent getLatestComponent(List<TCComponent> comps){
		// Returns the component with the latest creation_date. A tie keeps the earlier entry, and
		// an exception stops the scan and returns the best found so far.
		int size = (comps == null) ? 0 : comps.size();
		if(size == 0) return null;
		if(size == 1) return comps.get(0);
		TCComponent res = comps.get(0);
		try {
			Date maxDate = res.getDateProperty("creation_date");
			for (int i=1;i<size;i++) {
				TCComponent temp = comps.get(i);
				Date tempDate = temp.getDateProperty("creation_date");
				if(tempDate.after(maxDate)) {
					maxDate = tempDate;
					res = temp;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}


	/**
	 * 获取指定物料类型的自定义版本创建
	 * @param session
	 * @param itemTypeName	物料类型
	 * @return TCComponentType[] {itemType, revType, itemMasterType, revMasterType};
	 * @throws Exception
	 */
	public static TCComponentType[] getComponentTypes(TCSession session, String itemTypeName) throws Exception {
		// A failed lookup is printed and turned into a "type not found" exception.
		TCComponentItemType itemType=null;
		try {
			itemType = (TCComponentItemType) session.getTypeComponent(itemTypeName);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(itemType == null) {
			throw new TCException(String.format(REG.getString("typenotfound.ERROR1"),itemTypeName));
		}
		TCComponentItemRevisionType revType = (TCComponentItemRevisionType) itemType.getItemRevisionType();
		if(revType == null) {
			throw new TCException(String.format(REG.getString("typenotfound.ERROR1"),itemTypeName+"Revision"));
		}
		// Each master form type is looked up as "<name>Master" first and "<name> Master" second.
		// The result order is item, revision, item master, revision master.
		TCComponentType itemMasterType = null;
		try {			
			itemMasterType = session.getTypeComponent(itemTypeName+"Master");
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(itemMasterType == null) {
			try {			
				itemMasterType = session.getTypeComponent(itemTypeName+" Master");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(itemMasterType == null) {
			throw new TCException(String.format(REG.getString("typenotfound.ERROR1"),itemTypeName+"Master"));			
		}
		
		TCComponentType revMasterType = null;
		try {		
			revMasterType = session.getTypeComponent(revType.getTypeName()+"Master");
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(revMasterType == null) {
			try {		
				revMasterType = session.getTypeComponent(revType.getTypeName()+" Master");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(revMasterType == null) {
			throw new TCException(String.format(REG.getString("typenotfound.ERROR1"),revType.getTypeName()+"Master"));
		}
		return new TCComponentType[] {itemType, revType, itemMasterType, revMasterType};
	}


	/**
	 * 获取指定属性的显示名
	 * @param type 组件类型
	 * @param propName 属性名
	 * @return
	 * @throws Exception
	 */
	public static String getPropertyDisplayName(TCComponentType type, String propName) throws Exception {
		// A null type or blank name returns propName unchanged. An unknown property throws a
		// message naming the type's display name.
		if(type ==null || isEmpty(propName)) return propName;
		TCPropertyDescriptor desc = type.getPropDesc(propName);
		if(desc == null) {
			throw new TCException(String.format(REG.getString("propnotdefinedintype.ERROR2"),type.getDisplayTypeName(),propName));
		}
		return desc.getDisplayName();
	}


	/**
	 * 获取自定义版本的文字
	 * @param rev	版本
	 * @param propConfigStr ITEM.obejct_desc+REVMASTER.xxxx==
	 * @return
	 * @throws Exception
	 */
	public static String getConfigPropValue(TCComponentItemRevision rev, String propConfigStr) throws Exception {
		// Each '+' segment is SOURCE.prop, with SOURCE one of ITEM, REV, ITEMMASTER or REVMASTER,
		// and it appends the raw string value. A segment without exactly one dot is literal, so
		// "ITEM.item_id+-+REV.item_revision_id" gives "A001-B".
		if(rev == null || isEmpty(propConfigStr)) return "";
		StringBuilder res=new StringBuilder();
        String[] propConfigSplit = propConfigStr.split("\\+");
        int len = getLen(propConfigSplit);
        for (int i=0;i<len;i++) {
        	String propConfig = propConfigSplit[i];
        	String propFrom = null;
        	String propName = null;
        	String[] split = propConfig.split("\\.");
        	if(getLen(split) == 2) {
        		propFrom = split[0].trim().toUpperCase();
        		propName = split[1].trim();
        	}
        	if(isEmpty(propFrom) || isEmpty(propName)) {
        		res.append(propConfig);
        		continue;
        	}
        	TCComponent target;
        	if("ITEM".equals(propFrom)) {
        		target = rev.getItem();
        	}else if("REV".equals(propFrom)) {
        		target = rev;
        	}else if("ITEMMASTER".equals(propFrom)) {
        		target = (TCComponent) rev.getItem().getRelatedComponent("IMAN_master_form");
        	}else if("REVMASTER".equals(propFrom)) {
        		target = (TCComponent) rev.getRelatedComponent("IMAN_master_form_rev");
        	}else {
        		throw new TCException(String.format(REG.getString("proplocationnotdefined.ERROR1"),propFrom));			
        	}
    		TCProperty prop = target.getTCProperty(propName.trim());
    		if(prop == null) {
    			throw new TCException(String.format(REG.getString("propnotdefinedintype.ERROR2"),target.getType(),propName));			
    		}
    		res.append(prop.getStringValue());
		}
        return res.toString();
	}

	/**
	 * 获取自定义版本的文字
	 * @param rev	版本
	 * @param propConfigStr ITEM.obejct_desc+REVMASTER.xxxx==
	 * @return
	 * @throws Exception
	 */
	public static String getConfigPropDisplayableValue(TCComponentItemRevision rev, String propConfigStr) throws Exception {
		// Same syntax as getConfigPropValue, but appends displayable values, such as list display
		// text, instead of raw strings.
		if(rev == null || isEmpty(propConfigStr)) return "";
		StringBuilder res=new StringBuilder();
        String[] propConfigSplit = propConfigStr.split("\\+");
        int len = getLen(propConfigSplit);
        for (int i=0;i<len;i++) {
        	String propConfig = propConfigSplit[i];
        	String propFrom = null;
        	String propName = null;
        	String[] split = propConfig.split("\\.");
        	if(getLen(split) == 2) {
        		propFrom = split[0].trim().toUpperCase();
        		propName = split[1].trim();
        	}
        	if(isEmpty(propFrom) || isEmpty(propName)) {
        		res.append(propConfig);
        		continue;
        	}
        	TCComponent target;
        	if("ITEM".equals(propFrom)) {
        		target = rev.getItem();
        	}else if("REV".equals(propFrom)) {
        		target = rev;
        	}else if("ITEMMASTER".equals(propFrom)) {
        		target = (TCComponent) rev.getItem().getRelatedComponent("IMAN_master_form");
        	}else if("REVMASTER".equals(propFrom)) {
        		target = (TCComponent) rev.getRelatedComponent("IMAN_master_form_rev");
        	}else {
        		throw new TCException(String.format(REG.getString("proplocationnotdefined.ERROR1"),propFrom));			
        	}
    		TCProperty prop = target.getTCProperty(propName.trim());
    		if(prop == null) {
    			throw new TCException(String.format(REG.getString("propnotdefinedintype.ERROR2"),target.getType(),propName));			
    		}
    		res.append(prop.getDisplayableValue());
		}
        return res.toString();
	}



	/**
	 * 移除所有的父项
	 * @param dmService
	 * @param comp
	 * @throws Exception
	 */
	public static void removeAllParents(DataManagementService dmService, TCComponent comp) throws Exception {
		// Refreshes first, then asks whereReferenced for one level of referencers. Every
		// referencer and relation pair becomes a relation to delete, and all of them are removed
		// in a single call, with partial errors thrown afterwards.
		comp.refresh();
		System.out.println("Remove from parent: "+comp);
        WhereReferencedResponse refResp = dmService.whereReferenced(new TCComponent[] {comp}, 1);
        SoaUtil.checkPartialErrors(refResp.serviceData);
        int len = getLen(refResp.output);
        List<Relationship> datas = new ArrayList<>();
        for (int i=0;i<len;i++) {
        	WhereReferencedOutput ref = refResp.output[i];
        	int cnt = getLen(ref.info);
        	for (int j=0;j<cnt;j++) {
				WhereReferencedInfo info = ref.info[j];
				Relationship data = new Relationship();
				data.primaryObject = info.referencer;
				data.secondaryObject = comp;
				data.relationType = info.relation;
				System.out.println(">> "+info.relation + " | " + info.referencer);
				datas.add(data);
			}
        }
        ServiceData resp = dmService.deleteRelations(datas.toArray(new Relationship[0]));
        SoaUtil.checkPartialErrors(resp);
	}
	/**
	 * SOA创建表行
	 * @param dmService
	 * @param type	表行的类型
	 * @param rowStringProps {"属性"："值"}
	 * @param rowDateProps {"属性"：Calendar}
	 * @return
	 * @throws Exception
	 */
	public static TCComponent newTableRow(DataManagementService dmService,String type,Map<String,String> rowStringProps,Map<String,Calendar> rowDateProps) throws Exception {
        // Creates one object of the given type with optional string and date properties. It
        // returns the first created object, or null when the service creates none.
        DataManagement.CreateIn rowIn = new DataManagement.CreateIn();
        DataManagement.CreateInput rowInput = new DataManagement.CreateInput();
        rowInput.boName = type;
        if(rowStringProps != null) {
            rowInput.stringProps = rowStringProps;
        }
        if(rowDateProps != null) {
            rowInput.dateProps = rowDateProps;
        }
        rowIn.data = rowInput;
        DataManagement.CreateResponse res = dmService.createObjects(new DataManagement.CreateIn[] {rowIn});
        SoaUtil.checkPartialErrors(res.serviceData);
        if(res.serviceData.sizeOfCreatedObjects()>0) {
        	return res.serviceData.getCreatedObject(0);
        }
		return null;
	}


	/**
	 * 打开浏览器
	 * @param url 地址
	 * @throws Exception
	 */
	public static void openUrl(String url) throws Exception {
		System.out.println("Open Url: "+url);
		// A blank url does nothing. When browsing is not supported the call also does nothing
		// quietly, but a malformed address throws from the URI constructor.
		if(isEmpty(url)) return;
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
		}
	}
	/**
	 * 返回多少天以后的日期
	 * @param day
	 * @param cnt
	 * @return
	 */
	public static Date addDay(Date day, int cnt) {
		// Uses a default-zone Calendar, so the month and year roll over (adding 1 to the last day
		// of a month gives the first of the next), and a negative count goes back.
		if(day == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		c.add(Calendar.DAY_OF_MONTH, cnt);
		return c.getTime();
	}


	/**
	 * 根据组件类型和属性名获取列表值
	 * @param type 组件类型
	 * @param propName
	 * @return
	 * @throws Exception
	 */
    public static TCComponentListOfValues getLovFromProp(TCComponentType type, String propName) throws Exception {
        // A null type or blank name gives null. An unknown property throws, and otherwise the list
        // attached to the property descriptor is returned.
        if (type == null || isEmpty(propName)) {
            return null;
        }
        TCPropertyDescriptor propDesc = type.getPropDesc(propName);
        if(propDesc == null) {
		    throw new TCException(String.format(REG.getString("propnotdefinedintype.ERROR2"),type.getType(),propName));			
        }
        return propDesc.getLOV();
    }
}
