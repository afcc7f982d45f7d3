/*
 * Response for the message box: unread counters as strings and a list of MessageBoxItemContent
 * entries in data, on top of BaseContent's status fields.
 */
package com.soltavia.content;

import java.util.ArrayList;

public class MessageBoxContent extends BaseContent {
	private String	not_read		= "";
	private String	not_read_by_time	= "";
	/**
	 * Has no initializer, so it starts null; getTotal_not_read returns "" in that case.
	 */
	private String	total_not_read ;				//未读消息的数量
	
	private ArrayList<MessageBoxItemContent>	data			= new ArrayList<MessageBoxItemContent>();

	public String getNot_read() {
		return not_read;
	}

	public void setNot_read(String not_read) {
		this.not_read = not_read;
	}

	public String getNot_read_by_time() {
		return not_read_by_time;
	}

	public void setNot_read_by_time(String not_read_by_time) {
		this.not_read_by_time = not_read_by_time;
	}

	public String getTotal_not_read() {
		return (total_not_read == null) ? "" : total_not_read;
	}

	public void setTotal_not_read(String total_not_read) {
		this.total_not_read = total_not_read;
	}
	
	public ArrayList<MessageBoxItemContent> getData() {
		return data;
	}
	
	public void setData(ArrayList<MessageBoxItemContent> data) {
		this.data = data;
	}
	
}
