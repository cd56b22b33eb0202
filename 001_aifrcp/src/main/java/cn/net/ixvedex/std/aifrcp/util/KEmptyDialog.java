/*
 * A dialog subclass that adds nothing; it only passes false to the superclass constructor.
 */
package cn.net.ixvedex.std.aifrcp.util;

import com.teamcenter.rac.aif.AbstractAIFDialog;

/**
 * 空的非模态对话框外壳
 */
public class KEmptyDialog extends AbstractAIFDialog{

    public KEmptyDialog()
    {
        super(false);
    }

}
