/*
 * Response holding a list of SyncServerProjectData entries, each with content, version and cat_id
 * strings, plus the shared BaseContent status fields.
 */
package com.soltavia.content;

import java.util.ArrayList;

public class SyncServerProjectContent extends BaseContent {
	private ArrayList<ProjectDetailDBContent.SyncServerProjectData> data = new ArrayList<ProjectDetailDBContent.SyncServerProjectData>();

	public ArrayList<ProjectDetailDBContent.SyncServerProjectData> getData() {
		return data;
	}

	public void setData(ArrayList<ProjectDetailDBContent.SyncServerProjectData> data) {
		this.data = data;
	}
}
