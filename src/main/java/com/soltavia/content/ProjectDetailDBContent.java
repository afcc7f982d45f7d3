/*
 * Maps one project to a database row through the data.sqlite.orm annotations: the fields marked
 * @HttpHelper, with id flagged as a primary key without auto-increment, and the project itself
 * kept as fastjson JSON text in data. converProjectDetail2Data writes a ProjectDetailContent into
 * data and convert2ProjectDetail parses it back, so the two calls round-trip a project through
 * that column. ProjectDetailDao binds BaseDao to this class, and SyncServerProjectData is the
 * per-project entry of the server sync list.
 */
package com.soltavia.content;

import data.sqlite.orm.core.BaseDao;
import data.sqlite.orm.core.HttpHelper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solmevia.service.JobManager;

public class ProjectDetailDBContent extends BaseContent {
	/**
	 * autoIncrement is false, so the id has to come from the caller rather than the database; it
	 * stays 0 until set.
	 */
	@HttpHelper(primaryKey = true, autoIncrement = false)
	private long id = 0;
	@HttpHelper
	private String data = "";
	@HttpHelper
	private String modify_version = ""; 
	@HttpHelper
	private String statu = "";
	
	
	@HttpHelper
	private String extraVar1 = "";
	@HttpHelper
	private String extraVar2 = "";
	@HttpHelper
	private String extraVar3 = "";
	@HttpHelper
	private String extraVar4 = "";
	@HttpHelper
	private String extraVar5 = "";
	@HttpHelper
	private String extraVar6 = "";
	
	public static class ProjectDetailDao extends BaseDao<ProjectDetailDBContent>
	{
		public ProjectDetailDao(Context context)
		{
			super(ProjectDetailDBContent.class, context);
		}
	}

	/**
	 * Appends the current user id from the JobManager singleton, so each user gets a separate
	 * name; for user id 42 the result is ProjectDetailDBContent_42.
	 */
	public String getTableName() {
		return ProjectDetailDBContent.class.getSimpleName()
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

	public String getExtraVar5() {
		return extraVar5;
	}

	public void setExtraVar5(String extraVar5) {
		this.extraVar5 = extraVar5;
	}

	public String getExtraVar6() {
		return extraVar6;
	}

	public void setExtraVar6(String extraVar6) {
		this.extraVar6 = extraVar6;
	}

	public ProjectDetailContent convert2ProjectDetail() {
		// Returns a new object on each call; edits to it leave data unchanged until
		// converProjectDetail2Data stores it again.
		return JSON.parseObject(this.data, ProjectDetailContent.class);
	}

	public void converProjectDetail2Data(ProjectDetailContent projectDetail) {
		this.data = JSON.toJSONString(projectDetail);
	}

	//服务端用来同步的数据
	public static class SyncServerProjectData {
		private String content = "";
		private String version = "";
		private String cat_id = "";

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

		public String getCat_id() {
			return cat_id;
		}

		public void setCat_id(String cat_id) {
			this.cat_id = cat_id;
		}

	}
	
	public String getModify_version() {
		return modify_version;
	}

	public void setModify_version(String modify_version) {
		this.modify_version = modify_version;
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

}
