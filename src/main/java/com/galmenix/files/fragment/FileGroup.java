package com.galmenix.files.fragment;

import com.galmenix.files.common.FileHolder;

import java.util.ArrayList;

/**
 * Header data for one expandable group plus its children. key identifies the group's database row
 * for deletion.
 */
public class FileGroup
{
	private String title = "";
	private int iconRes;
	private ArrayList<FileHolder> children = null;
	private String description = "";
	private String path = "";
	private String host = "";
	private String key = "";
	
	public String url = "";
	public String query = "";
	public String extra = "";
	
	public FileGroup(int iconRes, String title, String path, String description)
	{
		this.children = new ArrayList<FileHolder>();
		this.iconRes = iconRes;
		this.description = description;
		this.path = path;
		this.title = title;
		
		if(path.contains("smb://") == true)
		{
			this.host = path.trim().replace("smb://", "").replace("/", "");
			this.key = "smb://" + this.host;
		}
		else
		{
			this.host ="";
		}

	}
	
	/**
	 * YouTube search group: key is "youtobe:" + url + ":" + query, and path and host stay empty.
	 */
	public FileGroup(int icon, String name, String url, String query, String extra)
	{
		this.children = new ArrayList<FileHolder>();
		
		this.iconRes = icon;
		this.title = name;
		
		this.url = url;
		this.query = query;
		this.extra = extra;
		
		this.description = "search: " + url + " contains: " + query;
		this.key = "youtobe:" + url + ":" + query;
	}

	public ArrayList<FileHolder> getChildren()
	{
		return children;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * Returns the same list as getChildren().
	 */
	public ArrayList<FileHolder> getChildItems()
	{
		return children;
	}

	public String getTitle()
	{
		return title;
	}

	public int getIconRes()
	{
		return iconRes;
	}

	public String getDescription()
	{
		return description;
	}

	public String getPath()
	{
		return path;
	}

	public String getHost()
	{
		return host;
	}

	public String getKey()
	{
		return key;
	}
	
}
