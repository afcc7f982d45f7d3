/*
 * Holds the team count reply, whose data field carries the number as text.
 */
package com.soltavia.content;

/**
 * 使用团队版的团队数量, shown as text in the settings screen.
 */
public class TeamCountContent extends BaseContent {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
