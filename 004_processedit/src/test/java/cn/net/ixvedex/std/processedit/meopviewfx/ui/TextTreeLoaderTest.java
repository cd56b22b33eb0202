/*
 * Checks how the text library is built from Excel datasets found through two preferences. One
 * names the common folder and one names the personal folder. Each sheet becomes a top-level entry
 * of the returned map in the order found, and cells further to the right are nested under the row
 * above. A real value comes either from the column given in the common preference or from a cell
 * flagged with #RV#. Empty sheets are skipped, and so are sheet names already seen.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import static org.junit.Assert.assertEquals;

import cn.net.ixvedex.std.processedit.meopviewfx.MeopTest;
import cn.net.ixvedex.std.processedit.meopviewfx.bean.TextBean;

import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class TextTreeLoaderTest {

	/**
	 * A row is appended at the next free index. The column of a cell gives its nesting depth.
	 * Empty strings leave that cell absent, so a row can start deeper in the tree.
	 */
	private static void row(XSSFSheet sheet, String... cells) {
		XSSFRow r = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].isEmpty()) r.createCell(i).setCellValue(cells[i]);
		}
	}

	@Test
	public void eachSheetIsATreeAndTheRealValueColumnOrFlagGivesTheText() throws Exception {
		MeopTest.DIR.mkdirs();
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(MeopTest.DIR, "common.xlsx"))) {
			XSSFSheet s = wb.createSheet("Turning");
			row(s, "Roughing");
			// Column 2 holds the real value of Face, because the common preference names column 2
			// as the real value column.
			row(s, "", "Face", "Face end to length");
			row(s, "", "Bore");
			row(s, "Finishing");
			row(s, "", "Polish");
			wb.createSheet("Empty");
			wb.write(out);
		}
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(MeopTest.DIR, "mine.xlsx"))) {
			// This Turning sheet repeats a name already loaded from the common workbook, so it
			// adds nothing to the map.
			row(wb.createSheet("Turning"), "Other");
			XSSFSheet s = wb.createSheet("Mine");
			row(s, "Deburr");
			row(s, "", "Edges");
			// A #RV# cell gives Edges its real value rather than becoming a child of it.
			row(s, "", "", "#RV#Deburr all edges");
			wb.write(out);
		}
		// The common preference points at a folder that holds common.xlsx. The personal preference
		// points at a folder whose subfolder holds mine.xlsx.
		MeopTest.start("bl_meop_op10", "<object uid=\"t_ds1\" type=\"MSExcelX\"><file ref=\"excel\" path=\"common.xlsx\"/></object>"
				+ "<object uid=\"t_lib\" type=\"Folder\"><prop name=\"contents\" ref=\"t_ds1\"/></object>"
				+ "<object uid=\"t_ds2\" type=\"MSExcelX\"><file ref=\"excel\" path=\"mine.xlsx\"/></object>"
				+ "<object uid=\"t_user\" type=\"Folder\"><prop name=\"object_name\">jdoe</prop><prop name=\"contents\" ref=\"t_ds2\"/></object>"
				+ "<object uid=\"t_personal\" type=\"Folder\"><prop name=\"contents\" ref=\"t_user\"/></object>"
				+ "<preference name=\"Connor_AVIC_GXBZ_Common_Folder\"><value>t_lib#RealValue#2</value></preference>"
				+ "<preference name=\"Connor_AVIC_GXBZ_Personal_Folder\"><value>t_personal</value></preference>");

		Map<String, TextBean> text = new TextTreeLoader(TCSession.getCurrent()).loadText();
		assertEquals(Arrays.asList("Turning", "Mine"), new ArrayList<>(text.keySet())); // empty and repeated sheets are left out
		TextBean rough = text.get("Turning").children.get(0);
		assertEquals("Roughing", rough.getDisplayValue());
		assertEquals(2, rough.children.size());
		assertEquals("Face end to length", rough.children.get(0).getRealValue());
		// Bore has no cell in column 2, so its real value is its own text.
		assertEquals("Bore", rough.children.get(1).getRealValue());
		assertEquals("Polish", text.get("Turning").children.get(1).children.get(0).getRealValue());
		assertEquals("Deburr all edges", text.get("Mine").children.get(0).children.get(0).getRealValue());
	}
}
