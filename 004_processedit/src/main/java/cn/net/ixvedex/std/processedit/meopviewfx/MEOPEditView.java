package cn.net.ixvedex.std.processedit.meopviewfx;

import cn.net.ixvedex.std.processedit.meopviewfx.ui.MEOPPanel;

import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.ui.views.AbstractContentViewPart;

import java.util.List;

import javafx.application.Platform;
import javafx.embed.swt.FXCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * View part that shows the single selected object in a JavaFX panel embedded in the SWT view.
 */
public class MEOPEditView extends AbstractContentViewPart {

	public static final String ID = MEOPEditView.class.getName();

	private Object currentObj = null;
	private MEOPPanel meopPanel;

	@Override
	protected void processEmptySelection(IWorkbenchPart workbenchPart,
			List<Object> list) {
		// Empty and multi-object selections are ignored, and the previous selection stays shown.
		if (list == null || list.size() != 1) {
			return;
		}
		Object target = list.get(0);
		if (target == null) {
			return;
		}
		// Reselecting the same object does nothing, so the panel is only refreshed when the
		// selection actually changes.
		if (!target.equals(currentObj)) {
			System.out.println("Select: " + target);
			currentObj = target;

			// The update runs on a new thread, off the SWT thread; if the panel is not yet built,
			// the selection is recorded as current and shown when the panel is built.
			final MEOPPanel panel = meopPanel;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (panel != null) {
						panel.updateSelection(target);
					}
				}
			}).start();
		}
	}

	public MEOPEditView() {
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
		final FXCanvas fxCanvas = new FXCanvas(parent, SWT.CENTER);
		// The panel and scene must be created on the JavaFX thread (the SWT thread, which also
		// takes the selection); until this runs, meopPanel stays null.
		Platform.runLater(() -> {
			meopPanel = new MEOPPanel(AIFUtility.getCurrentApplication().getDesktop());
			fxCanvas.setScene(meopPanel.getScene());
			System.out.println("Init UI Complete");
			final Object target = currentObj;
			if (target != null) {
				new Thread(() -> meopPanel.updateSelection(target)).start();
			}
		});
	}

}
