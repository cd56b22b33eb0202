/*
 * Eclipse view that embeds the Swing ProcessPropertyEditor through an SWT_AWT frame and passes it
 * single-object selections. createContent builds the frame, the applet and the editor.
 * processEmptySelection sends each new object to the editor on a new thread.
 */
package cn.net.ixvedex.std.processedit.processview;

import cn.net.ixvedex.std.processedit.util.ProcessUtil;

import com.teamcenter.rac.ui.views.AbstractContentViewPart;

import java.awt.Frame;
import java.util.List;

import javax.swing.JApplet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

public class ProcessPropertyView extends AbstractContentViewPart {

	public static final String ID = ProcessPropertyView.class.getName();
	
	private ProcessPropertyEditor panel;
	private Object currentObj = null;

	@Override
	protected void processEmptySelection(IWorkbenchPart part, List<Object> list) {
		// Empty and multi-object selections are ignored.
		if(list == null || list.size()!=1) {
			return;
		}
		
		final Object target = list.get(0);
		// Re-selecting the current object does nothing; currentObj is updated before the thread
		// starts.
		if(target!=null && !target.equals(currentObj)) {
			System.out.println("Select: "+target);
			currentObj = target;
			new Thread(new Runnable() {
				@Override
				public void run() {
					panel.updateSelection(target);
				}
			}).start();
		}
	}

	public ProcessPropertyView() {
        setProcessNullSelectionsEnabled(true);
        setUseScrolledForm(false);
        setShowHeader(true);
        setMultiSelectionSupported(true);
        setUISupportsAssociate(false);
        setUISupportsSetScope(false);
        setUISupportsViewLocking(true);
        setUseInitialInputJobEnabled(false);
        setProcessSelectionFromSiblingViewEnabled(true);
    }
	
	@Override
	protected void createContent(Composite parent) {
		System.out.println("Init UI...");
		parent.setLayout(new FillLayout());
		
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host AWT content in this composite.
		Composite swt_compostite = new Composite(parent, SWT.EMBEDDED);
		Frame awt_frame = SWT_AWT.new_Frame(swt_compostite);
		
		JApplet applet = new JApplet();
		panel = new ProcessPropertyEditor();
		try {
			panel.initUI();
			
		}catch(Exception e) {
			ProcessUtil.errorSWT(this.getViewSite().getShell(),e.getMessage(),"");
			e.printStackTrace();
			// On failure the error is shown in an SWT dialog and nothing is added to the frame.
			return;
		}
		applet.add(panel);
		awt_frame.add(applet);
		System.out.println("Init UI Complete");
	}

}
