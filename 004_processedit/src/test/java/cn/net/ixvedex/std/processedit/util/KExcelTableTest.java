/*
 * Writes a three-row workbook to a temporary file and checks a table built over it. At first every
 * row shows and nothing is selected, so the selection map is empty. A search keyed by column title
 * narrows the rows, and the selected row's values come back under the configured columns. An empty
 * search brings back all rows.
 */
package cn.net.ixvedex.std.processedit.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KExcelTableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void searchNarrowsRowsAndSelectionGivesConfiguredColumns() throws Exception {
		File xlsx = tmp.newFile("choose.xlsx");
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet();
		Object[][] rows = { { "A100", "Bolt", 3.0 }, { "A200", "Nut", 1.5 }, { "B100", "Bolt long", 2.0 } };
		for (int i = 0; i < rows.length; i++) {
			XSSFRow row = sheet.createRow(i);
			row.createCell(0).setCellValue((String) rows[i][0]);
			row.createCell(1).setCellValue((String) rows[i][1]);
			row.createCell(2).setCellValue((Double) rows[i][2]);
		}
		FileOutputStream out = new FileOutputStream(xlsx);
		wb.write(out);
		out.close();

		// Each Config pairs a title and a sheet column letter with extra info, read back by
		// getAdditionalInfo, and a number. Only columns A and C are configured, so the name in
		// column B is never returned.
		List<KExcelTable.Config> configs = Arrays.asList(new KExcelTable.Config("Code", "A", "item_id", 100),
				new KExcelTable.Config("Qty", "C", "quantity", 80));
		KExcelTable table = new KExcelTable(configs, xlsx.getAbsolutePath());
		assertEquals(3, table.getTable().getRowCount());
		assertEquals(0, table.getSelectedData().size());

		// The search key is the column title, not the letter. Only B100 in column A contains a B.
		table.performSearch(Collections.singletonMap("Code", "B"));
		assertEquals(1, table.getTable().getRowCount());
		table.getTable().setRowSelectionInterval(0, 0);
		// The quantity was written as the number 2.0 but comes back as the text "2". Values follow
		// configuration order, Code before Qty.
		assertEquals(Arrays.asList("B100", "2"), Arrays.asList(table.getSelectedData().values().toArray()));
		assertEquals("quantity", table.getSelectedData().keySet().toArray(new KExcelTable.Config[0])[1].getAdditionalInfo());

		table.performSearch(new HashMap<String, String>());
		assertEquals(3, table.getTable().getRowCount());
	}
}
