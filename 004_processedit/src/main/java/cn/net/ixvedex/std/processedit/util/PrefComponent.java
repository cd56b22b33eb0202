/*
 * Turns one preference line of the form [*][#][$]title=property=LOV=source property=display
 * condition into a labelled Swing input and keeps its value, saved baseline and visibility. init
 * strips the flag prefixes, splits the fields, and loads LOV entries from either an inline
 * semicolon list or a list of values found by name. It then reads the Excel and SQL chooser
 * preferences, builds one widget, applies read-only and required styling, and wires combo
 * selections to fill sibling components. Last, it shows any value read from the target revision.
 * Callers read and write real LOV values, set a baseline with setValueAndSave and test it with
 * isModified.
 */
package cn.net.ixvedex.std.processedit.util;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.choose.ChooseDialog;
import cn.net.ixvedex.std.processedit.choose.ChooseDialogController;
import cn.net.ixvedex.std.processedit.choosefromsql.ChooseFromSqlDialog;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentListOfValues;
import com.teamcenter.rac.kernel.TCPropertyDescriptor;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.treetable.SwingTextContextActivator;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.combobox.iComboBox;
import com.teamcenter.rac.util.iTextArea;
import com.teamcenter.rac.util.iTextField;
import com.teamcenter.soa.client.model.LovValue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 工艺下指令定义的属性字段规则：[*]显示名=实际属性=LOV名=父ItemRev属性=显示条件
 * * : 必须
 * # ：只读
 * $ ：文本区
 */
public class PrefComponent {
    /**
     * The three flag prefixes are stripped only in the order *, #, $, so "*#$Title" sets all three
     * but "#*Title" leaves "*Title" as the title.
     */
    public static final String REQUIRE = "*";
    public static final String READONLY = "#";
    public static final String TEXTAREA = "$";
    public static final String PREF_PREFIX_EXCEL = "Connor_AVIC_MEOPEXCEL_";
    public static final String PREF_PREFIX_DATABASE = "Connor_AVIC_MEOPSQL_";
    public static final String PREF_REL_LOV = "Connor_AVIC_MEOP_LOV_";
    private static final Registry REG = Registry.getRegistry(PrefComponent.class);
    private String configStr;
    protected boolean require = false;
    protected boolean readonly = false;
    public String title;
    public String propConfig;
    protected String lovName;
    private String[] additional;
    /**
     * lov holds real values and displayLov holds labels; both always have the same length, and
     * combo indexes address both.
     */
    private String[] lov;
    private String[] displayLov;
    private iTextField textField;
    private iTextArea textArea;
    private iComboBox comboBox;
    public JLabel label;
    private String[] chooseFromExcel;
    protected boolean isTextArea = false;
    private String savedValue; // 用于比较是否修改
    private String fromProcess; // 从父ItemRev的哪个属性取值
    public String fromProcessValue; // 从父ItemRev的fromProcess属性取的值
    private String propName;
    private String displayCondition; // 显示条件
    /**
     * Extra widgets that setVisible shows and hides together with the label and value widget.
     */
    private List<JComponent> additionalComps = new ArrayList<JComponent>();
    /**
     * Read under a preference key built from typeName and propName, so the same property can have
     * different SQL choosers per type.
     */
    private String[] chooseFromDatabase;
    private String typeName; // 工序的类型

    public String[] getExcelConfig() {
        return chooseFromExcel;
    }

    public String[] getSqlConfig() {
        return chooseFromDatabase;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Condition "prop:value" is split at the last colon, so "a:b:c" checks property "a:b" against
     * "c"; with no colon, an empty condition or no revision, the field is shown.
     */
    public boolean canDisplay(TCComponentItemRevision rev) throws Exception {
        if (KUtil.isEmpty(displayCondition) || rev == null) {
            return true;
        }
        System.out.println("Check Property Display: " + rev + " -> " + displayCondition);
        int ind = displayCondition.lastIndexOf(':');
        if (ind < 0) {
            return true;
        }
        String propStr = displayCondition.substring(0, ind);
        String checkValue = displayCondition.substring(ind + 1);
        String propValue = KUtil.getConfigPropValue(rev, propStr);
        System.out.println("Prop Value: " + propValue);
        return checkValue.equals(propValue);
    }

    public String getPropConfig() {
        return propConfig;
    }

    public PrefComponent(String pref, String type) {
        this.configStr = pref;
        this.typeName = type;
    }

    public boolean init(TCSession session) throws Exception {
        return init(session, null, new ArrayList<PrefComponent>());
    }

    /**
     * Returns false without building widgets when the config or title is empty; allComp is kept by
     * the combo listener, so later additions to it are seen.
     */
    public boolean init(TCSession session, TCComponentItemRevision targetRev, List<PrefComponent> allComp) throws Exception {
        if (KUtil.isEmpty(configStr)) {
            return false;
        }
        System.out.println(configStr);
        // Each flag is tested once in this fixed order, so a repeated or out-of-order flag stays
        // in the title.
        if (configStr.startsWith(REQUIRE)) {
            configStr = configStr.substring(1);
            require = true;
        }
        if (configStr.startsWith(READONLY)) {
            configStr = configStr.substring(1);
            readonly = true;
        }
        if (configStr.startsWith(TEXTAREA)) {
            configStr = configStr.substring(1);
            isTextArea = true;
        }
        // The limit -1 keeps empty fields, so in "T=Type.p=A;B==st:Y" field four is empty (no
        // source property) and the condition is still field five.
        String[] split = configStr.split("=", -1); // 解析配置：显示名称、实际属性名、LOV、fromProcess、显示条件
        int len = KUtil.getLen(split);
        if (len > 0) {
            title = split[0]; // 第一部分为显示标题
        }
        if (len > 1) {
            propConfig = split[1]; // 第二部分为属性名配置（自定义模式）
        }
        if (len > 2) {
            lovName = split[2]; // 第三部分为值LOV
        }
        if (len > 3) {
            fromProcess = split[3]; // 第四部分为从工序Rev属性取值
        }
        if (len > 4) {
            displayCondition = split[4]; // 可显示条件
        }
        if (KUtil.isEmpty(title)) {
            return false; // 第一部分必须配置
        }
        if (!KUtil.isEmpty(fromProcess)) {
            // The value is only stored here; it is shown after the widgets exist, at the end of
            // init.
            fromProcessValue = KUtil.getConfigPropValue(targetRev, fromProcess); // 显示初始值
        }
        if (!KUtil.isEmpty(lovName)) {
            // Only a semicolon after the first character selects inline mode, so ";A" is looked up
            // as a list name instead.
            int ind = lovName.indexOf(';');
            // 带有分号的，则按分号拆分，真实值与显示值相同
            if (ind > 0) {
                // split drops trailing empties, so "A;B;" yields two entries, each used as both
                // real and display value.
                String[] lovValues = lovName.split(";");
                int lovCnt = KUtil.getLen(lovValues);
                lov = new String[lovCnt];
                displayLov = new String[lovCnt];
                for (int i = 0; i < lovCnt; i++) {
                    String realValue = lovValues[i];
                    String disValue = lovValues[i];
                    lov[i] = realValue;
                    displayLov[i] = disValue;
                }
            } else { //如果是没有分号的，则直接从TC中找这个Lov
                TCComponentListOfValues lovComp = KUtil.getLov(session, lovName);
                if (lovComp == null) {
                    throw new Exception(String.format(REG.getString("lovnotfound.ERROR1"), lovName));
                }
                // A list with no values object leaves lov null, so initPanel later builds a text
                // field instead of a combo.
                if (lovComp.getListOfValues() != null) {
                    @SuppressWarnings("deprecation") List<LovValue> vals = lovComp.getListOfValues().getValues();
                    int lovCnt = vals == null ? 0 : vals.size();
                    lov = new String[lovCnt];
                    displayLov = new String[lovCnt];
                    for (int i = 0; i < lovCnt; i++) {
                        LovValue lovValue = vals.get(i);
                        // A null real value becomes "" so getValue never returns null for a
                        // selected entry.
                        String realValue = lovValue.getValue() == null ? "" : lovValue.getValue().toString();
                        String disValue = lovValue.getDisplayValue();
                        lov[i] = realValue;
                        displayLov[i] = disValue;
                    }
                }
            }
        }
        if (!KUtil.isEmpty(propConfig)) {
            // 如果是自定义模式，则此处示例属性名，格式为：typeName.propName
            propName = propConfig;
            // "Type.prop" gives "prop"; a leading dot (index 0) or no dot keeps the whole string
            // as the property name.
            int ind = propConfig.indexOf('.');
            if (ind > 0) {
                propName = propConfig.substring(ind + 1);
            }
            if (!KUtil.isEmpty(propName)) {
                // Customize from Excel
                chooseFromExcel = session.getPreferenceService().getStringValues(PREF_PREFIX_EXCEL + propName);
                chooseFromDatabase = session.getPreferenceService().getStringValues(PREF_PREFIX_DATABASE + typeName + "_" + propName);
            }
        }
        // Order matters: initPanel creates the widget that initComponent styles,
        // checkLovRelatedProp hooks onto, and setValue fills.
        initPanel();
        initComponent();
        checkLovRelatedProp(session, allComp);

        if (fromProcessValue != null) { // 有初始值的，显示初始值
            setValue(fromProcessValue);
        }

        return true;
    }

    private void initComponent() throws Exception {
        if (readonly) {
            if (textField != null) {
                textField.setEditable(false);
            }
            if (textArea != null) {
                textArea.setEditable(false);
            }
            if (comboBox != null) {
                // A combo also needs disabling, because setEditable only blocks typed text and not
                // picking from the list.
                comboBox.setEditable(false);
                comboBox.setEnabled(false);
            }
        }
        if (require) { // 必须填写要显示红色
            if (textField != null) {
                textField.setRequired(true);
            }
            if (textArea != null) {
                textArea.setRequired(true);
            }
            if (comboBox != null) {
                comboBox.setMandatory(true);
            }
        }
    }

    /**
     * 如果LOV的值需要特定的其他属性的值
     * 配置：Connor_AVIC_MEOP_LOV_属性名，每个值为：值:其他属性1=值;其他属性2=值;其他属性3=值
     * @param session
     * @param allComps
     * @throws Exception
     */
    private void checkLovRelatedProp(TCSession session, List<PrefComponent> allComps) throws Exception {
        // Only combos take part, since related values are keyed by a selected LOV real value.
        if (comboBox == null) { // Not LOV
            return;
        }
        final Map<String, Map<String, String>> relateValueMap = new HashMap<String, Map<String, String>>();
        // Each entry reads "value:prop1=v1;prop2=v2", e.g. "X:color=Red;size=L" maps X to
        // {color=Red, size=L}.
        String prefName = PREF_REL_LOV + propName;
        String[] prefs = session.getPreferenceService().getStringValues(prefName);
        System.out.println(prefName + " >> " + Arrays.toString(prefs));
        int prefLen = KUtil.getLen(prefs);
        for (int i = 0; i < prefLen; i++) {
            String pref = prefs[i];
            int ind = pref.indexOf(':');
            // Entries without a colon are ignored, and parts without "=" after the first character
            // are skipped.
            if (ind >= 0) {
                String realValue = pref.substring(0, ind);
                String[] relateValues = pref.substring(ind + 1).split(";");
                int relateLen = KUtil.getLen(relateValues);
                for (int j = 0; j < relateLen; j++) {
                    String relateValue = relateValues[j];
                    ind = relateValue.indexOf('=');
                    if (ind > 0) {
                        String relateProp = relateValue.substring(0, ind).trim();
                        // A mapping back to this same property is dropped, so a selection does not
                        // rewrite its own field.
                        if (propName.equals(relateProp)) {
                            continue;
                        }
                        relateValue = relateValue.substring(ind + 1);
                        if (!KUtil.isEmpty(relateProp)) {
                            Map<String, String> subMap;
                            if (relateValueMap.containsKey(realValue)) {
                                subMap = relateValueMap.get(realValue);
                            } else {
                                subMap = new HashMap<String, String>();
                                relateValueMap.put(realValue, subMap);
                            }
                            subMap.put(relateProp, relateValue);
                        }
                    }
                }
            }
        }
        if (relateValueMap.size() > 0) {
            // On each selection the real value is looked up, and every component in the shared
            // list whose propName is in the sub-map gets that value through setValue.
            comboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    String item = getValue();
                    System.out.println("Select: " + item);
                    if (item == null) {
                        item = "";
                    }
                    if (relateValueMap.containsKey(item)) {
                        Map<String, String> subMap = relateValueMap.get(item);
                        for (PrefComponent comp : allComps) {
                            if (subMap.containsKey(comp.propName)) {
                                comp.setValue(subMap.get(comp.propName));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 给工艺下指令的属性列表使用，初始化时使用此方法
     */
    private void initPanel() {
        // 1.初始化一个JLabel，把title设置进去
        label = new JLabel(title, JLabel.RIGHT);
        // 2.检查所获取到的displayLov数量，如果数量大于0，则把值写入comboBox
        int len = KUtil.getLen(displayLov);
        // A non-empty LOV wins over the $ flag, so "$" with a LOV still gives a combo; only one of
        // the three widgets is ever created.
        if (len > 0) {
            comboBox = new iComboBox();
            for (int i = 0; i < len; i++) {
                comboBox.addItem(displayLov[i]);
            }
            // Focus toggles the text context so shortcuts apply to the edit field only while it
            // has focus.
            comboBox.getTextField().addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent focusEvent) {
                    SwingTextContextActivator.instance().activateContext();
                }

                @Override
                public void focusLost(FocusEvent focusEvent) {
                    super.focusLost(focusEvent);
                    SwingTextContextActivator.instance().deactivateContext();
                }
            });
        } else if (isTextArea) { // 定义textArea
            textArea = new iTextArea(8, 18);
            textArea.setLineWrap(true);
            textArea.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent focusEvent) {
                    SwingTextContextActivator.instance().activateContext();
                }

                @Override
                public void focusLost(FocusEvent focusEvent) {
                    super.focusLost(focusEvent);
                    SwingTextContextActivator.instance().deactivateContext();
                }
            });
        } else { // 定义textField
            textField = new iTextField(18);
            textField.addFocusListener(new FocusAdapter() {

                public void focusGained(FocusEvent focusEvent) {
                    SwingTextContextActivator.instance().activateContext();
                }

                public void focusLost(FocusEvent focusEvent) {
                    super.focusLost(focusEvent);
                    SwingTextContextActivator.instance().deactivateContext();
                }
            });
        }
    }

    public JComponent getValueComp() {
        // Returns whichever single widget initPanel made, or null if init never ran.
        return textField == null ? (textArea == null ? comboBox : textArea) : textField;
    }

    public JLabel getLabel() {
        return label;
    }

    public void setValue(String value) {
        if (textField != null) {
            textField.setText(value);
        } else if (textArea != null) {
            textArea.setText(value);
        } else if (comboBox != null) {
            if (value == null) {
                comboBox.setSelectedItem(null);
            } else {
                // Real values are matched before labels, and the index found is valid for both
                // parallel arrays; an unknown value clears the selection.
                int ind = KUtil.inArray(value, lov);
                if (ind < 0) {
                    ind = KUtil.inArray(value, displayLov);
                }
                if (ind < 0) {
                    comboBox.setSelectedItem(null);
                } else {
                    comboBox.setSelectedIndex(ind);
                }
            }
        }
    }

    /**
     * 设置成真实值，而不是显示值
     *
     * @param value
     */
    public void setValueAndSave(String value) {
        // For text widgets the raw value becomes the baseline; for combos it is replaced below by
        // the matched real value or "".
        savedValue = value;
        if (textField != null) {
            textField.setText(value);
        } else if (textArea != null) {
            textArea.setText(value);
        } else if (comboBox != null) {
            if (value == null) {
                savedValue = "";
                comboBox.setSelectedItem(null);
            } else {
                int ind = KUtil.inArray(value, lov);
                if (ind < 0) {
                    ind = KUtil.inArray(value, displayLov);
                }
                if (ind < 0) {
                    savedValue = "";
                    comboBox.setSelectedItem(null);
                } else {
                    // Storing lov[ind] keeps the baseline in the same form getValue returns: with
                    // lov {"01","02"} and labels {"Draft","Final"}, passing "Final" saves "02".
                    savedValue = lov[ind];
                    comboBox.setSelectedIndex(ind);
                }
            }
        }
    }

    /**
     * 判断是否修改了值，与保存的值比较，如果相同，则没有修改；空值按空字符串处理
     * @return
     */
    public boolean isModified() {
        // null on either side counts as "", so an empty widget with no baseline is not modified.
        String val = getValue();
        if (val == null) {
            val = "";
        }
        if (savedValue == null) {
            return !"".equals(val);
        }
        return !savedValue.equals(val);
    }

    /**
     * 根据输入的目标组件和当前的属性名，获取目标组件上的值
     * @param comp
     * @return
     * @throws Exception
     */
    public String getProperty(TCComponent comp) throws Exception {
        if (comp == null) {
            return "";
        }
        // Reads the property named by propName from the given component.
        TCPropertyDescriptor desc = comp.getTypeComponent().getPropDesc(propName);
        if (3 == desc.getType()) { // double
            if (KUtil.isEmpty(comp.getProperty(propName))) {
                return "";
            }
            // Doubles go through the shared DecimalFormat, so 2.50 prints "2.5" and an empty
            // property gives "" instead of 0.
            return ProcessUtil.DF.format(comp.getDoubleProperty(propName));
        }
        // For descriptor type 6 the value is read with getLogicalProperty and rendered as "Y" or
        // "N".
        if (6 == desc.getType()) {
            return comp.getLogicalProperty(propName) ? "Y" : "N";
        }
        return comp.getProperty(propName);
    }

    public String getValue() {
        String value = null;
        if (textField != null) {
            value = textField.getText();
        } else if (textArea != null) {
            value = textArea.getText();
        } else if (comboBox != null) {
            int ind = comboBox.getSelectedIndex();
            // A combo with no selection (index -1) or an index past lov returns null.
            if (ind >= 0 && ind < KUtil.getLen(lov)) {
                value = lov[ind];
            }
        }
        return value;
    }

    /**
     * Text widgets return their text as in getValue, but combos look the index up in additional
     * instead of lov.
     */
    public String getAddtionalValue() {
        String value = null;
        if (textField != null) {
            value = textField.getText();
        } else if (textArea != null) {
            value = textArea.getText();
        } else if (comboBox != null) {
            int ind = comboBox.getSelectedIndex();
            // additional is never assigned in this class, so a combo has no additional value.
            if (ind >= 0 && ind < KUtil.getLen(additional)) {
                value = additional[ind];
            }
        }
        return value;
    }

    /**
     * 如果是必须的，则判断值是否填写
     *
     * @return
     */
    public boolean checkRequire() {
        // Only fields flagged with * are checked; a value containing only spaces still passes,
        // since only null and "" fail.
        if (!require) { // 不是必须的不判断
            return true;
        }
        String val = getValue();
        if (val != null && !"".equals(val)) {
            return true;
        }
        return false;
    }

    /**
     * The chooser dialog gets this component and the full list so its controller can fill values;
     * it opens only if initDialog succeeds.
     */
    public void performChoose(AbstractAIFDialog dialog, String type, AbstractAIFApplication app, List<PrefComponent> allComp) {
        ChooseDialog chooseDialog = new ChooseDialog(dialog, new ChooseDialogController(app, type, this, allComp));
        if (chooseDialog.initDialog()) {
            chooseDialog.showDialog();
        }
    }

    /**
     * dialog, app and type are not passed on; the SQL chooser gets this component, the sibling
     * list and the process children map.
     */
    public void performChooseFromSql(AbstractAIFDialog dialog, AbstractAIFApplication app, List<PrefComponent> allComp, Map<String, TCComponent> processChildren) {
        ChooseFromSqlDialog chooseDialog = new ChooseFromSqlDialog(this, allComp, processChildren);
        if (chooseDialog.initDialog()) {
            chooseDialog.showDialog();
        }
    }

    public void addAdditionalComp(JComponent comp) {
        additionalComps.add(comp);
    }

    /**
     * Needs init to have run first, since label and the value widget are created there.
     */
    public void setVisible(boolean visible) {
        label.setVisible(visible);
        getValueComp().setVisible(visible);
        for (JComponent c : additionalComps) {
            c.setVisible(visible);
        }
    }
}
