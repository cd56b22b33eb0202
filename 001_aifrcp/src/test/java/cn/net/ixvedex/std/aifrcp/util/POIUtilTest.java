/*
 * Checks the 1-based numbering of formatExcelCol, including the step to three letters: A to ZZ are
 * 26 + 676 = 702 columns, so 703 is AAA.
 */
package cn.net.ixvedex.std.aifrcp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class POIUtilTest {

	@Test
	public void formatExcelColGivesLetters() {
		assertEquals("A", POIUtil.formatExcelCol(1));
		assertEquals("Z", POIUtil.formatExcelCol(26));
		assertEquals("AA", POIUtil.formatExcelCol(27));
		assertEquals("AAA", POIUtil.formatExcelCol(703));
	}
}
