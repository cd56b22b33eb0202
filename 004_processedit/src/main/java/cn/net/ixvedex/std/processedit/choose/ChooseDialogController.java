/*
 * Prepares and serves an Excel-backed pick list. init resolves a dataset UID from the first config
 * entry and checks it is an MSExcelX dataset. It then parses the remaining entries into column
 * Configs and search columns, downloads the file and builds the KExcelTable that the dialog shows,
 * so it must run before the dialog builds its UI. doSearch turns the dialog's search fields into a
 * filter for the table, and doSelect copies the chosen row into the matching PrefComponents before
 * closing the dialog.
 */
package cn.net.ixvedex.std.processedit.choose;

import cn.net.ixvedex.std.aifrcp.KDialogController;
import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.processedit.util.KExcelTable;
import cn.net.ixvedex.std.processedit.util.KExcelTable.Config;
import cn.net.ixvedex.std.processedit.util.PrefComponent;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.Registry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ChooseDialogController extends KDialogController {

	private String typeName;
	private String[] config;
	private List<PrefComponent> prefComponents;

	private ChooseDialog dialog;

	protected File excelFile;
	protected List<Config> configs = new ArrayList<Config>();
	protected List<String> searchCols = new ArrayList<String>();
	protected Map<String, JTextField> searchComps = new HashMap<String, JTextField>();
	protected KExcelTable tableBean;

	private final static Registry REG = Registry.getRegistry(ChooseDialogController.class);

	public ChooseDialogController(AbstractAIFApplication app, String type, PrefComponent bean,
			List<PrefComponent> prefComponents) {
		this.typeName = type;
		this.config = bean.getExcelConfig();
		this.prefComponents = prefComponents;

	}

	/**
	 * Throws the same localized error for no config, an empty UID, an unresolvable or non-MSExcelX
	 * dataset, and a missing downloaded file.
	 */
	public boolean init() throws Exception {
		this.dialog = (ChooseDialog) this.aifDialog;

		int len = KUtil.getLen(config);
		if (len == 0) {
			System.out.println("No Choose Config");
			throw new TCException(REG.getString("novalidchooseconfig.ERROR"));
		}

		String uid = config[0];
		System.out.println(">> Uid: " + uid);

		if (!KUtil.isEmpty(typeName)) {
			int ind = uid.indexOf(typeName + ":");
			// The type prefix is cut wherever it is found, the first entry included.
			if (ind >= 0) {
				uid = uid.substring(ind + typeName.length() + 1);
			}

		}

		// Example: with config[0] = "A:u1;B:u2" and typeName B, the prefix cut leaves "u2"; with
		// typeName A it leaves "u1;B:u2", which this cut trims to "u1".
		int ind = uid.indexOf(';');
		if (ind > 0) {
			uid = uid.substring(0, ind);
		}

		System.out.println(">> Uid for type [" + typeName + "] is: " + uid);

		if (KUtil.isEmpty(uid)) {
			throw new TCException(REG.getString("novalidchooseconfig.ERROR"));
		}

		TCComponentDataset excelDataset = null;
		// Resolution errors, a failed cast included, are only printed; the null check below turns
		// them into the config error.
		try {
			excelDataset = (TCComponentDataset) session.stringToComponent(uid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (excelDataset == null || !"MSExcelX".equals(excelDataset.getType())) {
			throw new TCException(REG.getString("novalidchooseconfig.ERROR"));
		}

		// Each entry after the first has the form tableCol=excelCol=propConfig=width. The -1 limit
		// keeps empty trailing fields, and an absent or non-numeric width leaves 100. Example:
		// "#Name=B=item_name=150" adds search column Name and Config(Name, B, item_name, 150).
		for (int i = 1; i < len; i++) {

			String pref = config[i];
			String[] split = pref.split("=", -1);

			int KcolLen = KUtil.getLen(split);
			String tableCol = null;
			String excelCol = null;
			String propConfig = null;
			int prefW = 100;

			if (KcolLen > 0) {
				tableCol = split[0];
			}

			if (KcolLen > 1) {
				excelCol = split[1];
			}

			if (KcolLen > 2) {
				propConfig = split[2];
			}

			if (KcolLen > 3) {
				try {
					prefW = Integer.parseInt(split[3]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An entry missing either of its first two fields is skipped, not fatal.
			if (KUtil.isEmpty(tableCol) || KUtil.isEmpty(excelCol)) {
				System.out.println("ERROR Config: " + pref);
				continue;
			}

			if (tableCol.startsWith("#")) {
				tableCol = tableCol.substring(1);
				System.out.println(">> Add Search: " + tableCol);
				// A repeated search column is listed once, but each of its entries still adds a
				// Config.
				if (!searchCols.contains(tableCol)) {
					searchCols.add(tableCol);
				}
			}

			configs.add(new Config(tableCol, excelCol, propConfig, prefW));

		}

		this.excelFile = KUtil.getDatasetFile(excelDataset);

		if (excelFile == null || !excelFile.exists()) {
			throw new TCException(REG.getString("novalidchooseconfig.ERROR"));
		}

		tableBean = new KExcelTable(configs, excelFile.getAbsolutePath());
		
		return true;

	}

	public void doSearch() throws Exception {

		Map<String, String> searchInfo = new HashMap<>();
		System.out.println("Perform Search..");
		
		// Blank fields are left out, so when every field is empty the table gets an empty map.
		for (String colName : searchComps.keySet()) {
			String value = searchComps.get(colName).getText();
			if (!KUtil.isEmpty(value)) {
				System.out.println(">> " + colName + " = " + value);
				searchInfo.put(colName, value);
			}
		}
		
		tableBean.performSearch(searchInfo);
		
	}

	/**
	 * Closes the dialog whether or not a row was chosen. An exception while setting a value leaves
	 * the dialog open for the button's message box.
	 */
	public void doSelect() throws Exception {
		LinkedHashMap<Config, String> data = tableBean.getSelectedData();
		if (data != null && data.size() > 0) {
			
			System.out.println("Selected Row: " + Arrays.toString(data.values().toArray()));
			
			for (Config colConfig : data.keySet()) {
				
				String val = data.get(colConfig);
				
				String addition = colConfig.getAdditionalInfo();
				
				if (KUtil.isEmpty(addition)) {
					continue;
				}
				
				System.out.println(">> Set " + addition + " = " + val);
				
				for (PrefComponent comp : prefComponents) {
					// Every PrefComponent whose propConfig matches receives the value: a text area
					// has it appended to its current text, and any other component has it replaced
					// through setValue.
					if (addition.equals(comp.getPropConfig())) {
						System.out.println(comp.getValueComp());
						if (comp.getValueComp() instanceof JTextArea) {
							JTextArea textArea = (JTextArea) comp.getValueComp();
							textArea.setText(textArea.getText() + val);
						}
						else {
							comp.setValue(val);
						}
					}
				}
				
			}
			
			dialog.disposeDialog();
			
		} else {
			System.out.println("No Select Info");
			dialog.disposeDialog();
		}
	}
}
