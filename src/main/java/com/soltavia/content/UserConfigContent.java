/*
 * Applies per-user notification settings received in DataWrapper to the values stored in
 * AppSettings. saveToLocal reads data, which must be set first. It turns each non-empty flag
 * string into a boolean through AppSettings.isFlagSet, then splits the two send times into hours
 * and minutes.
 */
package com.soltavia.content;

import com.soltavia.base.AppSettings;

public class UserConfigContent extends BaseContent {

	private DataWrapper data;
	public void setData(DataWrapper data) {
		this.data = data;
	}
	public DataWrapper getData() {
		return data;
	}
	
	public void saveToLocal(){
		// An empty string leaves the stored setting unchanged, so a field that arrives empty keeps
		// the current local value.
		if(!data.getChat().equals("")){
			AppSettings.setNewMessageNotify(AppSettings.isFlagSet(data.getChat()));
		}
		if(!data.getFollow().equals("")){
			AppSettings.setAttentionMeNotify(AppSettings.isFlagSet(data.getFollow()));
		}
		if(!data.getComment().equals("")){
			AppSettings.setCommentReplyNotify(AppSettings.isFlagSet(data.getComment()));
		}
		if(!data.getVote_up().equals("")){
			AppSettings.setVoteUpNotify(AppSettings.isFlagSet(data.getVote_up()));
		}
		
		// 推送时间段，格式为 "时:分"
		try{
			// For "22:30", split gives ["22","30"], so the start hour becomes 22 and the start
			// minute 30.
			String start[] = data.getSend_date_start().split(":");
			String end[] = data.getSend_date_end().split(":");
			// The four setters run in order, so a value without a colon or with non-digits throws
			// partway through. Values already set stay, the rest keep their old values, and the
			// exception is only printed.
			AppSettings.setTimeStartHour(Integer.parseInt(start[0]));
			AppSettings.setTimeEndHour(Integer.parseInt(end[0]));
			AppSettings.setTimeStartMinute(Integer.parseInt(start[1]));
			AppSettings.setTimeEndMinute(Integer.parseInt(end[1]));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static class DataWrapper{
		private String chat = "";
		private String follow = "";
		private String comment = "";
		private String vote_up = "";
		private String send_date_end  = "";
		private String send_date_start  = "";
		private String created  = "";
		public String getChat() {
			return chat;
		}
		public void setChat(String chat) {
			this.chat = chat;
		}
		public String getFollow() {
			return follow;
		}
		public void setFollow(String follow) {
			this.follow = follow;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public String getVote_up() {
			return vote_up;
		}
		public void setVote_up(String vote_up) {
			this.vote_up = vote_up;
		}
		public String getSend_date_end() {
			return send_date_end;
		}
		public void setSend_date_end(String send_date_end) {
			this.send_date_end = send_date_end;
		}
		public String getSend_date_start() {
			return send_date_start;
		}
		public void setSend_date_start(String send_date_start) {
			this.send_date_start = send_date_start;
		}
		public String getCreated() {
			return created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
	}
}
