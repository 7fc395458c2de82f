package com.galmenix.files.main;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File operations done at once on the caller's thread. Each returns whether it succeeded.
 */
public class ProcessManager {

	public ProcessManager(int what, Context context) {
	}

	/** Deletes a file, or a folder with everything in it. */
	public boolean deleteFile(String path) {
		return delete(new File(path));
	}

	private boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/** Creates the folder and any missing parents. */
	public boolean createDir(String path) {
		File dir = new File(path);
		return dir.mkdirs() || dir.isDirectory();
	}

	/** Copies src into the folder destDir under its own name, replacing a file of that name. */
	public boolean copyFile(String src, String destDir) {
		File source = new File(src);
		try {
			Files.copy(source.toPath(), new File(destDir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Renames the file at path to newName in the same folder. */
	public boolean renNameFile(String path, String newName) {
		File file = new File(path);
		return file.renameTo(new File(file.getParentFile(), newName));
	}
}
