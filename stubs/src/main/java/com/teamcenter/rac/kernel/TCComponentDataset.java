// Stand-in for the host client's dataset (the host is not on these machines): its named references
// are file objects (ref_list) that point to real files; downloads are copies named by their
// original file names, uploads are copied into the session's file store.
package com.teamcenter.rac.kernel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TCComponentDataset extends TCComponent {

	void addFile(String ref, File file) throws TCException {
		TCComponent f = session.newComponent("ImanFile", null);
		f.props.put("original_file_name", file.getName());
		f.props.put("ref_name", ref);
		f.props.put("file_path", file.getAbsolutePath());
		List<TCComponent> list = new ArrayList<>(Arrays.asList(getReferenceListProperty("ref_list")));
		list.add(f);
		props.put("ref_list", list.toArray(new TCComponent[0]));
	}

	private List<TCComponent> refs(String ref) throws TCException {
		List<TCComponent> res = new ArrayList<>();
		for (TCComponent f : getReferenceListProperty("ref_list")) {
			if (ref == null || ref.isEmpty() || ref.equals(f.getStringProperty("ref_name"))) res.add(f);
		}
		return res;
	}

	private static File copy(TCComponent f, String dir) throws TCException {
		try {
			File d = dir == null ? Files.createTempDirectory("download").toFile() : new File(dir);
			d.mkdirs();
			File to = new File(d, f.getStringProperty("original_file_name"));
			Files.copy(new File(f.getStringProperty("file_path")).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return to;
		} catch (Exception e) {
			throw new TCException("Download failed: " + e);
		}
	}

	public File[] getFiles(String ref) throws TCException {
		return getFiles(ref, null);
	}

	public File[] getFiles(String ref, String dir) throws TCException {
		List<File> res = new ArrayList<>();
		for (TCComponent f : refs(ref)) res.add(copy(f, dir));
		return res.toArray(new File[0]);
	}

	public String[] getFileNames(String ref) throws TCException {
		List<String> res = new ArrayList<>();
		for (TCComponent f : refs(ref)) res.add(f.getStringProperty("original_file_name"));
		return res.toArray(new String[0]);
	}

	public File getFile(String ref, String name, String dir) throws TCException {
		for (TCComponent f : refs(ref)) {
			if (f.getStringProperty("original_file_name").equals(name)) return copy(f, dir);
		}
		return null;
	}

	/** Replaces the named references with copies of the given files. */
	public void setFiles(String[] paths, String[] refNames) throws TCException {
		props.put("ref_list", new TCComponent[0]);
		try {
			File store = Files.createTempDirectory("host-store").toFile();
			for (int i = 0; i < paths.length; i++) {
				File to = new File(store, new File(paths[i]).getName());
				Files.copy(new File(paths[i]).toPath(), to.toPath());
				addFile(refNames[i], to);
			}
		} catch (Exception e) {
			throw new TCException("Upload failed: " + e);
		}
		session.log("files set " + this + " [" + uid + "] " + Arrays.toString(getFileNames("")) + " as " + Arrays.toString(refNames));
	}

	/** Copies this dataset with its files under a new name. */
	public TCComponentDataset saveAs(String name) throws TCException {
		TCComponentDataset ds = (TCComponentDataset) session.newComponent(getType(), null);
		ds.props.put("object_name", name);
		ds.props.put("owning_user", session.user);
		for (TCComponent f : refs(null)) ds.addFile(f.getStringProperty("ref_name"), new File(f.getStringProperty("file_path")));
		session.log("saved as " + this + " [" + uid + "] -> " + name + " [" + ds.uid + "] files " + Arrays.toString(ds.getFileNames("")));
		return ds;
	}
}
