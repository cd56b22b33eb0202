/*
 * Dialog controller whose init does no setup and always reports success.
 */
package cn.net.ixvedex.std.processedit.processview.safeicon;

import cn.net.ixvedex.std.aifrcp.KDialogController;

public class SafeIconDialogController extends KDialogController {
    @Override
    public boolean init() throws Exception {
        return true;
    }
}
