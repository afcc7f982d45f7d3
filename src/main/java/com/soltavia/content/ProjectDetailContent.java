/*
 * Holds one project's fields as plain strings and ints, so the same object goes both into the
 * local JSON column and into server JSON without conversion; sorting a list of projects orders the
 * bookmarks by index.
 */
package com.soltavia.content;

/**
 * A project (a coloured bookmark on the home screen). Stored as JSON in ProjectDetailDBContent.data
 * and sent to the server as JSON, so it keeps a no-arg constructor and a getter and setter per field.
 * Natural order is index ascending, the position of its bookmark.
 */
public class ProjectDetailContent extends BaseContent implements Comparable<ProjectDetailContent> {
	private String id = "";
	private String statu = "";				//2-normal, 4-delete
	private String project_title = "";
	/**
	 * DataSyncTask parses this as a number when pushing, and a value that does not parse counts as
	 * 0.
	 */
	private String modify_version = "";
	private int index = 0;
	private int color = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	public String getProject_title() {
		return project_title;
	}

	public void setProject_title(String project_title) {
		this.project_title = project_title;
	}

	public String getModify_version() {
		return modify_version;
	}

	public void setModify_version(String modify_version) {
		this.modify_version = modify_version;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int compareTo(ProjectDetailContent another) {
		// Uses comparisons rather than subtraction, so large or negative indexes cannot overflow;
		// equal indexes compare as 0, and a stable sort keeps their relative order.
		return (index == another.index ? 0 : (index < another.index ? -1 : 1));
	}
}
