/*
 * Stores each user's tasks as serialized lists in files under one folder per status, with an index
 * map from task id to the file holding that task. Each save method looks up the task's current
 * file in the index. It either replaces the task in place, or removes it from a file of another
 * status and appends it to a file chosen by pickFile, then rewrites the index. All reads and
 * writes go through readFile and writeFile, which in memory mode keep data in memoryCache until
 * setInMemoryMode(false) writes it to disk. init must run first so that the folders exist and the
 * index is loaded.
 */
package com.soltavia.base;

import android.os.AsyncTask;

import com.solmevia.service.JobManager;
import com.soltavia.content.JobDetailContent;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 本地文件缓存，每个用户目录下：
 * Todo\
 * 		todo12345678
 * 		todo12345697
 * Complete\
 * 		complete12345678
 * 		complete12345697
 * Delete\
 * 		delete12345678
 * 		delete12345697
 * index
 * 
 * 每个文件保存一个任务列表，文件名为前缀加时间戳；
 * index存的是任务id与文件路径的映射关系；
 * 开启内存模式时，读写先经过内存缓存，关闭时再写入文件。
 */

public class JobFileCache {
	private static final String TODO_FOLDER = "Todo";
	private static final String COMPLETE_FOLDER = "Complete";
	private static final String DELETE_FOLDER = "Delete";
	private static final String TODO_PREFIX = "todo";
	private static final String DELETE_PREFIX = "delete";
	private static final String COMPLETE_PREFIX = "complete";
	private static final String INDEX_FILE = "index";
	/**
	 * pickFile stops adding to the newest file once it holds this many jobs; older files get no
	 * such check.
	 */
	private static final int MAX_ITEMS_PER_FILE = 5;
	
	/**
	 * Maps each job id to the path of the file that holds the job; the save methods keep it in
	 * step with the files and write it out after every move.
	 */
	private static HashMap<String, String> pathIndex = new HashMap<String, String>();
	
	private static String userId = "";
	
	/**
	 * When true, writeFile only updates memoryCache and readFile checks it first, so nothing
	 * reaches disk until setInMemoryMode(false).
	 */
	public static boolean inMemoryMode = false;
	
	/**
	 * Keyed by file path, the index file's path included, with the list or map that belongs in
	 * that file as the value.
	 */
	public static HashMap<String, Object> memoryCache = new HashMap<String, Object>();
	
	/**
	 * 开启或关闭内存模式；关闭时把内存中的缓存写入文件
	 */
	public static void setInMemoryMode(boolean open){
		inMemoryMode = open;
		// doInBackground is called directly, so the write runs on the calling thread and finishes
		// before the cache is cleared.
		if(!inMemoryMode){//关闭内存模式
			//在当前线程写入文件，之后的读写直接经过文件
			new SaveCacheTask(memoryCache).doInBackground();
			
			// The task copied the map in its constructor and has already written it, so clearing
			// here loses nothing pending.
			memoryCache.clear();
		}
	}
	
	public static void init(String userIdIn) {
		if(userIdIn == null) {
			userIdIn = "";
		}
		userId = userIdIn;
		
		//创建目录
		AppConstants.createAppDirs();
		
		//创建默认目录
		createStatusDirs();
		
		//读取索引
		loadIndex();
	}
	
	/**
	 * The index and folder paths are built from JobManager's current user id.
	 */
	private static String getIndexFile() {
		return AppConstants.XML_DIR_PATH + JobManager.getInstance().getUserId() + "/" + INDEX_FILE;
	}
	
	private static void loadIndex() {
		// Clearing first means the index ends up empty when nothing is loaded, rather than keeping
		// old entries.
		pathIndex.clear();
		
		final HashMap<String, String> index = (HashMap<String, String>) SoltaviaUtils.loadObjectFromFile(getIndexFile());
		if(index != null) {
			pathIndex.putAll(index);
		}
	}
	
	public static boolean isTodo(JobDetailContent job){
		final String path = pathIndex.get(job.getId());
		if(path != null){
			String[] strs = path.split("/");
			final String fileName = strs[strs.length - 1];
			if(fileName.startsWith(TODO_PREFIX)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public static boolean isComplete(JobDetailContent job){
		// Same check as isTodo, against the complete prefix.
		final String path = pathIndex.get(job.getId());
		if(path != null){
			String[] strs = path.split("/");
			final String fileName = strs[strs.length - 1];
			if(fileName.startsWith(COMPLETE_PREFIX)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * 1.任务在其它状态的文件中时，从中删除并添加到Todo\中
	 * 2.任务已在Todo\中时，更新所在文件
	 */
	public static boolean saveAsTodo(JobDetailContent job) {
		if(job == null) {
			return false;
		}
		
		boolean isNew = false;
		
		//查询索引
		final String oldPath = pathIndex.get(job.getId());
		if(oldPath != null){
			String[] strs = oldPath.split("/");
			final String oldFileName = strs[strs.length - 1];
			// A job held in another status file is removed there before being added here, so each
			// job sits in one file at a time.
			if(!oldFileName.startsWith(TODO_PREFIX)){
				//不在Todo文件中，只要写入新的文件即可
				//从旧的文件中删除
				removeFromFile(oldPath, job);
				isNew = true;
			}else{
				//任务原本就任务是todo，只要更新文件
				//更新旧文件，但不更新索引文件
				replaceInFile(oldPath, job);
			}
		}else{
			isNew = true;
		}
		
		// The job id, parsed to a long, is the stamp that pickFile compares with file names.
		if(isNew){
			
			//找合适的文件
			final String fileName = pickFile(getTodoDir(), TODO_PREFIX, SoltaviaUtils.parseLongOrDefault(job.getId(), 0));
			
			//放到新的文件中
			appendToFile(fileName, job);
			
			//更新索引
			pathIndex.put(job.getId(), fileName);
			// In memory mode this only updates the cached index.
			writeFile(getIndexFile(), pathIndex);
		}
		
		
		return isNew;
	}
	
	
	public static void saveAsDeleted(JobDetailContent job){
		if(job == null) {
			return;
		}
		
		boolean isNew = true;
		
		//查询索引
		final String oldPath = pathIndex.get(job.getId());
		if(oldPath != null){
			String[] strs = oldPath.split("/");
			final String oldFileName = strs[strs.length - 1];
			// Same move-or-replace logic as saveAsTodo, aimed at the Delete folder.
			if(!oldFileName.startsWith(DELETE_PREFIX)){
				//不在Delete文件中，只要写入新的文件即可
				//从旧的文件中删除
				removeFromFile(oldPath, job);
				isNew = true;
			}else{
				//任务原本就已经删除，只要更新文件
				//更新旧文件，但不更新索引文件
				replaceInFile(oldPath, job);
				isNew = false;
			}
		}else{
			isNew = true;
		}
		
		if(isNew){
			//找合适的文件
			final String fileName = pickFile(getDeleteDir(), DELETE_PREFIX, SoltaviaUtils.parseLongOrDefault(job.getId(), 0));
			
			//放到新的文件中
			appendToFile(fileName, job);
			
			//更新索引
			pathIndex.put(job.getId(), fileName);
			writeFile(getIndexFile(), pathIndex);
		}
	}
	
	public static boolean saveAsComplete(JobDetailContent job){
		if(job == null) {
			return true;
		}
		
		boolean isNew = true;
		
		//查询索引
		final String oldPath = pathIndex.get(job.getId());
		if(oldPath != null){
			String[] strs = oldPath.split("/");
			final String oldFileName = strs[strs.length - 1];
			if(!oldFileName.startsWith(COMPLETE_PREFIX)){
				//不在Complete文件中，只要写入新的文件即可
				//从旧的文件中删除
				removeFromFile(oldPath, job);
				isNew = true;
			}else{
				//任务原本就已经完成，只要更新文件
				//更新旧文件，但不更新索引文件
				replaceInFile(oldPath, job);
				isNew = false;
			}
		}else{
			isNew = true;
		}
		
		// Completed jobs are placed by completion time in milliseconds rather than by id.
		if(isNew){
			//找合适的文件
			final String fileName = pickFile(getCompleteDir(), COMPLETE_PREFIX, toMillis(job.getComplete_date()));
			
			//放到新的文件中
			appendToFile(fileName, job);
			
			//更新索引
			pathIndex.put(job.getId(), fileName);
			writeFile(getIndexFile(), pathIndex);
		}
		
		return isNew;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<JobDetailContent> getTodoJobs(){
		ArrayList<JobDetailContent> jobList = new ArrayList<JobDetailContent>();
		
		File todoFolder = new File(getTodoDir());
		if(todoFolder.isDirectory()){
			File[] all = todoFolder.listFiles();
			for(File item: all){
				final String path = item.getPath();
				ArrayList<JobDetailContent> subJobList = (ArrayList<JobDetailContent>) readFile(path);
				if(subJobList != null){
					jobList.addAll(subJobList);
				}
			}
			
			return jobList;
		}else{
			return jobList;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<JobDetailContent> getCompletedJobs(){
		ArrayList<JobDetailContent> jobList = new ArrayList<JobDetailContent>();
		
		File completeFolder = new File(getCompleteDir());
		if(completeFolder.isDirectory()){
			File[] all = completeFolder.listFiles();
			for(File item: all){
				final String path = item.getPath();
				ArrayList<JobDetailContent> subJobList = (ArrayList<JobDetailContent>) readFile(path);
				if(subJobList != null){
					jobList.addAll(subJobList);
				}
			}
			
			return jobList;
		}else{
			return jobList;
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void replaceInFile(String fileName, JobDetailContent job){

		// A file that cannot be read is treated as empty, so the result then holds just this job.
		ArrayList<JobDetailContent> jobs = (ArrayList<JobDetailContent>) readFile(fileName);
		if(jobs == null){
			jobs = new ArrayList<JobDetailContent>();
		}
		
		//删除原来的项目
		for(int i=0; i<jobs.size(); i++){
			final JobDetailContent item = jobs.get(i);
			if(item.getId().equals(job.getId())){
				// Only the first match is removed, and the updated job is then appended at the
				// end, so its position in the file changes.
				jobs.remove(i);
				break;
			}
		}
		
		//添加修改过的项目到末尾
		jobs.add(job);
		
		//更新文件
		writeFile(fileName, jobs);
	}
	
	private static Object readFile(String fileName){
		Object o = null;
		// In memory mode the cache wins, and a miss falls back to the file on disk.
		if(inMemoryMode){
			o = memoryCache.get(fileName);
		}
		if(o != null){
			return o;
		}else{
			o = SoltaviaUtils.loadObjectFromFile(fileName);
		}
		
		return o;
	}
	
	private static void writeFile(String fileName, Object o){
		if(inMemoryMode){
			memoryCache.put(fileName, o);
		}else{
			SoltaviaUtils.saveObjectToFile(fileName, o);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void appendToFile(String fileName, JobDetailContent job){
		
		ArrayList<JobDetailContent> jobs = (ArrayList<JobDetailContent>) readFile(fileName);
		if(jobs == null){
			jobs = new ArrayList<JobDetailContent>();
		}
		
		//添加项目
		jobs.add(job);
		
		//更新文件
		writeFile(fileName, jobs);
	}
	
	@SuppressWarnings("unchecked")
	private static void removeFromFile(String fileName, JobDetailContent job){
		
		ArrayList<JobDetailContent> jobs = (ArrayList<JobDetailContent>) readFile(fileName);
		// Nothing is written when the file cannot be read or does not contain the job.
		if(jobs == null){
			return;
		}
		
		//删除项目，找到时才更新文件
		for(int i=0; i<jobs.size(); i++){
			final JobDetailContent item = jobs.get(i);
			if(item.getId().equals(job.getId())){
				jobs.remove(i);
				writeFile(fileName, jobs);
				return;
			}
		}
	}
	
	
	public static long toMillis(String dateTime){
        // Parses the text with date4j and converts it using the device's default time zone.
        DateTime dt = new DateTime(dateTime);
        return dt.getMilliseconds(TimeZone.getDefault());
    }
	
	private static String getCompleteDir(){
		return AppConstants.XML_DIR_PATH + JobManager.getInstance().getUserId() + "/" + COMPLETE_FOLDER;
	}
	
	private static String getTodoDir(){
		return AppConstants.XML_DIR_PATH + JobManager.getInstance().getUserId() + "/" + TODO_FOLDER;
	}
	
	private static String getDeleteDir(){
		return AppConstants.XML_DIR_PATH + JobManager.getInstance().getUserId() + "/" + DELETE_FOLDER;
	}
	
	/**
	 * 按文件名中的时间戳从大到小排序
	 */
	public static class FileNameComparator implements Comparator<Object>{

		private String prefix;
		
		public FileNameComparator(String prefix){
			this.prefix = prefix;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByTimestamp((File)lhs, (File)rhs);
		}
		
		public int compareByTimestamp(File fileLeft, File fileRight){
			// Strips the prefix wherever it appears and parses the rest; a name that does not
			// parse compares as the default 0.
			String leftName = fileLeft.getName().replace(prefix, "");
			String rightName = fileRight.getName().replace(prefix, "");
			
			long leftTimestamp = SoltaviaUtils.parseLongOrDefault(leftName, 0);
			long rightTimestamp = SoltaviaUtils.parseLongOrDefault(rightName, 0);
			
			if(leftTimestamp == rightTimestamp) return 0;
			
			return leftTimestamp > rightTimestamp ? -1 : 1;
			
	    }
	}
	
	//创建各状态目录
	private static void createStatusDirs(){
		SoltaviaUtils.createDirectory(getTodoDir());
		SoltaviaUtils.createDirectory(getCompleteDir());
		SoltaviaUtils.createDirectory(getDeleteDir());
	}
	
	/**
	 * 选取存放任务的文件：按文件名时间戳从新到旧，取第一个时间戳小于timeStamp的文件，
	 * 都不小于时取最旧的文件；若选中的是最新的文件且已满，或目录中没有文件，则新建一个文件
	 */
	@SuppressWarnings("unchecked")
	private static String pickFile(String dirPath, String prefix, long timeStamp){
		File theFile = null;
		File dir = new File(dirPath);
		if(dir.isDirectory()){
			File[] all = dir.listFiles();
			ArrayList<File> allFilesList = new ArrayList<File>();
			for(int i=0; i<all.length; i++){
				allFilesList.add(all[i]);
			}
			
			if(allFilesList.size() > 0){
				//找出最合适的文件
				if(allFilesList.size() > 1){
					Collections.sort(allFilesList, new FileNameComparator(prefix));
				}
				
				for(int i=0; i<allFilesList.size(); i++){
					final File file = allFilesList.get(i);
					String timeStampStr = file.getName().replace(prefix, "");
					long timeStampInFileName = SoltaviaUtils.parseLongOrDefault(timeStampStr, 0);
					if(timeStamp > timeStampInFileName){
						//判断文件中的项目数是否到限额
						if(i == 0){
							ArrayList<JobDetailContent> jobs = (ArrayList<JobDetailContent>) readFile(file.getPath());
							if(jobs == null || jobs.size() < MAX_ITEMS_PER_FILE){
								theFile = file;
							}
						}else{
							theFile = file;
						}
						break;
					}
					if(i == (allFilesList.size() - 1)){
						theFile = file;
					}
				}
			}
			
			//没有合适的文件时新建一个
			if(theFile == null){
				// The new file is named prefix plus the current time; a createNewFile failure is
				// only printed, and the path is still returned.
				theFile = new File(dirPath, prefix + System.currentTimeMillis());
				try {
					theFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns an empty string only when dirPath is not a directory.
		return theFile == null ? "" : theFile.getPath();
	}
	
	public static class SaveCacheTask extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Holds its own copy of the pending writes, so the caller may clear memoryCache
		 * afterwards.
		 */
		HashMap<String, Object> pending = new HashMap<String, Object>();
		
		SaveCacheTask(HashMap<String, Object> pending) {
			this.pending.putAll(pending);
		}
		
		@Override
        protected Void doInBackground(Void... params) {
			// Writes each cached object to its path, in HashMap iteration order.
			for(Map.Entry<String, Object> item: pending.entrySet()) {
				SoltaviaUtils.saveObjectToFile(item.getKey(), item.getValue());
			}
			return null;
		}
	}
}
