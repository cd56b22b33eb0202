/*
 * Loads an FXML view named after the concrete subclass, with its controller, and then has that
 * controller fill in data. This happens in the constructors when embedded under a host window, or
 * in start when run as a standalone JavaFX application. Errors from loading or data setup are
 * printed and passed to post, which uses a MessageBox over the parent window when there is one and
 * a JavaFX Alert otherwise. The Scene is built lazily around the loaded root.
 */
package cn.net.ixvedex.std.fx;

import com.sun.javafx.util.Logging;
import com.teamcenter.rac.util.MessageBox;

import java.awt.Window;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

public abstract class KFXPanel extends Application {
    
    // Keep the FX runtime alive after its windows close and silence CSS warnings
    static {
        Platform.setImplicitExit(false);
        Logging.getCSSLogger().disableLogging();
    }

    protected Scene scene;

    protected KFXPanelController aifController;

    protected Parent root;

    protected String cssForm;
    
    protected Window parentDialog;
    
    public KFXPanel(Window dialog) {
        // The parent is set first so errors raised by initUI or initData can be shown over it;
        // initUI must precede initData because it loads the controller.
        setParentDialog(dialog);
        initUI();
        initData();
    }
    
    public KFXPanel(Window dialog, Class<?> clazz, String css) {
        setParentDialog(dialog);
        // Resolved relative to the given class before initUI, since initUI attaches the stylesheet
        // only when cssForm is already set.
        cssForm = clazz.getResource(css).toExternalForm();
        initUI();
        initData();
    }
    
    public void setParentDialog(Window dialog) {
        this.parentDialog = dialog;
    }
    
    public Window getParentDialog() {
        return parentDialog;
    }
    
    public Parent getRoot() {
        return root;
    }
    
    public KFXPanelController getController() {
        return aifController;
    }

    public Scene getScene() {
        if (scene == null) {
            // Built once and reused; a null fill leaves the scene background transparent.
            scene = new Scene(root);
            scene.setFill(null);
        }
        return scene;
    }
    
    public void initData() {
        try {
            aifController.initData(this);
        } catch (Exception e) {
            e.printStackTrace();
            post(parentDialog, e.getMessage(), "", 1);
        }
    }
    
    protected void initUI() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            // The FXML file is named after the concrete subclass
            String resource = getClass().getSimpleName() + ".fxml";
            // For a subclass MyPanel this looks up MyPanel.fxml next to that class.
            fxmlLoader.setLocation(getClass().getResource(resource));
            root = fxmlLoader.load();
            aifController = fxmlLoader.getController();
            if (cssForm!=null) { root.getStylesheets().add(cssForm); }
        } catch (Exception e) {
            e.printStackTrace();
            post(parentDialog, e.getMessage(), "", 1);
        }
    }
    
    public static void post(Window dialog ,final String msg, final String title, final int msgType) {
        // Without a parent window the Alert is queued on the FX thread, so post can be called from
        // any thread; msgType is not used on that path.
        if (dialog==null) {
            Platform.runLater(
                new Runnable() {
                    public void run() { 
                        Alert alert = new Alert(Alert.AlertType.INFORMATION); 
                        alert.setTitle(title);
                        alert.setHeaderText(""); 
                        alert.setContentText(msg); 
                        alert.showAndWait(); 
                    }
                }
            );
        } else {
            MessageBox.post(dialog, msg, title, msgType);
        }
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        initUI();
        initData();
        primaryStage.setScene(getScene());
        primaryStage.show();
    }
    
    public static void main(String[] args) {
        launch(args);
    }

}
