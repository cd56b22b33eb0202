/*
 * Turns one configuration string into a labelled input row, either a combo box when values are
 * listed or a text field otherwise, plus required, read-only and hidden flags. init must run
 * first: it strips the prefix markers, splits the rest on '=', builds the panel and then applies
 * the flags and a default read from the revision. Callers then read the entry back through
 * getValue or getAddtionalValue and test it with checkRequire. getConfigPropValue is static and
 * turns a '+'-joined list of location.property tokens into one string.
 */
package cn.net.ixvedex.std.processedit.newmeprocess;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCProperty;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.combobox.iComboBox;
import com.teamcenter.rac.util.iTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 预设
 *
 */
public class PrefComponent {
	
	/**
	 * Prefix markers, tested in the order *, #, @; so "*#x" sets both flags, while "#*x" sets only
	 * read-only and leaves "*x" as the title.
	 */
	public static final String REQUIRE  = "*";
	public static final String READONLY = "#";
	public static final String INVISIBLE = "@";
	
	private static final Registry	REG = Registry.getRegistry(PrefComponent.class);
	
	/**
	 * 主内容面板
	 */
	private JPanel panel;
	/**
	 * 配置文本
	 */
	private String configStr;
	
	/**
	 * 必填项
	 */
	protected boolean require = false;
	
	/**
	 * 只读
	 */
	protected boolean readonly = false;
	
	/**
	 * 不可见
	 */
	protected boolean invisible = false;
	
	/**
	 * 标签
	 */
	protected String title;
	
	/**
	 * 属性名称
	 */
	protected String propConfig;
	
	/**
	 * 初始化属性
	 */
	protected String fromPropConfig;
	
	/**
	 * Relation suffix for each lov entry, filled only when the property is object_type; otherwise
	 * it stays null.
	 */
	private String[] additional;
	/**
	 * LOV
	 */
	private String[] lov;
	
	/**
	 * LOV显示
	 */
	private String[] displayLov;
	
	protected iTextField textField;
	protected iComboBox comboBox;
	
	/**
	 * -1 means no usable length was given, and the text field then gets 12 columns.
	 */
	private int textLength = -1;
	
	/**
	 * Source of default values; when it is null no default is loaded.
	 */
	private TCComponentItemRevision rev;
	/**
	 * 配置文本格式: [*][#][@]title=prop_config=[rev.|item.]prop_init=lov=length
	 * Usage: 第一个配置格式，如果开头为*，表示必填项，如果开头为#，表示只读项，如果开头为@，表示不显示
	 * 第二三个配置如果为空，表示普通文本或者下拉框，如果为rev.或者item.，表示修订版实体或者零组件实体
	 * 第四个配置为LOV（分号分隔），如果为空，表示普通文本输入，否则表示下拉框
	 * 例子：*测试1=test_prop_1==默认1;默认2 表示必填项，标签【测试1】，字段为test_prop_1，没有初始值，可选值为【默认1】和【默认2】，以下拉框形式显示
	 * 例子：测试2=test_prop_2 表示可选项，标签【测试2】，字段为test_prop_2，没有初始值，可输入文本，字符输入长度没有限制
	 * 例子：测试3=test_prop_3===15 表示可选项，标签【测试3】，字段为test_prop_3，没有初始值，可输入文本，输入框长度为15
	 * 例子：@测试4=test_prop_4==默认1;默认2 表示隐藏字段，标签【测试4】，字段为test_prop_4，没有初始值，可选值为【默认1】和【默认2】，以下拉框形式显示
	 * 例子：#测试5=test_prop_5==默认1;默认2 表示只读项，标签【测试5】，字段为test_prop_5，没有初始值，可选值为【默认1】和【默认2】，以下拉框形式显示
	 * 此时，如果该零组件是重新分配而来（修订版），则字段默认值会自动从修订版获取
	 * 例子：测试6=test_prop_6=rev.item_id+rev.item_revision_id 同时获取修订版的多个属性值，中间加+连接不同属性
	 */
	public PrefComponent(String pref,TCComponentItemRevision targetRev) {
		this.configStr = pref;
		this.rev = targetRev;
	}
	
	public boolean init(final TCSession session) throws Exception {
		// An empty config yields false before any panel is built, so getPanel then returns null.
		if(KUtil.isEmpty(configStr)) return false;
		//解析以下几种配置
		//1. 必填项配置：*
		//2. 只读项配置：#
		//3. 不显示配置：@
		if(configStr.startsWith(REQUIRE)) {
			configStr = configStr.substring(1);
			require = true;
		}
		
		if(configStr.startsWith(READONLY)) {
			configStr = configStr.substring(1);
			readonly = true;
		}
		
		if(configStr.startsWith(INVISIBLE)) {
			configStr = configStr.substring(1);
			invisible = true;
		}
		// The -1 limit keeps trailing empty fields: "a=b==" gives ["a","b","",""], so field 3
		// exists but is empty and no lov is set.
		String[] split = configStr.split("=",-1);
		int len = KUtil.getLen(split);
		if(len > 0) {
			title = split[0];
		}
		if(len > 1) {
			propConfig = split[1];
		}
		if(len > 2) {
			fromPropConfig = split[2];
		}
		if(len > 3 && !KUtil.isEmpty(split[3])) {
			lov = split[3].split(";");
		}
		if(len > 4 && !KUtil.isEmpty(split[4])) {
			try {
				// On a parse failure the stack trace is printed and textLength stays -1.
				textLength = Integer.parseInt(split[4].trim());
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// A blank title stops here, after the flags are set but before the panel exists.
		if(KUtil.isEmpty(title)) return false;
		
		// For object_type, each entry "Type-suffix" splits at its first '-': "A-B" stores "A" in
		// lov, the KUtil.getTypeName text in displayLov and "B" in additional. A '-' at index 0 is
		// not a split point.
		if("object_type".equals(propConfig)) {
			int lovCnt = KUtil.getLen(lov);
			displayLov = new String[lovCnt];
			additional = new String[lovCnt];
			for(int i=0;i<lovCnt;i++) {
				String typeName = lov[i]; 
				String relName = "";
				int ind = typeName.indexOf('-');
				if(ind > 0) {
					relName = typeName.substring(ind+1);
					typeName = typeName.substring(0,ind);
				}
				lov[i] = typeName;
				displayLov[i] = KUtil.getTypeName(session, typeName);
				additional[i] = relName;
			}
		}else {
			// Here both names point to one array, so the combo shows the raw lov values.
			displayLov = lov;
		}
		
		//初始化面板
		initPanel();
		
		//初始化组件和默认值
		initComponent();
		
		return true;
	}
	
	private void initComponent() throws Exception {
		// Runs after initPanel because only then does exactly one of textField or comboBox exist.
		if(readonly) {
			if(textField != null) {
				textField.setEditable(false);
			}
			if(comboBox != null) {
				comboBox.setEditable(false);
				comboBox.setEnabled(false);
			}
		}
		if(require) {
			if(textField != null) {
				textField.setRequired(true);
			}
			if(comboBox != null) {
				comboBox.setMandatory(true);
			}
		}
		// A default is only loaded when a revision is given. For a combo, a value found among the
		// lov values selects its display text; any other is matched against the display texts.
		if(rev != null && !KUtil.isEmpty(fromPropConfig)) {
			// Loaded after the flags, so a read-only field still shows its default.
			String value = getConfigPropValue(rev,fromPropConfig);
			System.out.println(">> Load Property: "+fromPropConfig+" = "+value);
			if(textField != null) {
				textField.setText(value);
			}
			if(comboBox != null) {
				int ind = KUtil.inArray(value, lov);
				comboBox.setSelectedItem(ind < 0 ? value : displayLov[ind]);
			}
		}
	}
	
	/**
	 * Each '+' token is split on '.'; only a two-part token is resolved, and any other token is
	 * appended as is. So "rev.item_id+/+rev.item_revision_id" gives the item id, "/" and the
	 * revision id. The location is upper-cased, so "rev" and "REV" match; an unknown location
	 * throws the registry message.
	 */
	public static String getConfigPropValue(TCComponentItemRevision rev,String propConfigStr) throws Exception {
		// A null revision or an empty config gives "", not null.
		if(rev==null || KUtil.isEmpty(propConfigStr)) return "";
		StringBuilder res = new StringBuilder();
		String[] propConfigSplit = propConfigStr.split("\\+");
		int len = KUtil.getLen(propConfigSplit);
		for(int i=0;i<len;i++) {
			String propConfig = propConfigSplit[i];
			String propFrom = null;
			String propName = null;
			String[] split = propConfig.split("\\.");
			if(KUtil.getLen(split) == 2) {
				propFrom = split[0].trim().toUpperCase();
				propName = split[1].trim();
			}
			if(KUtil.isEmpty(propFrom) || KUtil.isEmpty(propName)) {
				res.append(propConfig);
				continue;
			}
			TCComponent target = null;
			if("ITEM".equals(propFrom)) {
				target = rev.getItem();
			} else if("REV".equals(propFrom)) {
				target = rev;
			}else if("IRELA".equals(propFrom)) {
				// Takes the first component under that relation whose type matches; if there is
				// none, target stays null and the token adds nothing to the result.
				TCComponent[] targets = rev.getRelatedComponents("Ac5_Processroute_Irela");
				int targetCnt = KUtil.getLen(targets);
				for(int k=0;k<targetCnt;k++) {
					if("Ac5_Processroute_FM".equals(targets[k].getType())) {
						target = targets[k];
						break;
					}
				}
			} else if("ITEMMASTER".equals(propFrom)) {
				target = rev.getItem().getRelatedComponent("IMAN_master_form");
			} else if("REVMASTER".equals(propFrom)) {
				target = rev.getRelatedComponent("IMAN_master_form_rev");
			}else {
				throw new Exception(String.format(REG.getString("proplocationnotdefined.ERROR1"), propFrom));
			}
			
			if(target != null) {
				TCProperty prop = target.getTCProperty(propName.trim());
				// A property the target type lacks throws, naming the type and property.
				if(prop==null) {
					throw new Exception(String.format(REG.getString("propnotdefinedintype.ERROR2"), target.getType(),propName));
				}
				res.append(prop.getStringValue());
			}
		}
		return res.toString();
	}
	
	private void initPanel() {
		panel = new JPanel(new GridBagLayout());
		panel.setPreferredSize(new Dimension(260,40));
		// One constraints object is shared by every cell added to the row; the label goes first.
		GridBagConstraints s = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,5,0,0),0,0);
		JLabel label = new JLabel(title);
		KUtil.newRow(panel, label, s, 1);

		//LOV
		int len = KUtil.getLen(displayLov);
		// Any display values make the row a combo, with the display texts added in lov order so
		// combo indexes line up with lov and additional.
		if(len > 0) {
			comboBox = new iComboBox();
			for(int i=0;i<len;i++) {
				comboBox.addItem(displayLov[i]);
			}
			KUtil.addCol(panel, comboBox, s, 1, 1.0);
		}else {
			// With a length, the field gets 0 in place of 1.0 and an empty label with 1.0 follows
			// it.
			textField = new iTextField(textLength > 0 ? textLength : 12);
			KUtil.addCol(panel, textField, s, 1, textLength > 0 ? 0 : 1.0);
			if(textLength > 0) {
				KUtil.addCol(panel, new JLabel(""), s, 1, 1.0);
			}
		}
	}
	
	
	public Component getPanel() {
		return panel;
	}
	
	public boolean isInvisible() {
		return invisible;
	}
	
	/**
	 * Returns the stored lov value, not the shown text: for object_type this is the type name.
	 * Returns null when nothing is selected or the index is past the lov length.
	 */
	public String getValue() {
		String value = null;
		if(textField != null) {
			value = textField.getText();
		}else if(comboBox != null) {
			int ind = comboBox.getSelectedIndex();
			if(ind >= 0 && ind < KUtil.getLen(lov)) {
				value = lov[ind];
			}
		}
		return value;
	}
	
	/**
	 * Same lookup as getValue, but returns the relation suffix; a text field returns its text.
	 */
	public String getAddtionalValue() {
		String value = null;
		if(textField != null) {
			value = textField.getText();
		}else if(comboBox != null) {
			int ind = comboBox.getSelectedIndex();
			if(ind >= 0 && ind < KUtil.getLen(lov)) {
				value = additional[ind];
			}
		}
		return value;
	}

	/**
	 * Fails only on null or "", so a value of spaces passes.
	 */
	public boolean checkRequire(){
		if(!require) return true;
		String val = getValue();
		if(val==null || "".equals(val)) {
			return false;
		}
		return true;
	}
	
}
