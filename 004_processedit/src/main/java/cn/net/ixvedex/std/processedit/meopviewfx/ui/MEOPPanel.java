/*
 * Hosts a JavaFX panel inside a Swing window, styled with style.css, that follows the current
 * selection. updateSelection unwraps the selected object to a BOM line and hands it to refreshUI,
 * which delegates to the controller built by the superclass.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.ui;

import cn.net.ixvedex.std.fx.KFXPanel;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.util.MessageBox;

import java.awt.Window;

public class MEOPPanel extends KFXPanel
{
    private MEOPPanelController controller;
    
    public MEOPPanel(Window dialog)
    {
        super(dialog, MEOPPanel.class,"style.css");
        // The controller created by the superclass must be a MEOPPanelController, or this cast
        // fails.
        controller = (MEOPPanelController)aifController;
        
    }


    /**
     * Refreshes the UI for the given BOM line.
     *
     * @throws Exception
     */
    public void refreshUI(TCComponentBOMLine targetLine) throws Exception
    {
        controller.refreshUI(targetLine);
    }


    /**
     * 选择时触发。
     */
    public synchronized void updateSelection(Object targetObj)
    {
        System.out.println("Update: " + targetObj);
        // Unwrapping runs context first, then node, so a context that wraps a node still reaches
        // the BOM line; anything else is ignored.
        if (targetObj != null && targetObj instanceof AIFComponentContext)
        {
            targetObj = ((AIFComponentContext) targetObj).getComponent();
        }
        if (targetObj != null && targetObj instanceof BOMLineNode)
        {
            targetObj = ((BOMLineNode) targetObj).getComponent();
        }
        if (targetObj != null && targetObj instanceof TCComponentBOMLine)
        {
            TCComponentBOMLine targetLine = (TCComponentBOMLine) targetObj;
            
            try
            {
                refreshUI(targetLine);
            }
            catch (Exception e)
            {
                // Refresh failures are shown in a message box over the parent dialog and printed,
                // not rethrown.
                MessageBox.post(this.getParentDialog(), e);
                e.printStackTrace();
            }
            
        }
    }

}
