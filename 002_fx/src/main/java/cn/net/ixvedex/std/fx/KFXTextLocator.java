/*
 * Tracks which control last took focus for text entry, its caret position and when focus arrived;
 * subclasses decide how insertText uses them.
 */
package cn.net.ixvedex.std.fx;

import java.util.Date;

import javafx.scene.control.Control;

public abstract class KFXTextLocator {
    private Control currentControl;
    protected int currentCaret;
    public long focuseTime;
    
    public void clearLocatorData() {
        currentControl = null;
        currentCaret = 0;
    }
    
    public Control getCurrentControl() {
        return currentControl;
    }
    
    /**
     * A newly focused control starts with its caret at 0; the focus time is in milliseconds since
     * the epoch.
     */
    public void updateControl(Control control) {
        currentControl = control;
        currentCaret = 0;
        focuseTime = new Date().getTime();
    }
    
    public abstract void insertText(String txt);
}
