/*
 * Holds one task as strings plus lists of reminder entries, resources and SubJobContent subtasks,
 * and copies it either through an Android Parcel (writeToParcel with CREATOR, in a fixed field
 * order) or through Java serialization (deepClone). getTodayVaildRemindTime picks today's reminder
 * from notice_set and end_date via SoltaviaUtils. getSortValue turns a job into a long for a
 * JobCompartor mode, and both compareTo and JobCompartor.compare order jobs by that value. Only
 * fields declared here survive the parcel and the clone; the inherited BaseContent fields do not.
 */
package com.soltavia.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltavia.base.JobFileCache;
import com.soltavia.base.SoltaviaUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * 任务
 */
public class JobDetailContent extends BaseContent implements Parcelable, Serializable, Comparable<JobDetailContent> {
	
	private static final long	serialVersionUID	= 9145023879323771887L;
	private String				id					= "";
	private String				content				= "";
	/**
	 * Empty means no end date: isJobExpire then returns false, and getSortValue gives
	 * Long.MAX_VALUE or 0 depending on the mode; otherwise the string goes to
	 * JobFileCache.toMillis and the SoltaviaUtils helpers.
	 */
	private String				end_date			= "";
	private String				level				= "";
	
	// 任务状态
	private String				statu				= "";
	private String				cycle_type			= "";
	//任务的完成时间
	private String 				complete_date		= "";

	private String				modify_version		= "";
	private String				project_id			= "";

	// 周期任务中需要使用
	private String 				cycle_source		= "";
	private String 				cycle_last_create 	= "";
	
	private ArrayList<String>	resource			= new ArrayList<String>();
	
	/**
	 * Reminder entries as strings of whole minutes before end_date; getSortValue subtracts the
	 * chosen entry times 60,000 ms.
	 */
	private ArrayList<String>	notice_set			= new ArrayList<String>();
	
	public String getModify_version() {
		return modify_version;
	}
	
	public void setModify_version(String modify_version) {
		this.modify_version = modify_version;
	}

	// 子任务
	private ArrayList<SubJobContent>	sub_tasks			= new ArrayList<SubJobContent>();
	
	public String getId() {
		return id;
	}
	
	/**
	 * Copies the whole object graph by writing it with Java serialization into memory and reading
	 * it back, so lists and subtasks are new objects too. BaseContent is not Serializable, so in
	 * the copy its fields are rebuilt by BaseContent's no-argument constructor and hold "" again.
	 * Any exception is printed and null is returned, so callers must check for null before
	 * casting.
	 */
	public Object deepClone() {
		// 将对象写到流里
		Object object = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo;
			oo = new ObjectOutputStream(bo);
			oo.writeObject(this);
			// 从流里读出来
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi;
			oi = new ObjectInputStream(bi);
			object = oi.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		
		return object;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getContent() {
		return (content == null) ? "" : content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getEnd_date() {
		return (end_date == null) ? "" : end_date;
	}
	
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	
	public String getLevel() {
		return (level == null) ? "" : level;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getStatu() {
		return statu;
	}
	
	public void setStatu(String statu) {
		this.statu = statu;
	}
	
	/**
	 * The three list getters replace a null list with a new empty one, so a list set to null reads
	 * as empty and CREATOR can fill these lists in place.
	 */
	public ArrayList<String> getResource() {
		if (resource == null) {
			resource = new ArrayList<String>();
		}
		return resource;
	}
	
	public void setResource(ArrayList<String> resource) {
		this.resource = resource;
	}
	
	public void setCycle_type(String cycle_type) {
		this.cycle_type = cycle_type;
	}
	
	public String getCycle_type() {
		return (cycle_type == null) ? "" : cycle_type;
	}
	
	public void setSub_tasks(ArrayList<SubJobContent> sub_tasks) {
		this.sub_tasks = sub_tasks;
	}
	
	public ArrayList<SubJobContent> getSub_tasks() {
		if (sub_tasks == null) {
			sub_tasks = new ArrayList<SubJobContent>();
		}
		return sub_tasks;
	}
	
	public ArrayList<String> getNotice_set() {
		if (notice_set == null) {
			notice_set = new ArrayList<String>();
		}
		return notice_set;
	}
	
	public void setNotice_set(ArrayList<String> notice_set) {
		this.notice_set = notice_set;
	}
	
	// 取今天最后一次有效的发送提醒的时间
	public String getTodayVaildRemindTime() {
		// Stays "" when end_date is empty, notice_set is empty or no entry qualifies; getSortValue
		// then falls back to the bare end date.
		String remindTime = "";
		
		if ((getNotice_set() != null) && !getEnd_date().equals("")) {
			// Walks from the last entry to the first, so when several entries qualify, the one
			// latest in the list is returned.
			for (int i = getNotice_set().size() - 1; i >= 0; i--) {
				int remindMinutes = SoltaviaUtils.parseIntOrDefault(getNotice_set().get(i), -1);
				
				// An entry for which parseIntOrDefault yields -1 is skipped, including a literal
				// "-1".
				if (remindMinutes != -1) {
					// 按照天取整
					int days = SoltaviaUtils.daysUntilWithOffset(getEnd_date(), -remindMinutes);
					
					// 按照分钟取整
					int minutes = SoltaviaUtils.minutesUntilAdjusted(getEnd_date(), -remindMinutes);
					
					// Both helpers get the end date shifted by the entry's minutes; the entry is
					// accepted only when the day result is 0 and the minute result is not
					// negative, and the search stops at the first such entry.
					if ((days == 0) && (minutes >= 0)) {
						remindTime = getNotice_set().get(i);
						break;
					}
				}
			}
		}
		
		return remindTime;
	}
	
	// 判断任务是否过期,有结束时间的任务，如果超出了结束时间，就为过期任务
	public boolean isJobExpire() {
		boolean result = false;
		
		// A job with no end date is never expired; otherwise the sign of minutesUntil decides, so
		// a result of exactly 0 minutes is not yet expired.
		if (!getEnd_date().equals("") && (SoltaviaUtils.minutesUntil(getEnd_date()) < 0)) {
			result = true;
		}
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Eleven strings, then resource, notice_set and sub_tasks, in exactly the order CREATOR reads
	 * them; a field added or moved in one place must change the same way in the other, or every
	 * later value lands in the wrong field. Null strings come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(end_date);
		dest.writeString(level);
		dest.writeString(statu);
		dest.writeString(cycle_type);
		dest.writeString(complete_date);
		dest.writeString(modify_version);
		dest.writeString(project_id);
		dest.writeString(cycle_source);
		dest.writeString(cycle_last_create);

		dest.writeStringList(resource);
		dest.writeStringList(notice_set);
		dest.writeTypedList(sub_tasks);
	}
	
	/**
	 * Rebuilds a job through its setters in writeToParcel's order; the three lists are read into
	 * the lists the new object already holds, obtained through the getters.
	 */
	public static final Parcelable.Creator<JobDetailContent>	CREATOR	= new Parcelable.Creator<JobDetailContent>() {
																			public JobDetailContent readFromParcel(Parcel in) {
																				JobDetailContent job = new JobDetailContent();
																				job.setId(in.readString());
																				job.setContent(in.readString());
																				job.setEnd_date(in.readString());
																				job.setLevel(in.readString());
																				job.setStatu(in.readString());
																				job.setCycle_type(in.readString());
																				job.setComplete_date(in.readString());
																				job.setModify_version(in.readString());
																				job.setProject_id(in.readString());
																				job.setCycle_source(in.readString());
																				job.setCycle_last_create(in.readString());

																				in.readStringList(job.getResource());
																				in.readStringList(job.getNotice_set());
																				in.readTypedList(job.getSub_tasks(), SubJobContent.CREATOR);
																				return job;
																			}
																			
																			public JobDetailContent[] newArrayOf(int size) {
																				return new JobDetailContent[size];
																			}
																			
																			@Override
																			public JobDetailContent[] newArray(int size) {
																				return newArrayOf(size);
																			}
																			
																			@Override
																			public JobDetailContent createFromParcel(Parcel source) {
																				return readFromParcel(source);
																			}
																			
																		};
	
	/**
	 * One subtask with content and statu strings; it parcels those two in that order and is
	 * Serializable so deepClone can copy it inside sub_tasks.
	 */
	public static class SubJobContent implements Parcelable, Serializable {
		private static final long	serialVersionUID	= 9087974714704341292L;
		private String	content	= "";
		
		// 子任务状态
		private String	statu	= "";
		
		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
		
		public String getStatu() {
			return statu;
		}
		
		public void setStatu(String statu) {
			this.statu = statu;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(content);
			dest.writeString(statu);
		}
		
		public static final Parcelable.Creator<SubJobContent>	CREATOR	= new Parcelable.Creator<SubJobContent>() {
																			public SubJobContent readFromParcel(Parcel in) {
																				SubJobContent subJob = new SubJobContent();
																				subJob.setContent(in.readString());
																				subJob.setStatu(in.readString());
																				return subJob;
																			}
																			
																			public SubJobContent[] newArrayOf(int size) {
																				return new SubJobContent[size];
																			}
																			
																			@Override
																			public SubJobContent[] newArray(int size) {
																				return newArrayOf(size);
																			}
																			
																			@Override
																			public SubJobContent createFromParcel(Parcel source) {
																				return readFromParcel(source);
																			}
																			
																		};
		
	}
	
	/**
	 * Natural order is SORT_END_DATE_AND_REMIND ascending, so a job with an empty end date (sort
	 * value 0) comes before any job whose value is above 0. Example: values 100 and 200 give -1,
	 * so the first job sorts first.
	 */
	@Override
	public int compareTo(JobDetailContent another) {
		long thisVal = getSortValue(JobCompartor.SORT_END_DATE_AND_REMIND);
		long anotherVal = another.getSortValue(JobCompartor.SORT_END_DATE_AND_REMIND);
		return (thisVal == anotherVal ? 0 : ((thisVal <= anotherVal) ? -1 : 1));
	}
	
	/**
	 * Example: an end date of T ms with today's remind entry "30" gives T - 30*60*1000 = T -
	 * 1,800,000 ms. SORT_END_DATE maps an empty end date to Long.MAX_VALUE, after every date.
	 * SORT_MODIFY_VERSION throws NumberFormatException when modify_version is empty or not
	 * numeric. An unknown type gives 0, so every job compares equal.
	 */
	private long getSortValue(int type) {
		long sortValue = 0;
		if (type == JobCompartor.SORT_END_DATE) {
			sortValue = getEnd_date().equals("") ? Long.MAX_VALUE : JobFileCache.toMillis(getEnd_date());
		} else if (type == JobCompartor.SORT_END_DATE_AND_REMIND) {
			String remindTimeStr = getTodayVaildRemindTime();
			if (!getEnd_date().equals("")) {
				if (remindTimeStr.equals("")) {
					sortValue = JobFileCache.toMillis(getEnd_date());
				} else {
					sortValue = JobFileCache.toMillis(getEnd_date()) - SoltaviaUtils.parseIntOrDefault(remindTimeStr, 0) * 60 * 1000L;
				}
			}
		} else if (type == JobCompartor.SORT_COMPLETE_DATE) {
			// No empty-date case here: complete_date goes to JobFileCache.toMillis as stored.
			sortValue = JobFileCache.toMillis(getComplete_date());
		} else if (type == JobCompartor.SORT_MODIFY_VERSION) {
			sortValue = Long.parseLong(getModify_version());
		}
		return sortValue;
	}
	
	//添加用于比较的内部类
	public static class JobCompartor implements Comparator<JobDetailContent>{

		public static final int SORT_END_DATE = 0;
		public static final int SORT_END_DATE_AND_REMIND = 1;	//按照到你提醒结束时间排序（先执行提醒，然后按照结束时间排序）
		public static final int SORT_COMPLETE_DATE = 2;
		public static final int SORT_MODIFY_VERSION = 3;
		
		private int mSortType = 0;
		
		public JobCompartor(int type) {
			mSortType = type;
		}
		
		@Override
		public int compare(JobDetailContent lhs, JobDetailContent rhs) {
			
			long thisVal = lhs.getSortValue(mSortType);
			long anotherVal = rhs.getSortValue(mSortType);
			int result;
            if (thisVal == anotherVal) {
            	result = 0;
            } else {
            	if(mSortType == JobCompartor.SORT_MODIFY_VERSION)
            	{
            		result = thisVal >= anotherVal ? -1 : 1;
            	}else
            	{
            		result = thisVal <= anotherVal ? -1 : 1;
            	}
            }
            
            return result;
		}
		
	}

	// 取得任务状态的结束时间
	public String getComplete_date() {
		return complete_date;
	}

	// 设置任务状态的结束时间
	public void setComplete_date(String complete_date) {
		this.complete_date = complete_date;
	}

	public String getCycle_source() {
		return cycle_source;
	}

	public void setCycle_source(String cycle_source) {
		this.cycle_source = cycle_source;
	}

	public String getCycle_last_create() {
		return cycle_last_create;
	}

	public void setCycle_last_create(String cycle_last_create) {
		this.cycle_last_create = cycle_last_create;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}
}
