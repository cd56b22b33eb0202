/*
 * Static helpers that check whether an item type name appears in one of two type-list preferences
 * and show SWT message boxes, plus the shared number format PrefComponent uses for double
 * properties.
 */
package cn.net.ixvedex.std.processedit.util;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.kernel.TCSession;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ProcessUtil {
    //数据库的连接信息
    public static final String PREF_DB_CONN = "Connor_DBConn_Oracle_TC";
    /**
     * Shared and mutable; it prints without trailing zeros or a needless decimal point, so 3.0
     * becomes "3" and 2.50 "2.5".
     */
    public static DecimalFormat DF = new DecimalFormat( "#.##########################################" );

    public static final String PREF_MEOP_ITEMTYPE = "Connor_AVIC_MEOP_Types";
    public static final String PREF_MEPROCESS_ITEMTYPE = "Connor_AVIC_MEProcess_Types";

    /**
     * An empty name is rejected before the preference is read; otherwise the result is true only
     * when the name matches an entry exactly.
     */
    public static boolean isMEOP(TCSession session, String itemTypeName) throws Exception {
        if (KUtil.isEmpty(itemTypeName)) {
            return false;
        }
        String[] types = KUtil.getPrefVals(session, PREF_MEOP_ITEMTYPE);
        if (KUtil.inArray(itemTypeName, types) >= 0) {
            return true;
        }
        return false;
    }

    public static boolean isMEProcess(TCSession session, String itemTypeName) throws Exception {
        if (KUtil.isEmpty(itemTypeName)) {
            return false;
        }
        String[] types = KUtil.getPrefVals(session, PREF_MEPROCESS_ITEMTYPE);
        if (KUtil.inArray(itemTypeName, types) >= 0) {
            return true;
        }
        return false;
    }

    public static void errorSWT(Shell shell, String message, String title) {
        showDialog(shell, message, title, SWT.ICON_ERROR);
    }

    /**
     * The OK button is always added and type picks the icon; open blocks until the user closes the
     * box.
     */
    public static void showDialog(Shell shell, String message, String title, int type) {
        MessageBox dialog = new MessageBox(shell, SWT.OK | type);
        dialog.setText(title);
        dialog.setMessage(message);
        dialog.open();
    }
}
