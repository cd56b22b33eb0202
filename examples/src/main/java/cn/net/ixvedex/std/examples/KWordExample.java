package cn.net.ixvedex.std.examples;

import cn.net.ixvedex.std.processedit.word.KWord;
import cn.net.ixvedex.std.processedit.word.KWordUtil;

import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.cme.application.MFGLegacyApplication;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Exports the Word process card of one BOM line, as a caller of KWord does: the preference names
 * the template and its fields; the card is uploaded to the line's revision.
 * Usage: KWordExample <data.xml> <target line uid> <preference> <ME target revision uid>
 */
public class KWordExample {

	public static void main(String[] args) throws Exception {
		TCSession session = TCSession.load(new File(args[0]));
		TCComponentBOMLine line = (TCComponentBOMLine) session.stringToComponent(args[1]);
		// Set before KWord is built, with the line as the application's context.
		AIFUtility.setCurrentApplication(new MFGLegacyApplication(session, line));
		TCComponentItemRevision meTarget = (TCComponentItemRevision) session.stringToComponent(args[3]);
		// Started before the export and closed in finally, even when the export fails.
		KWordUtil.startWord();
		try {
			// args[2] names the preference that holds the template and its fields.
			List<KWord> kWords = List.of(new KWord(session, args[2]));
			KWord.export(session, kWords, line.getItem().getProperty("item_id") + " process card", line.getItemRevision(),
					List.of(line), List.of(meTarget), true, Map.of("Designer", session.getUser().getProperty("user_name")), null);
		} finally {
			KWordUtil.closeWord();
		}
	}
}
