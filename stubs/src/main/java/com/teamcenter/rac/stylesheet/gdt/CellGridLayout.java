// Stand-in for the host client's CellGridLayout (the host is not on these machines): a grid of
// equal cells, cols to a row, that adds rows as cells are added (rows is the planned row count).
package com.teamcenter.rac.stylesheet.gdt;

import java.awt.GridLayout;

public class CellGridLayout extends GridLayout {

	public CellGridLayout(int rows, int cols) {
		super(0, cols, 2, 2);
	}
}
