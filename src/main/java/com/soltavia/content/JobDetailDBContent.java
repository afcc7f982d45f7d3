/*
 * Maps one task row for the ORM: the HttpHelper fields are its columns, and JobDetailDao reads and
 * writes these rows. Each signed-in user gets a separate table, chosen by getTableName each time
 * it is called, so changing the user id in JobManager changes the table. SyncServerJobData is not
 * stored; it is the per-item form of a task in a sync pull or push.
 */
package com.soltavia.content;

import data.sqlite.orm.core.BaseDao;
import data.sqlite.orm.core.HttpHelper;

import android.content.Context;

import com.solmevia.service.JobManager;

/**
 * A task's row. The task itself is the JSON in data (DefaultDataSeeder.toDbJob/fromDbJob); the
 * free fields are copies used to filter and sort: extraVar1 end_date, extraVar2 complete_date,
 * extraVar3 modify_version, extraVar4 statu.
 */
public class JobDetailDBContent extends BaseContent {
	@HttpHelper(primaryKey = true, autoIncrement = false)
	private long id = 0;
	@HttpHelper
	private String data = "";
	
	@HttpHelper
	private String extraVar1 = "";
	@HttpHelper
	private String extraVar2 = "";
	@HttpHelper
	private String extraVar3 = "";
	@HttpHelper
	private String extraVar4 = "";
	
	public static class JobDetailDao extends BaseDao<JobDetailDBContent>
	{
		public JobDetailDao(Context context)
		{
			super(JobDetailDBContent.class, context);
		}
	}

	/**
	 * The table name carries the current user id, for example "JobDetailDBContent_42" for user 42.
	 */
	public String getTableName() {
		return JobDetailDBContent.class.getSimpleName()
				+ "_" + JobManager.getInstance().getUserId();
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	public String getExtraVar1() {
		return extraVar1;
	}

	public void setExtraVar1(String extraVar1) {
		this.extraVar1 = extraVar1;
	}

	public String getExtraVar2() {
		return extraVar2;
	}

	public void setExtraVar2(String extraVar2) {
		this.extraVar2 = extraVar2;
	}

	public String getExtraVar3() {
		return extraVar3;
	}

	public void setExtraVar3(String extraVar3) {
		this.extraVar3 = extraVar3;
	}

	public String getExtraVar4() {
		return extraVar4;
	}

	public void setExtraVar4(String extraVar4) {
		this.extraVar4 = extraVar4;
	}

	//服务端用来同步的数据
	public static class SyncServerJobData {
		private String content = "";	//任务的JSON
		private String version = "";	//任务的modify_version

		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
		
		public String getVersion() {
			return version;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}
	}
}
