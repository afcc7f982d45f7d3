/*
 * Carries a list of tomato tasks, each a plain bean of string fields plus a show_end display flag.
 * The list field stays null until setData is called, so callers of getData must handle null;
 * inside each task every string starts out empty.
 */
package com.soltavia.content;

import java.util.ArrayList;

public class TomatoTaskListContent extends BaseContent {
	private ArrayList<TomatoTaskContent> data = null;

	public ArrayList<TomatoTaskContent> getData() {
		return data;
	}

	public void setData(ArrayList<TomatoTaskContent> data) {
		this.data = data;
	}

	public static class TomatoTaskContent {
		private String id = "";

		private String content = "";

		private String clock_start = "";

		private String clock_runtime = "";

		private String end_date = "";

		private String statu = "";
		// 是否将结束时间显示
		private boolean show_end = false;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getClock_start() {
			return clock_start;
		}

		public void setClock_start(String clock_start) {
			this.clock_start = clock_start;
		}
		public String getClock_runtime() {
			// Only clock_runtime and end_date turn a null value into an empty string on read; the
			// other getters return whatever the setter stored, null included.
			return clock_runtime==null ? "" : clock_runtime;
		}
		public void setClock_runtime(String clock_runtime) {
			this.clock_runtime = clock_runtime;
		}
		public String getEnd_date() {
			return end_date==null? "" : end_date;
		}
		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}
		public String getStatu() {
			return statu;
		}
		public void setStatu(String statu) {
			this.statu = statu;
		}
		/**
		 * show_end is not derived from end_date here; it stays false unless a caller sets it.
		 */
		public void setShow_end(boolean show_end) {
			this.show_end = show_end;
		}
		public boolean isShow_end() {
			return show_end;
		}
	}
}
