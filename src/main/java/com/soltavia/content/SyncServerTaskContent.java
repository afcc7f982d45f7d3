/*
 * Response holding a list of JobDetailDBContent.SyncServerJobData entries beside the BaseContent
 * status fields; data starts as an empty list.
 */
package com.soltavia.content;

import java.util.ArrayList;

public class SyncServerTaskContent extends BaseContent {
	private ArrayList<JobDetailDBContent.SyncServerJobData> data = new ArrayList<JobDetailDBContent.SyncServerJobData>();

	public ArrayList<JobDetailDBContent.SyncServerJobData> getData() {
		return data;
	}

	public void setData(ArrayList<JobDetailDBContent.SyncServerJobData> data) {
		this.data = data;
	}
}
