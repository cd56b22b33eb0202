// Stand-in for the host client's open command: opens a dataset's first file with the desktop's
// program for it; other objects are printed.
package com.teamcenter.rac.commands.open;

import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentDataset;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;

public class OpenCommand extends AbstractAIFCommand {

	private final TCComponent comp;

	public OpenCommand(Frame frame, TCComponent comp) {
		this.comp = comp;
	}

	@Override
	protected void executeCommand() throws Exception {
		System.out.println("Open: " + comp);
		// Here non-datasets are only printed, while the host opens them.
		if (comp instanceof TCComponentDataset) {
			File[] files = ((TCComponentDataset) comp).getFiles("");
			if (files.length > 0 && Desktop.isDesktopSupported()) Desktop.getDesktop().open(files[0]);
		}
	}
}
