/*
 * Keeps task and project records in a local database, each row holding a JSON copy of the content
 * object plus a few plain columns that the queries filter and sort on. init seeds fixed default
 * tasks and projects, skipping any id already present, then asks widgets to refresh. The query
 * methods turn rows back into content objects. normalizeJobs and normalizeProjects copy rows from
 * the default-user tables into the current tables by version number. mergeJobs and mergeProjects
 * apply remote records locally and return the local records changed after a given version that the
 * remote set did not replace.
 */
package com.soltavia.base;

import a.a.a.a.d;

import com.alibaba.fastjson.JSON;
import com.soltavia.activity.IKanApplication;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.JobDetailDBContent;
import com.soltavia.content.JobDetailDBContent.JobDetailDao;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.content.ProjectDetailDBContent;
import com.soltavia.content.ProjectDetailDBContent.ProjectDetailDao;
import com.soltavia.lite.R;
import com.soltavia.net.NetUtils;
import com.soltavia.widget.WidgetBaseProvider;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DefaultDataSeeder {
	private static String userId = "";

	public static void init(String userIdIn) {
		if(userIdIn == null) {
			userIdIn = "";
		}
		userId = userIdIn;
		
		System.out.println("create databaseSimple " + System.currentTimeMillis());
		// This object is built from the application context and given both database content
		// classes before any default row is checked or inserted.
		d databaseSimple = new d(IKanApplication.appContext);
		databaseSimple.a(JobDetailDBContent.class, ProjectDetailDBContent.class);
		
		System.out.println("addDefaultJob start  " + System.currentTimeMillis());
		//预置任务
		addDefaultJobs();
		//预置项目
		addDefaultProjects();
		System.out.println("addDefaultJob end  " + System.currentTimeMillis());
		
		// Broadcasts once more after seeding. insertJob already broadcasts after each row it adds,
		// so this call also covers a run where nothing was inserted.
		WidgetBaseProvider.broadcastRefresh();
	}
	
	/**
	 * 预置任务，已存在的不重复添加
	 */
	private static void addDefaultJobs() {
		
		// Each default task is inserted only when no row has its id, so a rerun of init leaves
		// existing rows, edited ones included, as they are. The seven tasks use ids 10000 to 10006
		// with status 2-normal, which is the status getTodoJobs selects.
		JobDetailContent task1 = new JobDetailContent();
		task1.setId("10001");
		task1.setStatu("2-normal");
		task1.setContent(IKanApplication.appContext.getString(R.string.default_task_1));
		task1.setModify_version("7");
		if(!existsJob(task1)){
			insertJob(task1);
		}
		
		JobDetailContent task2 = new JobDetailContent();
		task2.setId("10002");
		task2.setStatu("2-normal");
		task2.setContent(IKanApplication.appContext.getString(R.string.default_task_2));
		task2.setModify_version("6");
		if(!existsJob(task2)){
			insertJob(task2);
		}
		
		JobDetailContent task3 = new JobDetailContent();
		task3.setId("10003");
		task3.setStatu("2-normal");
		task3.setContent(IKanApplication.appContext.getString(R.string.default_task_3));
		task3.setModify_version("5");
		if(!existsJob(task3)){
			insertJob(task3);
		}
		
		JobDetailContent task4 = new JobDetailContent();
		task4.setId("10004");
		task4.setStatu("2-normal");
		task4.setContent(IKanApplication.appContext.getString(R.string.default_task_4));
		task4.setModify_version("4");
		if(!existsJob(task4)){
			insertJob(task4);
		}
		
		JobDetailContent task5 = new JobDetailContent();
		task5.setId("10005");
		task5.setStatu("2-normal");
		task5.setContent(IKanApplication.appContext.getString(R.string.default_task_5));
		task5.setModify_version("3");
		if(!existsJob(task5)){
			insertJob(task5);
		}
		
		JobDetailContent task6 = new JobDetailContent();
		task6.setId("10006");
		task6.setStatu("2-normal");
		task6.setContent(IKanApplication.appContext.getString(R.string.default_task_6));
		task6.setModify_version("2");
		if(!existsJob(task6)){
			insertJob(task6);
		}
		
		JobDetailContent task7 = new JobDetailContent();
		task7.setId("10000");
		task7.setStatu("2-normal");
		task7.setContent(IKanApplication.appContext.getString(R.string.defualt_task_content));
		task7.setModify_version("1");
		if(!existsJob(task7)){
			insertJob(task7);
		}
		
	}
	
	/**
	 * 预置项目，已存在的不重复添加
	 */
	private static void addDefaultProjects() {
		// Projects live in their own table, so ids 10000 to 10003 do not clash with the job ids.
		// The same exists-by-id check skips projects already present.
		ProjectDetailContent project1 = new ProjectDetailContent();
		project1.setId("10000");
		project1.setStatu("2-normal");
		project1.setProject_title("生活");
		project1.setIndex(1);
		project1.setModify_version("1");
		project1.setColor(0XFF8357FF);
		if(!existsProject(project1)){
			insertProject(project1);
		}
		
		ProjectDetailContent project2 = new ProjectDetailContent();
		project2.setId("10001");
		project2.setStatu("2-normal");
		project2.setProject_title("购物");
		project2.setIndex(2);
		project2.setColor(0XFFFFE13B);
		project2.setModify_version("1");
		if(!existsProject(project2)){
			insertProject(project2);
		}
		
		ProjectDetailContent project3 = new ProjectDetailContent();
		project3.setId("10002");
		project3.setStatu("2-normal");
		project3.setProject_title("工作");
		project3.setIndex(3);
		project3.setColor(0XFF52BD56);
		project3.setModify_version("1");
		if(!existsProject(project3)){
			insertProject(project3);
		}
		
		ProjectDetailContent project4 = new ProjectDetailContent();
		project4.setId("10003");
		project4.setStatu("2-normal");
		project4.setProject_title("娱乐");
		project4.setIndex(4);
		project4.setColor(0XFF009688);
		project4.setModify_version("1");
		if(!existsProject(project4)){
			insertProject(project4);
		}
	}
	
	/**
	 * The id is parsed to a long with 0 as the default, and the whole object is kept as JSON in
	 * data, which is all that fromDbJob reads back. The four extra columns copy end date, complete
	 * date, version and status so that queries can work without parsing JSON: getTodoJobs sorts on
	 * extraVar1, getCompleteJobs on extraVar2, getJobsModifiedAfter on extraVar3, and the status
	 * queries match extraVar4.
	 */
	public static JobDetailDBContent toDbJob(JobDetailContent job){
		JobDetailDBContent dbJob = new JobDetailDBContent();
		dbJob.setId(SoltaviaUtils.parseLongOrDefault(job.getId(), 0));
		String jsonJob = JSON.toJSONString(job);
		dbJob.setData(jsonJob);
		dbJob.setExtraVar1(job.getEnd_date());//设置截止时间为自由字段1
		dbJob.setExtraVar2(job.getComplete_date());//完成时间为自由字段2
		dbJob.setExtraVar3(job.getModify_version());
		dbJob.setExtraVar4(job.getStatu());
		
		return dbJob;
	}
	
	public static JobDetailContent fromDbJob(JobDetailDBContent dbJob){
		// Returns whatever NetUtils.parseJson gives for the stored JSON; fromDbJobs drops a null
		// result.
		return NetUtils.parseJson(dbJob.getData(), JobDetailContent.class);
	}
	
	/**
	 * Returns an empty list for null input and skips rows whose JSON yields no object, so the
	 * result can be shorter than the input.
	 */
	public static ArrayList<JobDetailContent> fromDbJobs(List<JobDetailDBContent> dbJobs){
		ArrayList<JobDetailContent> jobs = new ArrayList<JobDetailContent>();
		if(dbJobs != null){
			for(int i=0; i<dbJobs.size(); i++){
				final JobDetailContent job = fromDbJob(dbJobs.get(i));
				if(job != null){
					jobs.add(job);
				}
			}
		}
		return jobs;
	}
	
	public static ArrayList<ProjectDetailContent> fromDbProjects(List<ProjectDetailDBContent> dbProjects){
		ArrayList<ProjectDetailContent> projects = new ArrayList<ProjectDetailContent>();
		if(dbProjects != null){
			for(int i=0; i<dbProjects.size(); i++){
				// Rows are converted by convert2ProjectDetail on the row itself, not by parsing
				// JSON here; null results are left out.
				final ProjectDetailContent p = dbProjects.get(i).convert2ProjectDetail();
				if(p != null){
					projects.add(p);
				}
			}
		}
		return projects;
	}
	
	public static boolean existsJob(JobDetailContent job){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		// Looks up by the parsed numeric id, so two id strings that parse to the same long count
		// as the same record.
		return dao.existsById(SoltaviaUtils.parseLongOrDefault(job.getId(), 0));
	}
	
	public static void insertJob(JobDetailContent job){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		JobDetailDBContent db = toDbJob(job);
		dao.insert(db);
		// Every insert triggers a widget refresh, so bulk callers such as mergeJobs and the seeder
		// broadcast once per row.
		WidgetBaseProvider.broadcastRefresh();
	}
	
	public static void updateJob(JobDetailContent job){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		JobDetailDBContent db = toDbJob(job);
		// The row is matched by the parsed id and replaced with freshly built columns, so the
		// column queries pick up a changed status or version at once.
		dao.update(db.getId(), db);
		WidgetBaseProvider.broadcastRefresh();
	}
	
	public static ArrayList<JobDetailContent> getTodoJobs(){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		String statu = "2-normal";
		// Selects rows whose status column is 2-normal, ordered by end-date string descending;
		// empty end dates sort last in that order.
		List<JobDetailDBContent> dbJobs = dao.queryByField("extraVar4", statu, "extraVar1", "DESC");//1字段用来排序

		ArrayList<JobDetailContent> jobs = fromDbJobs(dbJobs);
		ArrayList<JobDetailContent> endDateEmptyJobs = new ArrayList<JobDetailContent>();
		ArrayList<JobDetailContent> withEndDateJobs = new ArrayList<JobDetailContent>();
		// Walking backwards turns the descending order into ascending for jobs that have an end
		// date, while inserting empty-date jobs at index 0 keeps their order. Example: rows [c, b,
		// a, e], where the end dates run c > b > a and e's is empty, become [a, b, c] and [e] and
		// are returned as [a, b, c, e].
		for(int i=(jobs.size()-1); i>=0; i--){
			JobDetailContent job = jobs.get(i);
			if(job.getEnd_date().equals("")){
				//没有截止时间
				endDateEmptyJobs.add(0, job);
			}else{
				//有截止时间
				withEndDateJobs.add(job);
			}
		}
		
		//有截止时间的在前面，截止时间为空的在后面
		withEndDateJobs.addAll(endDateEmptyJobs);
		return withEndDateJobs;
	}
	
	public static ArrayList<JobDetailContent> getRepeatJobs() {
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		// Same query shape as getTodoJobs but for status 5-repeat, returned in database order
		// without regrouping.
		String statu = "5-repeat";
		List<JobDetailDBContent> dbJobs = dao.queryByField("extraVar4", statu, "extraVar1", "DESC");//1字段用来排序

		ArrayList<JobDetailContent> jobs = fromDbJobs(dbJobs);
		return jobs;
	}
	
	public static JobDetailContent getJob(long jobId){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		// Returns null both when no row has this id and when the stored JSON parses to null.
		JobDetailDBContent dbJob = dao.getById(jobId);
		if(dbJob != null){
			return fromDbJob(dbJob);
		}else{
			return null;
		}
	}
	
	public static ArrayList<JobDetailContent> getCompleteJobs() {
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		String statu = "3-complete";
		// Completed jobs come ordered by complete-date string, newest first.
		List<JobDetailDBContent> dbJobs = dao.queryByField("extraVar4", statu, "extraVar2", "DESC");//2字段用来排序

		ArrayList<JobDetailContent> jobs = fromDbJobs(dbJobs);
		return jobs;
	}
	
	public static ArrayList<JobDetailContent> getJobsCompletedOn(DateTime date){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		
		// The bounds are the day's first and last second in the date-time text layout. The strict
		// > and < in the query leave out a row stamped exactly at either bound.
		String todayStart = date.format("YYYY-MM-DD 00:00:00");
		String todayEnd = date.format("YYYY-MM-DD 23:59:59");
		String statu = "3-complete";
		List<JobDetailDBContent> dbJobs = dao.queryWhere("extraVar4=? and extraVar2>? and extraVar2<?", new String[]{statu, todayStart, todayEnd}, "extraVar2", "ASC");

		ArrayList<JobDetailContent> jobs = fromDbJobs(dbJobs);
		return jobs;
	}
	
	/**
	 * 整理默认用户的数据
	 * 整理步骤：
		1.遍历默认用户的所有item
		2.和当前用户的数据作比对，根据版本号来整理，保证不会有新的数据被覆盖
	 */
	public static void normalizeJobs(){
		
		//生成默认用户数据库表名
		String defaultUserJobTableName = JobDetailDBContent.class.getSimpleName() + "_"
				+ "default_user";
		
		//获得任务数据访问对象
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		
		// Version stamps for copied rows start at the current time and grow by one per write, so
		// each row written here gets a distinct version. Example: starting at T, the first write
		// gets T and the second gets T+1.
		long maxVersion = System.currentTimeMillis();
		try{
			// Reads the table named JobDetailDBContent_default_user, keeping rows whose status
			// column is not empty.
			List<JobDetailDBContent> defaultUserJobs = dao.queryWhereInTable("extraVar4 != ?", new String[]{""}, "extraVar1", "DESC", defaultUserJobTableName);
			
			for(int i=0; i<defaultUserJobs.size(); i++){
				JobDetailDBContent item = defaultUserJobs.get(i);
				
				// getById takes no table name, unlike the query above, so the lookup goes to the
				// dao's own table.
				JobDetailDBContent nonDefaultItem = dao.getById(item.getId());
				if(nonDefaultItem != null){
					//同id项目，保留最新版本
					long localVersion = SoltaviaUtils.parseLongOrDefault(nonDefaultItem.getExtraVar3(), 0);
					long defaultVersion = SoltaviaUtils.parseLongOrDefault(item.getExtraVar3(), 0);
					// Overwrites only when the default-user copy has a strictly higher version,
					// and equal versions keep the current row. Example: current 5 and default 7
					// means the row is copied with a new stamp; current 7 and default 5 means it
					// is left alone.
					if(localVersion < defaultVersion){
						//默认的的项目版本高，覆盖非默认版本
						item.setExtraVar3(maxVersion + "");
						dao.update(item.getId(), item);
						maxVersion++;
					}
				}else{
					//新任务
					item.setExtraVar3(maxVersion + "");
					dao.insert(item);
					maxVersion++;
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//同上方法
	public static void normalizeProjects(){
		
		//生成默认用户数据库表名
		String defaultUserProjectTableName = ProjectDetailDBContent.class.getSimpleName() + "_"
				+ "default_user";
		
		//获得项目数据访问对象
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		
		long maxVersion = System.currentTimeMillis();
		try{
			// Project rows keep status and version in named columns, so the filter and sort use
			// statu and modify_version instead of the extra columns.
			List<ProjectDetailDBContent> defaultUserProjects = dao.queryWhereInTable("statu!= ?", new String[]{""}, 
					"modify_version", "DESC", defaultUserProjectTableName);
			
			for(int i=0; i<defaultUserProjects.size(); i++){
				ProjectDetailDBContent item = defaultUserProjects.get(i);
				
				ProjectDetailDBContent nonDefaultItem = dao.getById(item.getId());
				if(nonDefaultItem != null){
					//同id项目，保留最新版本
					long localVersion = SoltaviaUtils.parseLongOrDefault(nonDefaultItem.getModify_version(), 0);
					long defaultVersion = SoltaviaUtils.parseLongOrDefault(item.getModify_version(), 0);
					// Same rule as normalizeJobs: the default-user copy replaces the current row
					// only when its version is strictly higher, and it gets a fresh stamp when it
					// does.
					if(localVersion < defaultVersion){
						//默认的的项目版本高，覆盖非默认版本
						item.setModify_version(maxVersion + "");
						dao.update(item.getId(), item);
						maxVersion++;
					}
				}else{
					//新项目
					item.setModify_version(maxVersion + "");
					dao.insert(item);
					maxVersion++;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//删除默认用户的任务
	public static void deleteDefaultUserJobs(){
		//生成默认用户数据库表名
		String defaultUserJobTableName = JobDetailDBContent.class.getSimpleName() + "_"
				+ "default_user";
		
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		// Empties the default-user job table, which normalizeJobs reads, so the two must run in
		// that order if the copy is wanted.
		dao.clearTable(defaultUserJobTableName);
	}
	
	//删除默认用户的项目
	public static void deleteDefaultUserProjects(){
		//生成默认用户数据库表名
		String defaultUserProjectTableName = ProjectDetailDBContent.class.getSimpleName() + "_"
						+ "default_user";
		
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		dao.clearTable(defaultUserProjectTableName);
	}
	
	public static List<JobDetailDBContent> getJobsModifiedAfter(long version){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		// The version is bound as a string parameter, and results come back oldest version first.
		List<JobDetailDBContent> jobs = dao.queryWhere("extraVar3>?", 
				new String[]{version + ""}, "extraVar3", "ASC");
		return jobs;
	}
	
	public static List<ProjectDetailDBContent> getProjectsModifiedAfter(long version){
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		List<ProjectDetailDBContent> projects = dao.queryWhere("modify_version>?", 
				new String[]{version + ""}, "modify_version", "ASC");
		return projects;
	}
	
	//云端数据与本地数据合并，并取得合并后的任务内容
	public static ArrayList<JobDetailContent> mergeJobs(ArrayList<JobDetailContent> remoteJobs, long timestampToLoad){
		JobDetailDao dao = new JobDetailDao(IKanApplication.appContext);
		
		//取得本地数据
		List<JobDetailDBContent> localJobs = getJobsModifiedAfter(timestampToLoad);
		// Indexes the recently changed local rows by id so that rows superseded by remote copies
		// can be removed; whatever is left is the result.
		HashMap<Long, JobDetailDBContent> localJobMap = new HashMap<Long, JobDetailDBContent>();
		for(JobDetailDBContent item: localJobs){
			localJobMap.put(item.getId(), item);
		}
		
		//用云数据替换本地数据
		if(remoteJobs != null){
			for(JobDetailContent remoteJob: remoteJobs){
				
				//云数据查询本地
				JobDetailDBContent databaseJob = dao.getById(SoltaviaUtils.parseLongOrDefault(remoteJob.getId(), 0));
				// A missing row is inserted. An existing row is overwritten when the remote
				// version is greater than or equal to the local one, so the remote copy wins ties.
				// A local row with a higher version is kept and stays in the result.
				if(databaseJob == null){
					//本地没有这个任务
					//添加新数据
					insertJob(remoteJob);
					
				}else{
					//本地有这个任务
					if(SoltaviaUtils.parseLongOrDefault(remoteJob.getModify_version(), 0) 
							>= SoltaviaUtils.parseLongOrDefault(databaseJob.getExtraVar3(), 0)){
						//1.以同步的为准，更新数据
						//2.从本地列表中移除云端同步下来的数据
						updateJob(remoteJob);
						// Removing a key that is not in the map does nothing, which is the case
						// when the local row changed before timestampToLoad.
						localJobMap.remove(databaseJob.getId());
					}
				}
			}
		}
		
		// Result order follows HashMap iteration and is unspecified; remote jobs inserted as new
		// never appear in it.
		final ArrayList<JobDetailDBContent> mergedJobs = new ArrayList<JobDetailDBContent>(localJobMap.values());//合并后的数据
		return fromDbJobs(mergedJobs);
	}
	
	/**
	 * Follows mergeJobs step by step for projects, comparing modify_version columns. Unlike the
	 * job path, insertProject and updateProject send no widget refresh.
	 */
	public static ArrayList<ProjectDetailContent> mergeProjects(ArrayList<ProjectDetailContent> remoteProjects, long timestampToLoad){
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		
		//取得本地数据
		List<ProjectDetailDBContent> localProjects = getProjectsModifiedAfter(timestampToLoad);
		HashMap<Long, ProjectDetailDBContent> localProjectMap = new HashMap<Long, ProjectDetailDBContent>();
		for(ProjectDetailDBContent item : localProjects)
		{
			localProjectMap.put(item.getId(), item);
		}
		
		//用云数据替换本地数据
		if(remoteProjects != null){
			for(ProjectDetailContent remoteProject: remoteProjects){
				
				//云数据查询本地
				ProjectDetailDBContent databaseProject = dao.getById(SoltaviaUtils.parseLongOrDefault(remoteProject.getId(), 0));
				if(databaseProject == null){
					//本地没有这个项目
					//添加新数据
					insertProject(remoteProject);
						
				}else{
					//本地有这个项目
					if(SoltaviaUtils.parseLongOrDefault(remoteProject.getModify_version(), 0) 
							>= SoltaviaUtils.parseLongOrDefault(databaseProject.getModify_version(), 0)){
						//1.以同步的为准，更新数据
						//2.从本地列表中移除云端同步下来的数据
						updateProject(remoteProject);
						localProjectMap.remove(databaseProject.getId());
					}
				}
			}
		}
		
		final ArrayList<ProjectDetailDBContent> mergedProjects = new ArrayList<ProjectDetailDBContent>(localProjectMap.values());//合并后的数据
		return fromDbProjects(mergedProjects);
	}
	
	public static List<ProjectDetailContent> getAllProjects(){
		List<ProjectDetailContent> projects = new ArrayList<ProjectDetailContent>();
		
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		// Includes projects of every status, deleted ones too.
		List<ProjectDetailDBContent> dbProjects = dao.queryAll();
		for(ProjectDetailDBContent item : dbProjects)
		{
			ProjectDetailContent p = item.convert2ProjectDetail();
			if(p!= null)
			{
				projects.add(p);
			}
		}
		
		return projects;
	}
	
	//排序后的未删除项目
	public static List<ProjectDetailContent> getActiveProjects(){
		List<ProjectDetailContent> projects = new ArrayList<ProjectDetailContent>();
		
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		List<ProjectDetailDBContent> dbProjects = dao.queryAll();
		for(ProjectDetailDBContent item : dbProjects)
		{
			ProjectDetailContent p = item.convert2ProjectDetail();
			if(p!= null)
			{
				//只添加未删除的项目
				if(!p.getStatu().equals("4-delete"))
					projects.add(p);
			}
		}
		
		// Sort order comes from ProjectDetailContent's own comparison.
		Collections.sort(projects);
		return projects;
	}
	
	public static ProjectDetailContent getProjectById(String id){
		// Loads the full project list on every call and compares ids as strings; returns null when
		// none matches.
		List<ProjectDetailContent> allProjects = getAllProjects();//所有项目
		for(ProjectDetailContent project : allProjects)
		{
			if(String.valueOf(project.getId()).equals(id))
				return project;
		}
		return null;
	}
	
	public static ProjectDetailContent getActiveProjectById(String id){
		// Same as getProjectById, but a project with status 4-delete is never returned.
		List<ProjectDetailContent> allProjects = getActiveProjects();//未删除的项目
		for(ProjectDetailContent project : allProjects)
		{
			if(String.valueOf(project.getId()).equals(id))
				return project;
		}
		return null;
	}
	
	public static void updateProject(ProjectDetailContent project){
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		ProjectDetailDBContent dbProject = toDbProject(project);
		dao.update(dbProject.getId(), dbProject);
	}
	
	public static void insertProject(ProjectDetailContent project){
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		ProjectDetailDBContent dbProject = toDbProject(project);
		dao.insert(dbProject);
	}
	
	/**
	 * Version and status go into named columns that normalizeProjects, getProjectsModifiedAfter
	 * and mergeProjects read; the id is parsed to a long with default 0, the same way as for jobs.
	 */
	public static ProjectDetailDBContent toDbProject(ProjectDetailContent project)
	{
		ProjectDetailDBContent dbProject = new ProjectDetailDBContent();
		dbProject.setId(SoltaviaUtils.parseLongOrDefault(project.getId(), 0));
		String jsonProject = JSON.toJSONString(project);
		dbProject.setData(jsonProject);
		dbProject.setModify_version(project.getModify_version());
		dbProject.setStatu(project.getStatu());
		return dbProject;
	}
	
	public static boolean existsProject(ProjectDetailContent project){
		ProjectDetailDao dao = new ProjectDetailDao(IKanApplication.appContext);
		// Checked by parsed id, like existsJob.
		return dao.existsById(SoltaviaUtils.parseLongOrDefault(project.getId(), 0));
	}
	
}
