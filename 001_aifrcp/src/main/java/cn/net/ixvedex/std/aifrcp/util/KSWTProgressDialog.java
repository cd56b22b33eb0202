/*
 * Shows a dialog with a title, a message label, a progress bar and an optional second label, and
 * no buttons. Constructors only store settings; openDialog posts open() to the display thread,
 * where configureShell and createContents build the widgets. Every update method and closeDialog
 * post their change through asyncExec too, so they may be called from worker threads. Because
 * asyncExec runs runnables in posting order, updates posted after openDialog find the widgets
 * already built.
 */
package cn.net.ixvedex.std.aifrcp.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 基于SWT的进度对话框，可显示主消息、进度条及可选的子消息
 */
public class KSWTProgressDialog extends Dialog{

    /**
     * showSubMessage decides whether a second label exists; without it, sub-message updates are
     * dropped.
     */
    public KSWTProgressDialog(Shell parent, String title, String message,
            int shellStyle, boolean indeterminate, boolean showSubMessage)
    {
        super(parent);
        m_title = title;
        m_message = message;
        this.indeterminate = indeterminate;
        this.showSubMessage = showSubMessage;
        // A non-positive shellStyle selects the default style combined with the default
        // orientation.
        if(shellStyle <= 0)
        {
            setShellStyle(SWT.BORDER | SWT.TITLE | SWT.RESIZE | SWT.PRIMARY_MODAL | Window.getDefaultOrientation());
        } else
        {
            setShellStyle(shellStyle);
        }
    }

    public KSWTProgressDialog(Shell parent, String title, String message,
            int shellStyle, boolean indeterminate)
    {
        this(parent, title, message, shellStyle, indeterminate, false);
    }

    public KSWTProgressDialog(Shell parent, String title, String message){
        this(parent, title, message, 0, false, false);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(m_title);
    }

    /**
     * Left empty so the button bar gets no OK or Cancel buttons.
     */
    protected void createButtonsForButtonBar(Composite parent){}

    @Override
    protected Control createContents(Composite parent)
    {
        super.createContents(parent);
        getShell().setText(m_title);
        // This is the dialog area composite built by the superclass, and the GridData below relies
        // on its grid layout.
        Composite composite = (Composite)getDialogArea();
        label = new Label(composite, SWT.NONE);
        label.setText(m_message);
        m_progressBar = new ProgressBar(composite, indeterminate ? SWT.INDETERMINATE : SWT.NONE);
        // Every row fills the width, so all widgets share the same horizontal layout.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gridData);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        m_progressBar.setLayoutData(gridData);
        if (this.showSubMessage){
            this.subLabel = new Label(composite, SWT.NONE);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            subLabel.setLayoutData(gridData);
        }
        return composite;
    }

    /**
     * Sets the bar to value out of count and leaves the label as it is, e.g. (3, 10) shows 3 of
     * 10.
     */
    public void updateProgress(int value, int count){
        updateProgress(null, value, count);
    }

    public void updateMessage(String message){
        // A count of -1 leaves the bar unchanged, so only the label text changes.
        updateProgress(message, -1, -1);
    }

    public void updateSubMessage(String suMessage){
        updateSubProgress(suMessage, -1, -1);
    }

    public void updateProgress(String message, final int value, final int count){
        Display.getDefault().asyncExec(() -> {
            if(message != null)
            {
                label.setText(message);
            }
            // A count of zero or less skips the bar; otherwise the maximum is set first so value
            // is measured against the new count.
            if(count > 0)
            {
                m_progressBar.setMaximum(count);
                m_progressBar.setSelection(value);
            }
        });
    }

    public void updateSubProgress(String subMessage, final int value, final int count){
        Display.getDefault().asyncExec(() -> {
            // Without showSubMessage there is no sub-label, so the text is dropped while the bar
            // part still applies.
            if (subMessage != null && subLabel != null){
                subLabel.setText(subMessage);
            }
            if(count > 0)
            {
                m_progressBar.setMaximum(count);
                m_progressBar.setSelection(value);
            }
        });
    }

    public void openDialog(){
        Display.getDefault().asyncExec(() -> open());
    }

    public void closeDialog(){
        Display.getDefault().asyncExec(() -> close());
    }

    private String m_title = "";
    private String m_message = "";
    private ProgressBar m_progressBar;
    private boolean indeterminate;
    private Label label;
    private Label subLabel;
    private boolean showSubMessage;
}
