/*
 * Opens a classification dialog for one class and records the instance the user picks without
 * assigning it. Later the caller reads it with getSelected and assigns it to a chosen BOM line
 * with doAssign, which hands the recorded pick to the superclass handler.
 */
package cn.net.ixvedex.std.processedit.processview;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.AIFDesktop;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.classification.common.G4MInClassDialog;
import com.teamcenter.rac.cme.bvr.connect.assign.AssignResourceCommand;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.Utilities;

import java.util.Arrays;

public class KAssignResourceCommand extends AssignResourceCommand {

	private AIFComponentContext[] selectedContexts;
	private G4MInClassDialog classDialog;
	
    public KAssignResourceCommand(String expandClass,final TCComponent typeIndicator) {
        super(AIFDesktop.getActiveDesktop().getFrame(),
              AIFUtility.getCurrentApplication(),
              new AIFComponentContext[] {new AIFComponentContext(null, typeIndicator, "") });
        // The empty override turns calls that show or hide the occurrence-type selector into
        // no-ops.
        G4MInClassDialog m_dialog = new G4MInClassDialog(AIFUtility.getCurrentApplication(), 0, true, true, false, expandClass, null){
        	@Override
			public void setOccurrenceTypeSelectionVisible(boolean flag) {
			}
        };
        m_dialog.setModal(true);
        m_dialog.addG4MInClassDialogListener(this);
        m_dialog.getContext().addTableSelectionListener(this);
        m_dialog.getContext().addG4MInstanceListener(this);
        this.setRunnable(m_dialog);
        // Stores this dialog in the superclass field named m_dialog, so superclass code that reads
        // that field uses this dialog.
        Utilities.setPrivateField(this, "m_dialog", m_dialog);
    }
    
    @Override
    public void executeCommand() throws TCException {
    	
    	super.executeCommand();
    }
    
    /**
     * Does not call super, so a pick is only recorded; it is logged with the occurrence type.
     */
    @Override
    public void inClassDialogInstanceSelected(AIFComponentContext[] contexts, G4MInClassDialog dialog) {
    	System.out.println("Select: "+Arrays.toString(contexts)+" -> "+dialog.getOccurrenceType());
    	this.selectedContexts = contexts;
    	this.classDialog = dialog;
    }

	public TCComponent getSelected() {
		// Null until a selection has been made; otherwise the first picked component.
		if(KUtil.getLen(selectedContexts)==0) return null;
		return (TCComponent) selectedContexts[0].getComponent();
	}

	/**
	 * Uses the contexts and dialog from the last selection, with the given line set as the paste
	 * target first.
	 */
	public void doAssign(TCComponentBOMLine line) {
    	AIFComponentContext[] targets = { new AIFComponentContext(null, line, "") };
    	this.setPasteTarget(targets);
    	super.inClassDialogInstanceSelected(selectedContexts, classDialog);
	}
    
}
