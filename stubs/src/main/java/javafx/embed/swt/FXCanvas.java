// Stand-in for JavaFX's FXCanvas (javafx.embed.swt, which no registry serves): an SWT canvas
// whose scene is shown in a JavaFX window (Stage) of its own. Like the real one, the first canvas
// starts JavaFX on the SWT thread, its GTK events passed on to SWT's handler, so JavaFX runs while
// the SWT event loop runs. Known limit: the scene is not drawn inside the SWT parent; the window
// closes when the canvas is disposed.
package javafx.embed.swt;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import com.teamcenter.rac.util.Utilities;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FXCanvas extends Canvas {

	private Scene scene;
	private Stage stage;

	public FXCanvas(Composite parent, int style) {
		super(parent, style);
		if (System.getProperty("javafx.embed.eventProc") == null) {
			// JavaFX runs on this SWT thread and its GTK events pass on to SWT's handler
			System.setProperty("javafx.embed.isEventThread", "true");
			System.setProperty("javafx.embed.eventProc", String.valueOf(Utilities.getPrivateField(getDisplay(), "eventProc")));
			Platform.setImplicitExit(false);
			Platform.startup(() -> { });
		}
		addDisposeListener(e -> Platform.runLater(() -> { if (stage != null) stage.close(); }));
	}

	public void setScene(Scene newScene) {
		scene = newScene;
		Runnable show = () -> {
			if (stage == null)
				stage = new Stage();
			stage.setScene(newScene);
			stage.show();
		};
		if (Platform.isFxApplicationThread())
			show.run();
		else
			Platform.runLater(show);
	}

	public Scene getScene() {
		return scene;
	}
}
