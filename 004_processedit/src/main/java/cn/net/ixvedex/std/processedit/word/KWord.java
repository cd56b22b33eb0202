/*
 * Builds Word documents from configured templates. Each KWord reads a preference that names a
 * template dataset and mapping rules. It turns a target BOM line's marked components into pages of
 * text fields, table cells, pictures or Excel ranges, and writes one temporary docx per page. The
 * static export method runs two passes over a list of KWord objects: the first prepares data and
 * sums page counts, including appended or counted documents; the second writes pages with running
 * numbers and totals, appends extra files, merges, optionally uploads, then deletes temporary
 * files. Config loads in the constructor, prepare must run before exportPages, and clearCache
 * comes last.
 */
package cn.net.ixvedex.std.processedit.word;

import cn.net.ixvedex.std.aifrcp.util.KUtil;
import cn.net.ixvedex.std.aifrcp.util.POIUtil;
import cn.net.ixvedex.std.aifrcp.util.PropLocation;
import cn.net.ixvedex.std.processedit.util.ProcessUtil;
import cn.net.ixvedex.std.processedit.word.KWordUtil.ExcelInfo;
import cn.net.ixvedex.std.processedit.word.KWordUtil.PicInfo;
import cn.net.ixvedex.std.processedit.word.KWordUtil.TableText;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.Registry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class KWord {
	
	/**
	 * A CHECKIMAGE rule that picks another Word template for an image, by pixel size or dataset
	 * name, or for an Excel sheet by sheet name. getClone produces per-match copies that carry the
	 * matched file, sheet index, range and display name. The copies sort by the first number found
	 * in picName, so pages follow the numbering in dataset names.
	 */
	public static class ImageExcelWordInfo implements Comparable<ImageExcelWordInfo>{
		/**
		 * {width, height} in pixels for a size rule; null for name and sheet rules and for
		 * fallback entries built in readImage.
		 */
		int[] imageBound;
		String imageDatasetNameKey;
		String sheetName;
		/**
		 * Stays -1 until getClone records the index of a matched sheet; only Excel matches set it.
		 */
		int sheetIndex = -1;
		String sheetRange;
		TCComponentDataset anotherWordDataset;
		/**
		 * Size handed to PicInfo for the inserted picture; -1 for sheet rules, and
		 * picWidth/picHeight for fallback entries.
		 */
		int width = -1, height = -1;
		File dataFile;
		String picName;
		public ImageExcelWordInfo(int[] imageBound, String imageDatasetNameKey, String sheetName, TCComponentDataset anotherWordDataset, int width, int height) {
			this.imageBound = imageBound;
			this.imageDatasetNameKey = imageDatasetNameKey;
			this.sheetName = sheetName;
			this.anotherWordDataset = anotherWordDataset;
			this.width = width;
			this.height = height;
		}
		/**
		 * Leaves the rule itself untouched so it can match further images; the new object shares
		 * the same imageBound array reference rather than a copy.
		 */
		public ImageExcelWordInfo getClone(File dataFile, int sheetIndex, String sheetRange, String picName) {
			ImageExcelWordInfo info = new ImageExcelWordInfo(imageBound, imageDatasetNameKey, sheetName, anotherWordDataset, width, height);
			info.dataFile = dataFile;
			info.sheetIndex = sheetIndex;
			info.sheetRange = sheetRange;
			info.picName = picName;
			return info;
		}
		public String toString() {
			return picName;
		}
		@Override
		public int compareTo(ImageExcelWordInfo o) {
			// A null argument ranks below this object; otherwise the difference of the numeric
			// keys gives the order, so "Fig2" comes before "Fig10" even though text order would
			// put it after.
			if(o == null) {
				return 1;
			}
			return getSortId(picName) - getSortId(o.picName);
		}
		
		// Sort key: the first run of digits in the name
		private int getSortId( String str ) {
			if(KUtil.isEmpty(str)) {
				return -1;
			}
			// Digits build up the number, and a non-digit ends the scan only after a non-zero
			// value has been seen. So "a00b7" gives 7, because the leading zeros leave n at 0.
			// "x12y5" gives 12, and a name with no digits gives 0.
			int n = 0;
			for (char c : str.toCharArray()) {
				if(Character.isDigit(c)) {
					n = n * 10 + (c - '0');
				}else if(n > 0) {
					break;
				}
			}
			return n;
		}
		
	}
	
	/**
	 * Resource registry for this class; it supplies the status texts, error messages and the
	 * text-field names below.
	 */
	public static final Registry REG = Registry.getRegistry(KWord.class);
	/**
	 * Flag names that loadConfig compares, ignoring case, with the trimmed text before '=' in each
	 * preference entry.
	 */
	public static final String STARTROW_FLAG = "STARTROW";
	public static final String ENDROW_FLAG = "ENDROW";
	public static final String TABLEINDEX_FLAG = "TABLEINDEX";
	public static final String PICWIDTH_FLAG = "PICWIDTH";
	public static final String PICHEIGHT_FLAG = "PICHEIGHT";
	public static final String CHECKIMAGE_FLAG = "CHECKIMAGE";
	public static final String READIMAGE_FLAG = "IMAGE";
	public static final String LINEGAP_FLAG = "LINEGAP";
	public static final String FILTERTYPE_FLAG = "FILTERTYPE";
	public static final String GRANDCHILDTYPE_FLAG = "GRANDCHILDTYPE";
	public static final String GRANDCHILD_FLAG = "READGRANDCHILD";
	public static final String GRANDCHILDISTARGET_FLAG = "READGRANDCHILDASTARGET";
	public static final String WRAPLINE_FLAG = "WRAPLINE";
	public static final String SPLITLINE_FLAG = "SPLITLINE";
	public static final String MOVETOTOP_FLAG = "MOVETOTOP";
	public static final String REWRITE_LINENUM_FLAG = "REWRITELINENUM";
	/**
	 * Table values that start with this prefix are stripped and given new line numbers when
	 * REWRITELINENUM is configured.
	 */
	public static final String REWRITE_LINENUM_PREFIX = "#LN";
	public static final String TOTALPAGECOUNTPLUG_FLAG = "ADDPAGECOUNTFROMMEOP";
	/**
	 * Preference whose value export passes as the password to the merge, but only when addPassword
	 * is true.
	 */
	public static final String PREF_PASSWORD= "Connor_AVIC_WORD_Protect";
	public static final String APPEND_WORD_FLAG = "APPENDFILE";
	public static final String LINENUM_FLAG = "LINENUM";
	
	/**
	 * Field names resolved from the registry. They act as keys in every page's text map, and
	 * export and exportPage fill them with page numbers and counts.
	 */
	public static final String FIELD_TOTALPAGEINDEX = REG.getString("wordfield_pageno.NAME");
	public static final String FIELD_PAGEINDEX = REG.getString("wordfield_totalpageno.NAME");
	public static final String FIELD_TOTALPAGEINDEX_MINUS_ONE = REG.getString("wordfield_totalpagenominus1.NAME");
	public static final String FIELD_TOTALPAGECOUNT = REG.getString("wordfield_pagecount.NAME");
	public static final String FIELD_PAGECOUNT = REG.getString("wordfield_totalpagecount.NAME");
	public static final String FIELD_TOTALPAGECOUNT_MINUS_ONE = REG.getString("wordfield_totalpagecountminus1.NAME");
	public static final String FIELD_TOTALACTUALPAGECOUNT = REG.getString("wordfield_totalactualpagecount.NAME");
	public static final String FIELD_TOTALACTUALPAGECOUNT_MINUS_ONE = REG.getString("wordfield_totalactualpagecountminus1.NAME");
	/**
	 * Images and Word documents are both looked up under this same relation on the revision.
	 */
	public static final String REL_REV_IMAGE = "IMAN_specification";
	public static final String REL_REV_DOC = "IMAN_specification";
	/**
	 * Dataset types that readImage scans, in this order, after the 3D snapshots; the order sets
	 * discovery order among images that share a sort key.
	 */
	public static final String[] IMAGE_DS_TYPES = { "Image", "JPEG", "MSExcelX", "MSExcel", "PDF" };
	
	/**
	 * Everything needed to write one page: the template dataset, text map, table cells, and
	 * picture or Excel inserts. It also holds the downloaded template and the generated page file,
	 * which clearCache deletes.
	 */
	public static class PageInfo{
		
		Map<String, String> textMap;
		List<TableText> tableData;
		List<PicInfo> picInfo;
		List<ExcelInfo> excelInfo;
		TCComponentDataset dataset;
		File templateFile;
		File wordFile;
		public PageInfo(TCComponentDataset dataset, Map<String, String> textMap, List<TableText> tableData, List<PicInfo> picInfo, List<ExcelInfo> excelInfo) {
			this.textMap = textMap;
			this.tableData = tableData;
			this.picInfo = picInfo;
			this.excelInfo = excelInfo;
			this.dataset = dataset;
		}
		
		/**
		 * Uses a cached file for the dataset when one still exists on disk. Otherwise it downloads
		 * into dir, and a missing download raises an exception naming the dataset.
		 */
		public File getTemplateFile( File dir ) throws Exception {
			templateFile = getFileInCache(dataset);
			if(templateFile != null) {
				return templateFile;
			}
			templateFile = KUtil.getDatasetFile(dir, dataset);
			if(templateFile == null || !templateFile.exists()) {
				throw new Exception("Download file from " + dataset + " failed.");
			}
			return templateFile;
		}
		
		/**
		 * Deletes the template file even when it came from the cache, and deletes the generated
		 * page, so this must only run after the merge has read the page files. The lists are then
		 * nulled, so the page cannot be exported again.
		 */
		public void clearCache() {
			if(templateFile != null) {
				templateFile.delete();
				templateFile = null;
			}
			if(wordFile != null ) {
				wordFile.delete();
				wordFile = null;
			}
			if(picInfo != null) {
				for (PicInfo p : picInfo) {
					if(p.picFile != null) {
						p.picFile.delete();
					}
				}
				picInfo.clear();
				picInfo = null;
			}
			if(excelInfo != null) {
				for (ExcelInfo p : excelInfo) {
					p.excelFile.delete();
				}
				excelInfo.clear();
				excelInfo = null;
			}
		}
		
	}

	/**
	 * Password protection is on by default here. The revision of datasetLine becomes the upload
	 * target, and a null line means the merged file is not uploaded.
	 */
	public static void export2(TCSession session, List<KWord> kWords, String dsName, TCComponentBOMLine datasetLine, 
					List<TCComponentBOMLine> targetLines, List<TCComponentItemRevision> meTargetRevs) throws Exception{
		export2(session, kWords, dsName, datasetLine, targetLines, meTargetRevs, true);
	}
	public static void export2(TCSession session, List<KWord> kWords, String dsName, TCComponentBOMLine datasetLine, 
			List<TCComponentBOMLine> targetLines, List<TCComponentItemRevision> meTargetRevs, boolean addPassword) throws Exception{
		// No fixed text is supplied, and a null export file lets export create one in its temp
		// folder.
		export(session, kWords, dsName, datasetLine == null ? null : datasetLine.getItemRevision(), targetLines, meTargetRevs, addPassword, null, null);
	}
	
	/**
	 * Returns a file only if it is still present on disk. A null key, a missing entry or a deleted
	 * file all yield null, so callers fall back to downloading.
	 */
	public static File getFileInCache(Object key) {
		if(key == null) {
			return null;
		}
		if(CACHED_FILES.containsKey(key)) {
			File file = CACHED_FILES.get(key);
			if(file != null && file.exists()) {
				return file;
			}
		}
		return null;
	}
	
	/**
	 * Main export. Pass one prepares every KWord and adds up page totals; pass two writes the
	 * pages, appends extra documents, merges them into exportFile, uploads when a revision is
	 * given, and then removes temporary data.
	 */
	@SuppressWarnings("deprecation")
	public static void export(TCSession session, List<KWord> kWords, String dsName, TCComponentItemRevision datasetRev, 
			List<TCComponentBOMLine> targetLines, List<TCComponentItemRevision> meTargetRevs, boolean addPassword, 
			Map<String, String> fixTextMap, File exportFile) throws Exception{
		// An empty list fails before any folder is created.
		if(kWords.size() == 0) {
			throw new Exception(REG.getString("noexportdata.ERROR"));
		}
		// A null password means the merge runs without protection.
		String password = addPassword ? KUtil.getPrefVal(session, PREF_PASSWORD) : null;
		String prefix = String.format("[%s: %s] ", REG.getString("export"), dsName);
		// Each export works in its own folder, named from the dataset name and a random UUID, so
		// runs do not collide. The folder sits under TEMP.
		String tempDir = System.getenv("TEMP") + File.separator + dsName + "_" + UUID.randomUUID();
		File dir = new File(tempDir);
		// mkdirs returns false when the folder cannot be created, and that leads to the exception
		// in the else branch.
		if(dir.mkdirs()) {
			System.out.println("Temp folder: " + tempDir);
			List<File> files = new ArrayList<File>();
			int totalPageCnt = 0;
			int totalActualPageCnt = 0;
			session.setStatus(prefix + REG.getString("preparedata"));
			Map<File, String[]> appendWords = new LinkedHashMap<File, String[]>();
			int size = kWords.size();
			// kWords, targetLines and meTargetRevs are read at the same index, so both lists need
			// at least as many entries as kWords.
			for (int i = 0; i < size; i++) {
				KWord kWord = kWords.get(i);
				TCComponentBOMLine targetLine = targetLines.get(i);
				Map<String, TCComponent> markedComponents = new HashMap<String, TCComponent>();
				List<Map<String, TCComponent>> markedLineComponents = new ArrayList<Map<String, TCComponent>>();
				Map<TCComponent, List<TCComponent>> relatedComponents = new HashMap<TCComponent, List<TCComponent>>();
				// Refreshes the line first so the marked properties are read with current values.
				targetLine.refresh();
				// Fills target-level components by marker key, one component map per table row,
				// and related components for each component. The KWord's filter and grandchild
				// settings decide which lines are collected.
				PropLocation.formatMarkedData2(
						targetLine, meTargetRevs.get(i), kWord.filterTypes, kWord.readGrandChild, kWord.readGrandChildAsTarget, kWord.grandChildTypes, 
						markedComponents, markedLineComponents, relatedComponents);
				session.setStatus(prefix + REG.getString("preparedata") + " ( " + (i + 1) + " / " + size + " )");
				
				Map<String, TCComponent> lineComps;
				// With no rows, adds one empty row so that target-level values still have a first
				// row to go into.
				if(markedLineComponents.size() == 0) {
					lineComps = new HashMap<String, TCComponent>();
					markedLineComponents.add(lineComps);
				}else {
					lineComps = markedLineComponents.get(0);
				}
				
				// Copies target-level components into the first row with a "T" prefix. For
				// example, "REV" becomes "TREV", so a table column can show target data in row
				// one.
				for (String key : markedComponents.keySet()) {
					lineComps.put("T" + key, markedComponents.get(key));
				}
				
				// MREV is put into every row so each table line can refer to it.
				if(markedComponents.containsKey("MREV")) {
					TCComponent mrev = markedComponents.get("MREV");
					if(mrev != null) {
						for (Map<String, TCComponent> map : markedLineComponents) {
							map.put("MREV", mrev);
						}
					}
				}
				
				// Wrap or split settings select the path that can turn one line into several table
				// rows; otherwise each line component fills exactly one row.
				if(kWord.wrapLineConfigMap.size() > 0 || kWord.splitLineConfigMap.size() > 0) {
					kWord.prepareExportDataWrap(dir, markedComponents, markedLineComponents, relatedComponents);
				}else {
					kWord.prepareExportData(dir, markedComponents, markedLineComponents, relatedComponents);
				}
				
				// Both totals get this KWord's pages. They differ only because MEOP pages are
				// added to totalPageCnt alone, further down.
				totalPageCnt += kWord.getPageCnt();
				totalActualPageCnt += kWord.getPageCnt();
				markedComponents.clear();
				markedComponents = null;
				markedLineComponents.clear();
				markedLineComponents = null;
				
				// The first part of the append setting is a name fragment. Every MSWordX dataset
				// on the target revision whose name contains it is downloaded into appendWords
				// together with the setting, and its pages count toward both totals.
				if(KUtil.getLen(kWord.appendWordConfig) > 0 && !KUtil.isEmpty(kWord.appendWordConfig[0])) {
					System.out.println("Append Word: " + targetLine);
					TCComponentItemRevision rev = targetLine.getItemRevision();
					System.out.println("read page: " + rev + " -> " + Arrays.toString(kWord.appendWordConfig));
					List<TCComponent> datasets = KUtil2.getChildComponentsContainsStr(rev, "MSWordX", REL_REV_DOC, kWord.appendWordConfig[0]);
					System.out.println(">> find datasets: " + datasets);
					int dsCnt = datasets == null ? 0 : datasets.size();
					for (int k = 0; k < dsCnt; k++) {
						TCComponent appendDs = datasets.get(k);
						int pCnt = KWordUtil.getPageCntAndFile((TCComponentDataset)appendDs, appendWords, kWord.appendWordConfig, dir);
						System.out.println(">> Append Page Count: " + pCnt);
						if(pCnt > 0) {
							totalPageCnt += pCnt;
							totalActualPageCnt += pCnt;
						}
					}
				}
				
				// For each child line whose item type ProcessUtil treats as MEOP, the newest
				// MSWordX dataset whose name contains the configured text adds its pages to
				// totalPageCnt only. These documents are counted but not merged.
				if(kWord.addTotalPageFromMEOP != null) {
					System.out.println("Add Meop Page Count: " + targetLine);
					AIFComponentContext[] cc = targetLine.getChildren();
					int len = KUtil.getLen(cc);
					for (int j = 0; j < len; j++) {
						TCComponentBOMLine cLine = (TCComponentBOMLine) cc[j].getComponent();
						if(ProcessUtil.isMEOP(session, cLine.getItem().getType())) {
							TCComponentItemRevision rev = cLine.getItemRevision();
							System.out.println("read page count: " + rev + " -> " + kWord.addTotalPageFromMEOP);
							List<TCComponent> datasets = KUtil2.getChildComponentsContainsStr(rev, "MSWordX", REL_REV_DOC, kWord.addTotalPageFromMEOP);
							System.out.println(">> find datasets: " + datasets);
							TCComponent latestDataset = KUtil.getLatestComponent(datasets);
							System.out.println(">> latest: " + latestDataset);
							if(latestDataset != null) {
								int pCnt = KWordUtil.getPageCnt((TCComponentDataset)latestDataset);
								System.out.println(">> Add Page Count: " + pCnt);
								if(pCnt > 0) {
									totalPageCnt += pCnt;
								}
							}
						}
					}
				}
			}
			System.out.println("Total Page Cnt: " + totalPageCnt);
			System.out.println("Total Actual Page Cnt: " + totalActualPageCnt);
			// Fixed texts go in first and the totals afterwards, so the totals replace any fixed
			// entry with the same key. For example, three KWords with 2 pages each plus one
			// appended 4-page file give 10 and 9 for the count and count minus one.
			Map<String, String> overwriteText = new HashMap<String, String>();
			if(fixTextMap != null){
				overwriteText.putAll(fixTextMap);
			}
			overwriteText.put(FIELD_TOTALPAGECOUNT, totalPageCnt + "");
			overwriteText.put(FIELD_TOTALPAGECOUNT_MINUS_ONE, (totalPageCnt - 1) + "");
			overwriteText.put(FIELD_TOTALACTUALPAGECOUNT, totalActualPageCnt + "");
			overwriteText.put(FIELD_TOTALACTUALPAGECOUNT_MINUS_ONE, (totalActualPageCnt - 1) + "");
			
			// Without a given target, the merged file is named after the dataset and placed in the
			// temp folder.
			if(exportFile == null) {
				String fileName = dir.getAbsolutePath() + File.separator + dsName + ".docx";
				exportFile = new File(fileName);
			}
			session.setStatus(prefix + REG.getString("writedata"));
			for (int i = 0; i < size; i++) {
				session.setStatus(prefix + REG.getString("writedata") + " ( " + (i + 1) + " / " + size + " )");
				KWord kWord = kWords.get(i);
				// overwriteText is shared, so each KWord replaces the per-template page count
				// before its own pages are written.
				overwriteText.put(FIELD_PAGECOUNT, kWord.getPageCnt() + "");
				kWord.exportPages(dir, files, overwriteText);
			}
			System.out.println("Append File: " + appendWords);
			int appendCnt = appendWords.size();
			// Appended files are numbered after the generated pages. With 6 page files the first
			// appended file starts at 7, and the helper returns the number at which the next file
			// starts.
			int pageNum = files.size() + 1;
			int appendIndex = 1;
			for (File appendFile : appendWords.keySet()) {
				String[] config = appendWords.get(appendFile);
				int[] tablePos = null;
				// A five-part setting carries four integers that give a table position for the
				// page fields; any other length passes null.
				if(KUtil.getLen(config) == 5) {
					tablePos = new int[] { Integer.parseInt(config[1]), Integer.parseInt(config[2]), Integer.parseInt(config[3]), Integer.parseInt(config[4]) };
				}
				session.setStatus(prefix + REG.getString("appendword") + " ( " + appendIndex + " / " + appendCnt + " )");
				pageNum = KWordUtil.setAppendWordPageNumAndCount(appendFile, pageNum, totalActualPageCnt, tablePos);
				files.add(appendFile);
				appendIndex ++;
			}
			System.out.println( "Merge to: " + exportFile.getAbsolutePath());
			session.setStatus(prefix + REG.getString("mergefile"));
			// Merges in list order: generated pages first, then the appended documents.
			KWordUtil.mergeDocFiles2(exportFile, files, session, prefix + REG.getString("mergefile"), password);
			session.setStatus(prefix + REG.getString("uploadfile"));
			// Only an upload removes the merged file locally; without a revision it stays at
			// exportFile.
			if(datasetRev != null) {
				System.out.println("Upload File to " + datasetRev);
				KUtil.uploadFile(session, datasetRev, exportFile, dsName, "MSWordX", "word", REL_REV_DOC);
				files.add(exportFile);
				datasetRev.refresh();
				exportFile.delete();
			}
			session.setStatus(prefix + REG.getString("clearcache"));
			// Deletes each page's template and page files, then the appended files. File.delete
			// only removes the folder if it is empty by then.
			for (int i = 0; i < size; i++) {
				KWord kWord = kWords.get(i);
				kWord.clearCache();
			}
			for (File file : appendWords.keySet()) {
				file.delete();
			}
			dir.delete();
			// Emptying the static cache makes the next export download templates again.
			CACHED_FILES.clear();
		}else {
			throw new Exception("Create folder failed: " + tempDir);
		}
	}
	
	private String prefName;
	private TCSession session;
	private TCComponentDataset wordDataset;
	/**
	 * Template table rows that one page fills. For example, rows 3 to 12 give 10 rows per page;
	 * startRow of 0 or less passes -1 to the grouping helpers.
	 */
	private int startRow = -1;
	private int endRow = -1;
	/**
	 * Which table in the template receives the cells; passed straight to writeToWord.
	 */
	private int tableIndex = 1;
	private int picWidth = -1;
	private int picHeight = -1;
	/**
	 * Text fields keyed by name, each mapped to a property expression resolved against the
	 * target-level components.
	 */
	private Map<String, String> textConfigMap = new HashMap<String, String>();
	/**
	 * Table columns keyed by positive column number; each value is an expression or LINENUM.
	 */
	private Map<Integer, String> tableConfigMap = new HashMap<Integer, String>();
	/**
	 * Column to maximum text length per table row, from WRAPLINE.
	 */
	private Map<Integer, Integer> wrapLineConfigMap = new HashMap<Integer, Integer>();
	/**
	 * Column to the string that splits a value into rows, from SPLITLINE.
	 */
	private Map<Integer, String> splitLineConfigMap = new HashMap<Integer, String>();
	private List<MoveToTopConfig> moveToTopCols = new ArrayList<MoveToTopConfig>();
	/**
	 * Running line number; both prepare methods reset it to 1, so numbering restarts for each
	 * target.
	 */
	private int lineNum = 1;
	/**
	 * Number of blank rows placed before each line that has an ITEM; 0 turns gaps off.
	 */
	private int lineGap = 0;
	private List<PageInfo> pageInfos = new ArrayList<PageInfo>();
	/**
	 * When set, pages come from images and Excel sheets instead of table rows, and this value is
	 * the insertion point passed to PicInfo and ExcelInfo.
	 */
	private String bookMarkImage;
	private String[] filterTypes;
	private String[] grandChildTypes;
	private boolean readGrandChild = false;
	private boolean readGrandChildAsTarget = false;
	/**
	 * Static and shared by all instances and exports; export clears it at the end.
	 */
	public static Map<Object, File> CACHED_FILES = new HashMap<Object, File>();
	private List<ImageExcelWordInfo> imageExcelWordInfos = new ArrayList<ImageExcelWordInfo>();
	/**
	 * {data column, line-number column} from REWRITELINENUM; null unless both parsed values are
	 * positive.
	 */
	private int[] rewriteLineNum;
	/**
	 * Name fragment for MEOP documents whose pages only raise the total page count; null turns
	 * this off.
	 */
	private String addTotalPageFromMEOP = null;
	private String[] appendWordConfig = null;
	
	/**
	 * Loads the preference at once, so a missing or invalid setup fails when the object is built.
	 */
	public KWord(TCSession session, String prefName) throws Exception {
		this.session = session;
		this.prefName = prefName;
		loadConfig();
	}
	
	/**
	 * Runs only when an image bookmark is set and a REV component is marked. It collects 3D
	 * snapshots first, then datasets of each type in IMAGE_DS_TYPES. Each one either matches a
	 * CHECKIMAGE rule through getFitWord or becomes a default entry using the main template and
	 * picWidth/picHeight. The result is sorted by the number in each name.
	 */
	private List<ImageExcelWordInfo> readImage(File dir, Map<String, TCComponent> markedComponents) throws Exception {
		List<ImageExcelWordInfo> pics = new ArrayList<ImageExcelWordInfo>();
		if(!KUtil.isEmpty(bookMarkImage) && markedComponents.containsKey("REV")) {
			TCComponent rev = markedComponents.get("REV");
			System.out.println("READ IMAGE AND EXCEL: " + rev);
			List<TCComponentDataset> datasets = KUtil2.getDatasets(rev, "SnapShotViewData", "IMAN_3D_snap_shot");
			System.out.println("Find 3D Snap Shot: " + datasets);
			int dsCnt = datasets == null ? 0 : datasets.size();
			for (int j = 0; j < dsCnt; j++) {
				TCComponentDataset dataset = datasets.get(j);
				System.out.println(">> Add Image: " + dataset);
				String dsName = dataset.getStringProperty("object_name");
				File image = KUtil.getDatasetFile(dir, dataset, "Image");
				if(image != null) {
					List<ImageExcelWordInfo> imageWordInfo = getFitWord(image, dsName);
					if(imageWordInfo != null) {
						pics.addAll(imageWordInfo);
					}else {
						ImageExcelWordInfo newInfo = new ImageExcelWordInfo(null, null, null, wordDataset, picWidth, picHeight);
						newInfo.dataFile = image;
						newInfo.picName = dsName;
						pics.add(newInfo);
					}
				}
			}
			int len = IMAGE_DS_TYPES.length;
			for (int i = 0; i < len; i++) {
				List<TCComponentDataset> typeDatasets = KUtil2.getDatasets(rev, IMAGE_DS_TYPES[i], REL_REV_IMAGE);
				int typeDsCnt = typeDatasets == null ? 0 : typeDatasets.size();
				for (int j = 0; j < typeDsCnt; j++) {
					TCComponentDataset dataset = typeDatasets.get(j);
					System.out.println(">> Add Image or Excel or PDF: " + dataset);
					String dsName = dataset.getStringProperty("object_name");
					boolean isPDF = "PDF".equals(dataset.getType());
					// A PDF is kept only when its name starts with that character. It is never
					// downloaded, so only its name reaches the page.
					if(isPDF && !dsName.startsWith("图")) {
						System.out.println(">> Skip PDF");
					}else {
						File image = isPDF ? null : KUtil.getDatasetFile(dir, dataset);
						List<ImageExcelWordInfo> imageWordInfo = getFitWord(image, dsName);
						if(imageWordInfo != null) {
							pics.addAll(imageWordInfo);
						}else {
							ImageExcelWordInfo newInfo = new ImageExcelWordInfo(null, null, null, wordDataset, picWidth, picHeight);
							newInfo.dataFile = image;
							newInfo.picName = dsName;
							pics.add(newInfo);
						}
					}
				}
			}
		}
		System.out.println("All Pics: " + pics);
		// Collections.sort is stable, so entries with the same sort key keep their discovery
		// order.
		Collections.sort(pics);
		System.out.println(">> sorted: " + pics);
		return pics;
	}

	/**
	 * Returns null when no rule matches, so readImage falls back to the main template. For Excel
	 * files it returns one clone for each pair of sheet and sheet rule whose name appears in the
	 * sheet's name. That list is never null, so an Excel file with no matching sheet adds nothing.
	 */
	private List<ImageExcelWordInfo> getFitWord(File image, String imageDsName) throws Exception {
		int cnt = imageExcelWordInfos == null ? 0 : imageExcelWordInfos.size();
		if(cnt == 0) {
			return null;
		}

		// A null file, as for a PDF, gives an empty path. That skips both the Excel branch and the
		// image read.
		String path = image == null ? "" : image.getAbsolutePath().toLowerCase();
		if(path.endsWith(".xlsx") || path.endsWith(".xls")) {
			System.out.println("Read Excel");
			Workbook wb;
			try(FileInputStream in = new FileInputStream(image)) {
				wb = WorkbookFactory.create(in);
			}
			List<ImageExcelWordInfo> res = new ArrayList<ImageExcelWordInfo>();
			int sheetCnt = wb.getNumberOfSheets();
			for (int s = 0; s < sheetCnt; s++) {
				Sheet sheet = wb.getSheetAt(s);
				String sheetName = sheet.getSheetName();
				System.out.println("Find Sheet: " + sheetName);
				for (int i = 0; i < cnt; i++) {
					ImageExcelWordInfo info = imageExcelWordInfos.get(i);
					if(KUtil.isEmpty(info.sheetName) || !sheetName.contains(info.sheetName)) {
						continue;
					}
					
					int firstRowNum = sheet.getFirstRowNum();
					int lastRowNum = sheet.getLastRowNum();
					// Starts high so Math.min can lower it; lastColNum stays -1 when no row has
					// cells, and such a sheet adds no entry.
					int firstColNum = 100000;
					int lastColNum = -1;
					// Scans every row that exists to find the widest used column span across the
					// sheet.
					if(firstRowNum >= 0) {
						for (int r = firstRowNum; r <= lastRowNum; r++) {
							Row row = sheet.getRow(r);
							if(row != null) {
								if(row.getFirstCellNum() >= 0) {
									firstColNum = Math.min(firstColNum, row.getFirstCellNum());
								}
								if(row.getLastCellNum() >= 0) {
									lastColNum = Math.max(lastColNum, row.getLastCellNum());
								}
							}
						}
					}
					if(lastColNum >= 0) {
						System.out.println(String.format(">> Add to page [%d, %d], [%d, %d]", firstRowNum, firstColNum, lastRowNum, lastColNum));
						// Excel style range, e.g. A1:D10
						String range = "";
						// Columns and rows are 0-based in POI, so one is added to each. For
						// example, rows 0..9 with cells 0..3 give A1:D10; the exclusive end column
						// is already the 1-based last used column.
						range += POIUtil.formatExcelCol(firstColNum + 1);
						range += (firstRowNum + 1);
						range += ":";
						range += POIUtil.formatExcelCol(lastColNum);
						range += (lastRowNum + 1);
						System.out.println(">> format range: " + range);
						res.add(info.getClone(image, s, range, imageDsName));
					}
				}
			}
			// The workbook is closed only after all sheets have been read, because the range is
			// computed from its rows.
			wb.close();
			return res;
		}
		
		// Stays -100 for EMF files and missing files, so a size rule with positive bounds cannot
		// match them.
		int width = -100;
		int height = -100;
		if(image != null && !image.getAbsolutePath().toLowerCase().endsWith(".emf")) {
			// ImageIO.read returns null for formats it cannot decode, and this is turned into an
			// exception carrying the dataset name.
			BufferedImage bimg = ImageIO.read(image);
			if(bimg == null) {
				System.out.println("Read File Failed: " + image.getAbsolutePath());
				throw new TCException("\u7487\u8bf2\u5f47\u9365\u5267\u5896\u6fb6\u8fab\u89e6\u951b\ufffd" + imageDsName);
			}
			width = bimg.getWidth();
			height = bimg.getHeight();
		}
		System.out.println(String.format("W: %d, H: %d, Name: %s", width, height, imageDsName));
		// The first matching rule in config order wins; sheet-only rules are ignored here. For
		// example, an 800x600 image matches a rule of 810x590 because both differences are within
		// 20.
		for (int i = 0; i < cnt; i++) {
			ImageExcelWordInfo info = imageExcelWordInfos.get(i);
			if(info.imageBound != null) {
				// Size match tolerates 20 pixels
				if(Math.abs(width - info.imageBound[0]) <= 20 
						&& Math.abs(height - info.imageBound[1]) <= 20) {
					List<ImageExcelWordInfo> res = new ArrayList<ImageExcelWordInfo>();
					ImageExcelWordInfo newInfo = info.getClone(image, -1, null, imageDsName);
					res.add(newInfo);
					System.out.println(">> Find Template By Size: " + newInfo.anotherWordDataset);
					return res;
				}
			}else if(!KUtil.isEmpty(info.imageDatasetNameKey) && imageDsName.contains(info.imageDatasetNameKey)) {
				List<ImageExcelWordInfo> res = new ArrayList<ImageExcelWordInfo>();
				ImageExcelWordInfo newInfo = info.getClone(image, -1, null, imageDsName);
				res.add(newInfo);
				System.out.println(">> Find Template By Name: " + newInfo.anotherWordDataset);
				return res;
			}
		}
		return null;
	}
	
	/**
	 * Like prepareExportData, but it first turns every line into text rows, allowing wraps and
	 * splits. It then moves values up, renumbers, and groups the rows into pages. Rows are plain
	 * column-to-text maps, and null marks a blank gap row.
	 */
	public void prepareExportDataWrap(File dir, Map<String, TCComponent> markedComponents, List<Map<String, TCComponent>> markedLineComponents, Map<TCComponent, List<TCComponent>> relatedComponents) throws Exception {
		lineNum = 1;
		pageInfos.clear();
		
		List<ImageExcelWordInfo> pics = readImage(dir, markedComponents);
		
		Map<String, String> textMap = new HashMap<String, String>();
		for (String key : textConfigMap.keySet()) {
			// One text map is built per target and shared by all its pages; exportPage writes each
			// page's numbers into it just before writing that page.
			textMap.put(key, KUtil2.getMarkedPropValue(textConfigMap.get(key), markedComponents, relatedComponents));
		}
		
		List<Map<Integer, String>> tableRowData = new ArrayList<Map<Integer, String>>();
		if(KUtil.isEmpty(bookMarkImage)) {
			int rowCnt = markedLineComponents == null ? 0 : markedLineComponents.size();
			for (int r = 0; r < rowCnt; r++) {
				Map<String, TCComponent> markedLine = markedLineComponents.get(r);
				Map<Integer, List<String>> tableListData = new HashMap<Integer, List<String>>();
				int divideRowCnt = 0;
				for (Integer colNum : tableConfigMap.keySet()) {
					String config = tableConfigMap.get(colNum);
					String value;
					// Rows without an ITEM get a blank number when gaps are on, so they do not use
					// up a number.
					if(LINENUM_FLAG.equalsIgnoreCase(config)) {
						if(!markedLine.containsKey("ITEM") && lineGap > 0) {
							value = "";
						}else {
							value = (lineNum ++) + "";
						}
					}else {
						value = KUtil2.getMarkedPropValue(config, markedLine, relatedComponents);
					}
					int maxLen = -1;
					if(wrapLineConfigMap.containsKey(colNum)) {
						maxLen = wrapLineConfigMap.get(colNum);
					}
					String splitFlag = null;
					if(splitLineConfigMap.containsKey(colNum)) {
						splitFlag = splitLineConfigMap.get(colNum);
					}
					// The value is broken by length and/or split string, and the line takes as
					// many rows as its longest column. For example, column 2 in 3 parts and column
					// 5 in 1 part give 3 rows, with column 5 filled only in the first.
					List<String> divideVals = KChineseSpliter.getDivideVals(value, maxLen, splitFlag);
					divideRowCnt = Math.max(divideRowCnt, divideVals.size());
					tableListData.put(colNum, divideVals);
				}
				for (int d = 0; d < divideRowCnt; d++) {
					Map<Integer, String> tableData = new HashMap<Integer, String>();
					for (Integer colNum : tableListData.keySet()) {
						List<String> list = tableListData.get(colNum);
						// Parts are taken from the front in order; a column that runs out of parts
						// is simply left out of the later rows.
						if(list.size() > 0) {
							tableData.put(colNum, list.remove(0));
						}
					}
					tableRowData.add(tableData);
				}
				
				// After each line except the last, lineGap null rows are added, but only when the
				// next line has an ITEM.
				if(r != rowCnt - 1 && lineGap > 0) {
					Map<String, TCComponent> nextItem = markedLineComponents.get(r + 1);
					
					boolean addGap = nextItem != null && nextItem.containsKey("ITEM");
					for (int j = 0; j < lineGap; j++) {
						if(addGap) {
							tableRowData.add(null);
						}
					}
				}
			}
		}
		
		// Moving values happens before renumbering, so new numbers follow the final row order.
		moveToTop(tableRowData);
		
		// rewriteLineNum
		int newLineNum = 1;
		// Every row loses its old value in the number column. Only data values with the prefix are
		// stripped and numbered from 1, and an empty remainder gets no number. For example,
		// "#LNBolt" becomes "Bolt" with number 1, while "#LN" becomes empty with no number.
		if(rewriteLineNum != null && rewriteLineNum.length == 2) {
			int dataCol = rewriteLineNum[0];
			int lineNumCol = rewriteLineNum[1];
			int rowCnt = tableRowData.size();
			for (int i = 0; i < rowCnt; i++) {
				Map<Integer, String> rowData = tableRowData.get(i);
				if(rowData != null) {
					if(rowData.containsKey(lineNumCol)) {
						rowData.remove(lineNumCol);
					}
					if(rowData.containsKey(dataCol)) {
						String value = rowData.get(dataCol);
						if(value.startsWith(REWRITE_LINENUM_PREFIX)) {
							value = value.substring(REWRITE_LINENUM_PREFIX.length());
							rowData.put(dataCol, value);
							if(!KUtil.isEmpty(value)) {
								rowData.put(lineNumCol, newLineNum ++ + "");
							}
						}
					}
				}
			}
		}
		
		// Splits the rows into pages of endRow - startRow + 1 rows, or passes -1 when startRow is
		// 0 or less.
		List<List<Map<Integer, String>>> groupedTextList = KUtil2.groupListWithGapAdded(tableRowData, startRow <= 0 ? -1 : endRow - startRow + 1, null);
		int pageCnt = groupedTextList == null ? 0 : groupedTextList.size(); 
		int picCnt = pics == null ? 0 : pics.size();
		// Table pages when there is data and no image bookmark, otherwise one page per image. With
		// no bookmark and no data, a single text-only page is made; with a bookmark set and no
		// images, no page is made.
		if(pageCnt != 0 && KUtil.isEmpty(bookMarkImage)) {
			for (int i = 0; i < pageCnt; i++) {
				List<TableText> tableData = new ArrayList<TableText>();
				List<Map<Integer, String>> textData = groupedTextList.get(i);
				int rowCnt = textData == null ? 0 : textData.size();
				for (int r = 0; r < rowCnt; r++) {
					Map<Integer, String> dataMap = textData.get(r);
					if(dataMap != null) {
						for (Integer colNum : dataMap.keySet()) {
							// Row numbers are offsets from startRow inside the template table; a
							// null entry adds no cells but still takes up its row.
							int rowNum = startRow + r;
							String value = dataMap.get(colNum);
							tableData.add(new TableText(rowNum, colNum, value));
						}
					}
				}
				pageInfos.add(new PageInfo(wordDataset, textMap, tableData, null, null));
			}
		}else if(picCnt != 0) {
			for (ImageExcelWordInfo info : pics) {
				// Entries with neither a file nor a name produce no page.
				if(info.dataFile == null && KUtil.isEmpty(info.picName)){
					continue;
				}
				// A sheet rule makes an Excel insert with sheet index and range; anything else
				// makes a picture insert. Either way each image gets its own page on the template
				// its rule chose.
				if(!KUtil.isEmpty(info.sheetName)) {
					List<ExcelInfo> excelInfo = new ArrayList<ExcelInfo>();
					excelInfo.add(new ExcelInfo(info.sheetIndex, bookMarkImage, info.dataFile, info.sheetRange));
					pageInfos.add(new PageInfo(info.anotherWordDataset, textMap, null, null, excelInfo));
				}else {
					List<PicInfo> picInfo = new ArrayList<PicInfo>();
					picInfo.add(new PicInfo(info.width, info.height, bookMarkImage, info.dataFile, info.picName));
					pageInfos.add(new PageInfo(info.anotherWordDataset, textMap, null, picInfo, null));
				}
			}
		}else if(KUtil.isEmpty(bookMarkImage))  {
			pageInfos.add(new PageInfo(wordDataset, textMap, null, null, null));
		}
	}
	
	/**
	 * One MOVETOTOP entry: the column to move up and the optional columns that move with it.
	 */
	public static class MoveToTopConfig{
		
		int col;
		int[] subCols;
		
		public MoveToTopConfig(int col, int[] subCols) {
			this.col = col;
			this.subCols = subCols;
		}
		
	}
	
	/**
	 * For each configured column, a non-empty value moves up to the highest of the empty cells
	 * directly above it, stopping at a null gap row or a filled cell. Its sub-columns move along
	 * with it. Afterwards, rows that are left wholly empty are removed, while null gap rows are
	 * kept.
	 */
	public void moveToTop( List<Map<Integer, String>> tableRowData ) {
		int colCnt = moveToTopCols.size();
		if (colCnt <= 0) {
			return;
		}
		int rowCnt = tableRowData.size();
		if(rowCnt == 0) {
			return;
		}
		for (int i = 0; i < colCnt; i++) {
			MoveToTopConfig config = moveToTopCols.get(i);
			int colNum = config.col;
			int[] subCols = config.subCols;
			System.out.println("Reformat Col: " + colNum + " - " + Arrays.toString(subCols));
			// start from the second row, the first row has no row above to move its value to
			for (int r = 1; r < rowCnt; r++) {
				Map<Integer, String> rowData = tableRowData.get(r);
				if(rowData != null && rowData.containsKey(colNum)) {
					String value = rowData.get(colNum);
					if(!KUtil.isEmpty(value)) {
						Map<Integer, String> targetRowData = null;
						// For example, values "A", "", "", "B" in rows 0 to 3 move "B" to row 1,
						// and row 3 may then become empty.
						for (int prev = r - 1; prev >= 0; prev--) {
							Map<Integer, String> checkRowData = tableRowData.get(prev);
							if(checkRowData == null) {
								break;
							}
							String checkValue = checkRowData.get(colNum);
							if(!KUtil.isEmpty(checkValue)) {
								break;
							}
							targetRowData = checkRowData;
						}
						if(targetRowData != null) {
							// The value is removed from the source row, so that row no longer has
							// the column at all.
							targetRowData.put(colNum, rowData.remove(colNum));
							if(subCols != null) {
								for (int subCol : subCols) {
									if(subCol == colNum) {
										continue;
									}
									targetRowData.put(subCol, rowData.remove(subCol));
								}
							}
						}
					}
				}
			}
			
		}
		// Walks backwards so that removing a row does not shift rows not yet checked.
		for (int r = rowCnt - 1; r >= 0; r--) {
			Map<Integer, String> rowData = tableRowData.get(r);
			if(rowData != null) {
				boolean empty = true;
				for( String str : rowData.values() ) {
					if(!KUtil.isEmpty(str)) {
						empty = false;
						break;
					}
				}
				if(empty) {
					System.out.println("Remove Empty Row: " + r);
					tableRowData.remove(r);
				}
			}
		}
	}
	
	/**
	 * Groups the line components straight into pages of endRow - startRow + 1 lines, inserting
	 * gaps before ITEM lines. Each line then becomes one TableText per configured column. Picture
	 * and fallback pages are built exactly as in prepareExportDataWrap.
	 */
	public void prepareExportData(File dir, Map<String, TCComponent> markedComponents, List<Map<String, TCComponent>> markedLineComponents, Map<TCComponent, List<TCComponent>> relatedComponents) throws Exception {
		lineNum = 1;
		pageInfos.clear();
		
		List<ImageExcelWordInfo> pics = readImage(dir, markedComponents);
		
		Map<String, String> textMap = new HashMap<String, String>();
		for (String key : textConfigMap.keySet()) {
			textMap.put(key, KUtil2.getMarkedPropValue(textConfigMap.get(key), markedComponents, relatedComponents));
		}
		
		List<List<Map<String, TCComponent>>> groupedMarkedLineComponents = KUtil2.groupList(markedLineComponents, startRow <= 0 ? -1 : endRow - startRow + 1, lineGap, null, "ITEM");
		int pageCnt = groupedMarkedLineComponents == null ? 0 : groupedMarkedLineComponents.size(); 
		int picCnt = pics == null ? 0 : pics.size();
		if(pageCnt != 0 && KUtil.isEmpty(bookMarkImage)) {
			for (int i = 0; i < pageCnt; i++) {
				List<TableText> tableData = new ArrayList<TableText>();
				List<Map<String, TCComponent>> markedLines = groupedMarkedLineComponents.get(i);
				int rowCnt = markedLines == null ? 0 : markedLines.size();
				for (int r = 0; r < rowCnt; r++) {
					Map<String, TCComponent> markedLine = markedLines.get(r);
					if(markedLine != null) {
						int rowNum = startRow + r;
						TableText lineNumText = null;
						boolean hasData = false;
						for (Integer colNum : tableConfigMap.keySet()) {
							String config = tableConfigMap.get(colNum);
							// The number cell is held back and added only if some other cell in
							// the row has a value, and only then does the counter advance. For
							// example, a row whose values are all empty gets no number.
							if(LINENUM_FLAG.equalsIgnoreCase(config)) {
								if(!markedLine.containsKey("ITEM") && lineGap > 0) {
									continue;
								}
								lineNumText = new TableText(rowNum, colNum, lineNum + "");
								continue;
							}
							String value = KUtil2.getMarkedPropValue(config, markedLine, relatedComponents);
							if(!KUtil.isEmpty(value)) {
								hasData = true;
							}
							tableData.add(new TableText(rowNum, colNum, value));
						}
						if(lineNumText != null && hasData) {
							lineNum ++;
							tableData.add(lineNumText);
						}
					}
				}
				pageInfos.add(new PageInfo(wordDataset, textMap, tableData, null, null));
			}
		}else if(picCnt != 0) {
			for (ImageExcelWordInfo info : pics) {
				if(info.dataFile == null && KUtil.isEmpty(info.picName)){
					continue;
				}
				if(!KUtil.isEmpty(info.sheetName)) {
					List<ExcelInfo> excelInfo = new ArrayList<ExcelInfo>();
					excelInfo.add(new ExcelInfo(info.sheetIndex, bookMarkImage, info.dataFile, info.sheetRange));
					pageInfos.add(new PageInfo(info.anotherWordDataset, textMap, null, null, excelInfo));
				}else {
					List<PicInfo> picInfo = new ArrayList<PicInfo>();
					picInfo.add(new PicInfo(info.width, info.height, bookMarkImage, info.dataFile, info.picName));
					pageInfos.add(new PageInfo(info.anotherWordDataset, textMap, null, picInfo, null));
				}
			}
		}else if(KUtil.isEmpty(bookMarkImage))  {
			pageInfos.add(new PageInfo(wordDataset, textMap, null, null, null));
		}
		
	}
	
	/**
	 * Deletes each page's template, page file and inserts; export calls it only after the merge
	 * and upload.
	 */
	private void clearCache() {
		int pageCnt = pageInfos.size();
		for (int i = 0; i < pageCnt; i++) {
			pageInfos.get(i).clearCache();
		}
	}

	/**
	 * Numbers pages from 1 within this KWord. The shared files list grows across KWords, so its
	 * size gives the overall position.
	 */
	public void exportPages( File dir, List<File> files, Map<String, String> overwriteText ) throws Exception {
		if(dir == null || !dir.isDirectory()) {
			throw new Exception("Directory not found.");
		}
		if(files == null) {
			throw new Exception("'List<File> files' can't be null");
		}
		int pageCnt = pageInfos.size();
		for (int i = 0; i < pageCnt; i++) {
			exportPage(i + 1, dir, files, overwriteText, pageInfos.get(i));
		}
	}
	
	/**
	 * Copies overwriteText over the page's text map, so totals and fixed texts replace configured
	 * fields that have the same name.
	 */
	private void exportPage( int pageNum, File dir, List<File> files, Map<String, String> overwriteText, PageInfo pageInfo ) throws Exception {
		if(pageInfo == null) {
			return;
		}
		File templateFile = pageInfo.getTemplateFile(dir);
		
		if(pageInfo.textMap == null) {
			pageInfo.textMap = new HashMap<String, String>();
		}
		if(overwriteText != null) {
			for (String key : overwriteText.keySet()) {
				pageInfo.textMap.put(key, overwriteText.get(key));
			}
		}

		// exportPages always passes 1 or more; the file-count fallback only applies to a number of
		// 0 or less.
		String pageIndex = pageNum > 0 ? pageNum + "" : (files.size() + 1) + "";
		// Overall position among all page files so far. For example, the first page of a second
		// template that follows 3 earlier files gets page index 1, overall index 4 and 3 for the
		// minus-one field.
		int totalPageIndex = files.size() + 1;
		System.out.println("---------------------------------------------------------------");
		System.out.println("Export page " + pageIndex);
		pageInfo.textMap.put(FIELD_PAGEINDEX, pageIndex);
		pageInfo.textMap.put(FIELD_TOTALPAGEINDEX, totalPageIndex + "");
		pageInfo.textMap.put(FIELD_TOTALPAGEINDEX_MINUS_ONE, (totalPageIndex - 1) + "");
		// The file count plus a random UUID keeps page file names apart within the folder.
		String newFile = dir.getAbsolutePath() + File.separator + "TEMP_" + files.size() + "_" + UUID.randomUUID() + ".docx";
		pageInfo.wordFile = new File(newFile);
		
		KWordUtil.writeToWord(templateFile, pageInfo.wordFile, pageInfo.textMap, pageInfo.tableData, tableIndex, pageInfo.picInfo, pageInfo.excelInfo);
		files.add(pageInfo.wordFile);
		System.out.println("Export page " + pageIndex + " complete");
	}

	/**
	 * The first preference value is a dataset UID, or the name of another preference to read
	 * instead. Every later value is an entry of the form "flag=value" that sets one option, and
	 * unknown flags become table or text mappings.
	 */
	@SuppressWarnings("deprecation")
	private void loadConfig() throws Exception {
		System.out.println("Version 20201029 ---------------------------------------------------------------");
		System.out.println("Start Load Pref: " + prefName);
		String[] prefVals = KUtil.getPrefVals(session, prefName);
		int len = KUtil.getLen(prefVals);
		if(len == 0) {
			throw new Exception(String.format(REG.getString("prefnotconfiged.ERROR1"), prefName));
		}
		String dsUid = prefVals[0];
		// Indirection is followed once: a value with this prefix names another preference, whose
		// own first value is then used as is.
		if(dsUid.toUpperCase().startsWith("CONNOR_")) {
			prefName = dsUid;
			System.out.println(">> Refer to: " + prefName);
			prefVals = KUtil.getPrefVals(session, prefName);
			len = KUtil.getLen(prefVals);
			if(len == 0) {
				throw new Exception(String.format(REG.getString("prefnotconfiged.ERROR1"), prefName));
			}
			dsUid = prefVals[0];
		}
		TCComponent dataset = null;
		// A failed lookup is only logged; the null dataset then leads to the configuration error
		// below.
		try {
			dataset = session.stringToComponent(dsUid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(String.format(">> Template Dataset: [%s], type: [%s]", dataset, dataset == null ? "" : dataset.getType()));
		if(!(dataset != null && "MSWordX".equals(dataset.getType()))) {
			throw new Exception(String.format(REG.getString("preferror.ERROR1"), prefName));
		}
		wordDataset = (TCComponentDataset)dataset;
		for (int i = 1; i < len; i++) {
			String config = prefVals[i];
			System.out.println("Parse Config: " + config);
			// Entries with no '=' or a leading '=' are skipped; the flag is trimmed but the value
			// is kept as written.
			int ind = config.indexOf('=');
			if(ind <= 0) {
				System.out.println(">> Skip");
				continue;
			}
			String flag = config.substring(0, ind).trim();
			String configValue = config.substring(ind + 1);
			if(STARTROW_FLAG.equalsIgnoreCase(flag)) {
				// Number parsing errors for these flags are not caught, so a bad number stops
				// loading with an exception.
				startRow = Integer.parseInt(configValue);
				System.out.println(">> Set Start Row: " + startRow);
			}else if(ENDROW_FLAG.equalsIgnoreCase(flag)) {
				endRow = Integer.parseInt(configValue);
				System.out.println(">> Set End Row: " + endRow);
			}else if(TABLEINDEX_FLAG.equalsIgnoreCase(flag)) {
				tableIndex = Integer.parseInt(configValue);
				System.out.println(">> Set Table Index: " + tableIndex);
			}else if(PICWIDTH_FLAG.equalsIgnoreCase(flag)) {
				picWidth = Integer.parseInt(configValue);
				System.out.println(">> Set Pic Width: " + picWidth);
			}else if(PICHEIGHT_FLAG.equalsIgnoreCase(flag)) {
				picHeight = Integer.parseInt(configValue);
				System.out.println(">> Set Pic Height: " + picHeight);
			}else if(LINEGAP_FLAG.equalsIgnoreCase(flag)) {
				lineGap = Integer.parseInt(configValue);
				System.out.println(">> Set Line Gap: " + lineGap);
			}else if(READIMAGE_FLAG.equalsIgnoreCase(flag)) {
				bookMarkImage = configValue;
				System.out.println(">> Set Read Image: " + bookMarkImage);
			}else if(FILTERTYPE_FLAG.equalsIgnoreCase(flag)) {
				filterTypes = configValue.split(";");
				System.out.println(">> Set Filter Types: " + Arrays.toString(filterTypes));
			}else if(GRANDCHILD_FLAG.equalsIgnoreCase(flag)) {
				readGrandChild = "true".equalsIgnoreCase(configValue);
				System.out.println(">> Set Read Grand Child: " + readGrandChild);
			}else if(APPEND_WORD_FLAG.equalsIgnoreCase(flag)) {
				appendWordConfig = configValue.split(";");
				System.out.println(">> Append Word: " + Arrays.toString(appendWordConfig));
			}else if(GRANDCHILDISTARGET_FLAG.equalsIgnoreCase(flag)) {
				readGrandChildAsTarget = "true".equalsIgnoreCase(configValue);
				System.out.println(">> Set Read Grand Child As Target: " + readGrandChildAsTarget);
			}else if(GRANDCHILDTYPE_FLAG.equalsIgnoreCase(flag)) {
				grandChildTypes = configValue.split(";");
				System.out.println(">> Set Grand Child Types: " + Arrays.toString(grandChildTypes));
			}else if(TOTALPAGECOUNTPLUG_FLAG.equalsIgnoreCase(flag)) {
				addTotalPageFromMEOP = configValue;
				System.out.println(">> Set Add Total Page Count From MEOP: " + addTotalPageFromMEOP);
			}else if(MOVETOTOP_FLAG.equalsIgnoreCase(flag)) {
				// Entries are separated by ';' and each is "col" or "col=sub1,sub2", for example
				// "3=4,5;7". Unparsable entries are logged and skipped, and the column must be
				// above 0.
				String[] moveConfig = configValue.split(";");
				int cnt = KUtil.getLen(moveConfig);
				for (int m = 0; m < cnt; m++) {
					String str = moveConfig[m];
					try {
						int colNum = -1;
						int[] subCols = null;
						int splitInd = str.indexOf('=');
						if(splitInd > 0) {
							colNum = Integer.parseInt(str.substring(0, splitInd));
							String[] split = str.substring(splitInd + 1).split(",");
							int splitLen = KUtil.getLen(split);
							subCols = splitLen > 0 ? new int[splitLen] : null;
							for (int n = 0; n < split.length; n++) {
								subCols[n] = Integer.parseInt(split[n].trim());
							}
						}else {
							colNum = Integer.parseInt(str);
						}
						if(colNum > 0) {
							System.out.println(">> Move To Top Column: " + colNum + " - " + Arrays.toString(subCols));
							moveToTopCols.add(new MoveToTopConfig(colNum, subCols));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(REWRITE_LINENUM_FLAG.equalsIgnoreCase(flag)) {
				// The value must be exactly "dataCol;lineNumCol" with both numbers positive, for
				// example "3;1"; anything else is ignored.
				String[] numSplit = configValue.split(";");
				int numSplitLen = KUtil.getLen(numSplit); 
				if(numSplitLen == 2) {
					try {
						int fromCol = Integer.parseInt(numSplit[0]);
						int toCol = Integer.parseInt(numSplit[1]);
						if(fromCol > 0 && toCol > 0) {
							rewriteLineNum = new int[] { fromCol, toCol };
							System.out.println(">> Rewrite Linenum: " + Arrays.toString(rewriteLineNum));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else if(WRAPLINE_FLAG.equalsIgnoreCase(flag)) {
				// Entries look like "col=maxLen", separated by ';', for example "2=20;5=10";
				// entries with zero or negative numbers are dropped.
				String[] wrapConfig = configValue.split(";");
				int wrapCnt = KUtil.getLen(wrapConfig);
				for (int w = 0; w < wrapCnt; w++) {
					String[] wrapStr = wrapConfig[w].split("=");
					if(KUtil.getLen(wrapStr) == 2) {
						try {
							int colNum = Integer.parseInt(wrapStr[0]);
							int textCnt = Integer.parseInt(wrapStr[1]);
							if(colNum > 0 && textCnt > 0) {
								System.out.println(">> Wrap Column: " + colNum + " > " + textCnt);
								wrapLineConfigMap.put(colNum, textCnt);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else if(SPLITLINE_FLAG.equalsIgnoreCase(flag)) {
				// Entries are separated by "$;", so a split string may itself contain ';'. The
				// written sequences \n and \r are turned into real line-break characters.
				String[] wrapConfig = configValue.split("\\$;");
				int wrapCnt = KUtil.getLen(wrapConfig);
				for (int w = 0; w < wrapCnt; w++) {
					String[] wrapStr = wrapConfig[w].split("=");
					if(KUtil.getLen(wrapStr) == 2) {
						try {
							int colNum = Integer.parseInt(wrapStr[0]);
							String splitFlag = wrapStr[1];
							if(splitFlag == null || "".equals(splitFlag)) {
								continue;
							}
							System.out.println(">> Split Column: " + colNum + " > " + splitFlag );
							splitFlag = splitFlag.replace("\\n", "\n").replace("\\r", "\r");
							splitLineConfigMap.put(colNum, splitFlag);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else if(CHECKIMAGE_FLAG.equalsIgnoreCase(flag)) {
				System.out.println(">> Check Image: " + configValue);
				String[] configValueSplit = configValue.split(";");
				int configCnt = KUtil.getLen(configValueSplit);
				for (int j = 0; j < configCnt; j++) {
					String aConfigValue = configValueSplit[j];
					String[] split = aConfigValue.split("\\|");
					// The entry length picks the rule: five parts mean w|h|uid|width|height for a
					// size match, four mean name|uid|width|height for a name match, and two mean
					// sheet|uid.
					// Other lengths are ignored.
					if(KUtil.getLen(split) == 5){
						int w = Integer.parseInt(split[0]);
						int h = Integer.parseInt(split[1]);
						TCComponentDataset anotherWordDataset = null;
						int width = Integer.parseInt(split[3]);
						int height = Integer.parseInt(split[4]);
						try {
							anotherWordDataset = (TCComponentDataset)session.stringToComponent(split[2]);
						}catch (Exception e) {
							e.printStackTrace();
						}
						// A rule whose template cannot be resolved, or is not MSWordX, stops
						// loading with the preference error.
						if(anotherWordDataset == null || !"MSWordX".equals(anotherWordDataset.getType())) {
					
							throw new Exception(String.format(REG.getString("preferror.ERROR1"), prefName));
						}
						System.out.println("Find Another Dataset: " + anotherWordDataset);
						int[] imageBound = new int[] { w, h };
						ImageExcelWordInfo info = new ImageExcelWordInfo(imageBound, null, null, anotherWordDataset, width, height);
						imageExcelWordInfos.add(info);
					}else if(KUtil.getLen(split) == 4) {
						String imageDsName = split[0];
						TCComponentDataset anotherWordDataset = null;
						int width = Integer.parseInt(split[2]);
						int height = Integer.parseInt(split[3]);
						try {
							anotherWordDataset = (TCComponentDataset)session.stringToComponent(split[1]);
						}catch (Exception e) {
							e.printStackTrace();
						}
						if(anotherWordDataset == null || !"MSWordX".equals(anotherWordDataset.getType())) {
					
							throw new Exception(String.format(REG.getString("preferror.ERROR1"), prefName));
						}
						System.out.println("Find Another Dataset: " + anotherWordDataset);
						ImageExcelWordInfo info = new ImageExcelWordInfo(null, imageDsName, null, anotherWordDataset, width, height);
						imageExcelWordInfos.add(info);
					}else if(KUtil.getLen(split) == 2) {
						String sheetName = split[0];
						TCComponentDataset anotherWordDataset = null;
						try {
							anotherWordDataset = (TCComponentDataset)session.stringToComponent(split[1]);
						}catch (Exception e) {
							e.printStackTrace();
						}
						if(anotherWordDataset == null || !"MSWordX".equals(anotherWordDataset.getType())) {
					
							throw new Exception(String.format(REG.getString("preferror.ERROR1"), prefName));
						}
						System.out.println("Find Another Dataset: " + anotherWordDataset);
						ImageExcelWordInfo info = new ImageExcelWordInfo(null, null, sheetName, anotherWordDataset, -1, -1);
						imageExcelWordInfos.add(info);
					}
				}
			}else {
				// Any other flag that parses as a positive integer maps a table column, for
				// example "4=item_id"; any other flag names a text field.
				int num = -1;
				try {
					num = Integer.parseInt(flag);
				}catch (Exception e) {}
				if(num > 0) {
					tableConfigMap.put(num, configValue);
				}else {
					textConfigMap.put(flag, configValue);
				}
			}
		}
		System.out.println("Load Pref Complete: " + prefName);
		System.out.println("---------------------------------------------------------------");
	}

	public TCComponentDataset getTemplateDataset(){
		return wordDataset;
	}
	
	/**
	 * Page count from the last prepare call; it is 0 until one has run.
	 */
	public int getPageCnt() {
		return pageInfos.size();
	}
	
	/**
	 * Starts Word, fills a template at a fixed path with three text fields and an 11 by 11 grid of
	 * "row-col" cells, merges it with a second fixed file, and always closes Word in finally.
	 */
	public static void main(String[] args) {
		try {
			KWordUtil.startWord();
			Map<String, String> textMap = new HashMap<String, String>();
			textMap.put("Test", "\u935f\ufe40\u6692\u935f\ufffd1\u935f\ufe40\u6692\u935f\ufffd");
			textMap.put("\u5a34\u5b2d\u762f", "\u935f\ufe40\u6692\u935f\ufffd2\u935f\ufe40\u6692\u935f\ufffd");
			textMap.put("test3", "\u935f\ufe40\u6692\u935f\ue6c2n\u935f\ufe40\u6692\u935f\ufffd");
			List<TableText> tableData = new ArrayList<KWordUtil.TableText>();
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 11; j++) {
					tableData.add(new TableText(i, j, i + "-" + j));
				}
			}
			File wordFile = new File("C:\\proccard.docx" );
			KWordUtil.writeToWord(wordFile, null, textMap, tableData, 1, null, null);
			
			List<File> fileList = new ArrayList<File>();
			fileList.add(wordFile);
			fileList.add(new File("C:\\test.docx" ));
			KWordUtil.mergeDocFiles(new File("C:\\merge.docs"), fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			KWordUtil.closeWord();
		}
	}

}
