/*
 * Base for the FXML controllers of KFXPanel: the panel calls initData with itself after loading,
 * and an optional coverPane injected from the FXML can be shown or hidden from any thread with
 * setCoverVisible.
 */
package cn.net.ixvedex.std.fx;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

public abstract class KFXPanelController {
    
    @FXML protected AnchorPane coverPane;

    public abstract void initData(KFXPanel panel) throws Exception;
    
    public void setCoverVisible(boolean visible) {
        // Does nothing when the FXML has no coverPane; the change is queued to the FX thread and
        // the caller then blocks for 10 ms.
        if (coverPane!=null) {
            Platform.runLater(new Runnable() {
                @Override public void run() {
                    coverPane.setVisible(visible);
                }
            });
            // Give the FX thread a moment to apply the change
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
