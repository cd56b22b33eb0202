package cn.net.ixvedex.std.aifrcp.util;

import java.text.DecimalFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

public class POIUtil {

	/**
	 * No forced zeros: 3.0 formats as "3" and 1.25 as "1.25".
	 */
	public static DecimalFormat DF = new DecimalFormat("#.##########################################");

	/**
	 * The cell at 0-based col as text; a formula gives its cached result, a missing row or cell
	 * gives "".
	 */
	public static String getValue(Row row, int col) {
		Cell cell = row == null ? null : row.getCell(col);
		if (cell == null)
			return "";
		// A formula cell is classified by its cached result and is not evaluated here; an error or
		// blank result falls to the default and gives "".
		int type = cell.getCellType();
		if (type == Cell.CELL_TYPE_FORMULA)
			type = cell.getCachedFormulaResultType();
		switch (type) {
		case Cell.CELL_TYPE_STRING:
			return cell.getStringCellValue();
		case Cell.CELL_TYPE_NUMERIC:
			return DF.format(cell.getNumericCellValue());
		case Cell.CELL_TYPE_BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}

	/**
	 * 1-based column number to Excel letters: 1 gives A, 26 gives Z, 27 gives AA.
	 */
	public static String formatExcelCol(int col) {
		// CellReference counts columns from 0, hence col - 1.
		return CellReference.convertNumToColString(col - 1);
	}
}
