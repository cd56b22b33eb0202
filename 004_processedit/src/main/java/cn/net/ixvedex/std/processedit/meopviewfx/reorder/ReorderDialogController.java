/*
 * Controller for the reorder dialog whose init always succeeds and does no setup.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.reorder;

import cn.net.ixvedex.std.aifrcp.KDialogController;

public class ReorderDialogController extends KDialogController {
    public ReorderDialogController(){
    }

    @Override
    public boolean init() throws Exception {
        return true;
    }
}
