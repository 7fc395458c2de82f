package com.galmenix.files.common;

import android.graphics.drawable.Drawable;

/**
 * One row of a list: a file, a folder, an app or a YouTube video. format is one of f_file, f_dir,
 * f_dir_smb, f_file_smb, f_app, f_youtobe. image is a drawable name for files and folders and a
 * thumbnail URL for YouTube rows, whose path is the video id.
 */
public class FileHolder {
	public String name = "";
	public String data = "";
	public String date = "";
	public String path = "";
	public String image = "";
	public String format = "";
	public Drawable packageIcon;
	public boolean isSelection = false;
	public int posGroup;
	public int posChild;

	public FileHolder(String name, String data, String date, String path, String image, String format) {
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.image = image;
		this.format = format;
	}

	public String getName() {
		return name;
	}
}
