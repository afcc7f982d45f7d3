/*
 * Holds one message-box entry as strings (sender and receiver ids, nicknames and avatars, type,
 * content, timestamps, flags) plus an optional nested MessageBoxItemContentParam, and carries it
 * across Android Parcels. writeToParcel and CREATOR must list the fields in the same order; the
 * nested param is written as its own Parcelable inside the item's parcel. The inherited
 * BaseContent fields are not parceled.
 */
package com.soltavia.content;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBoxItemContent extends BaseContent implements Parcelable {
	private String	id	="";
	private String	to_nickname	="";
	private String	to_user_id	="";
	private String	to_avatar	="";
	private String	from_nickname	="";
	private String	from_user_id	="";
	private String	from_avatar	="";
	private String	type	="";
	private String	isnew	="";
	private String	content	="";
	/**
	 * No initializer, so it is null until set; writeParcelable and readParcelable carry a null
	 * through the parcel as null.
	 */
	private MessageBoxItemContentParam	params;
	private String	created	="";
	private String	created_microtime	="";
	private String	need_push	="";
	/**
	 * No initializer either, so getNeed_cache4android returns null until a value is set.
	 */
	private String	need_cache4android	;
	
	
	/**
	 * Extra message parameters; getLiveroom_id maps null to "" while getPlugin returns the stored
	 * value, and the parcel holds liveroom_id then plugin.
	 */
	public static class MessageBoxItemContentParam implements Parcelable
	{
		private String liveroom_id = "";			// 直播间id号码
		private String 	plugin = "";
		
		public String getLiveroom_id() {
			return (liveroom_id == null) ? "" : liveroom_id;
		}
		public void setLiveroom_id(String liveroom_id) {
			this.liveroom_id = liveroom_id;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(liveroom_id);
			dest.writeString(plugin);
		}
		/**
		 * Reads the two strings back in the order writeToParcel wrote them, through the setters;
		 * newArray and createFromParcel only delegate to the two helpers.
		 */
		public static final Parcelable.Creator<MessageBoxItemContentParam> CREATOR = new Parcelable.Creator<MessageBoxItemContentParam>() {
			public MessageBoxItemContentParam readFromParcel(Parcel in) {
				MessageBoxItemContentParam param = new MessageBoxItemContentParam();
				param.setLiveroom_id(in.readString());
				param.setPlugin(in.readString());
				return param;
			}
			public MessageBoxItemContentParam[] newArrayOf(int size) {
				return new MessageBoxItemContentParam[size];
			}
			@Override
			public MessageBoxItemContentParam[] newArray(int size) {
				return newArrayOf(size);
			}
			@Override
			public MessageBoxItemContentParam createFromParcel(Parcel source) {
				return readFromParcel(source);
			}
		};
		public void setPlugin(String plugin) {
			this.plugin = plugin;
		}
		public String getPlugin() {
			return plugin;
		}
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getIsnew() {
		return isnew;
	}
	
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	
	public String getTo_nickname() {
		return to_nickname;
	}
	
	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}
	
	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getTo_avatar() {
		return to_avatar;
	}

	public void setTo_avatar(String to_avatar) {
		this.to_avatar = to_avatar;
	}

	public String getFrom_nickname() {
		return from_nickname;
	}
	
	public void setFrom_nickname(String from_nickname) {
		this.from_nickname = from_nickname;
	}
	
	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public void setFrom_avatar(String from_avatar) {
		this.from_avatar = from_avatar;
	}

	/**
	 * Maps null to "", so callers can compare the type with equals without a null check.
	 */
	public String getType() {
		return (type == null) ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MessageBoxItemContentParam getParams() {
		return params;
	}

	public void setParams(MessageBoxItemContentParam params) {
		this.params = params;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated_microtime() {
		return created_microtime;
	}

	public void setCreated_microtime(String created_microtime) {
		this.created_microtime = created_microtime;
	}

	public String getNeed_push() {
		return need_push;
	}

	public void setNeed_push(String need_push) {
		this.need_push = need_push;
	}

	public String getNeed_cache4android() {
		return need_cache4android;
	}

	public void setNeed_cache4android(String need_cache4android) {
		this.need_cache4android = need_cache4android;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Ten strings, then params, then four more strings; CREATOR reads the same sequence, so
	 * inserting or moving a field means changing both at the same position. Null strings come back
	 * as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(to_nickname);
		dest.writeString(to_user_id);
		dest.writeString(to_avatar);
		dest.writeString(from_nickname);
		dest.writeString(from_user_id);
		dest.writeString(from_avatar);
		dest.writeString(type);
		dest.writeString(isnew);
		dest.writeString(content);
		dest.writeParcelable(params, 0);
		dest.writeString(created);
		dest.writeString(created_microtime);
		dest.writeString(need_push);
		dest.writeString(need_cache4android);
	}
	
	/**
	 * Rebuilds the item through its setters in writeToParcel's order; newArray and
	 * createFromParcel delegate to newArrayOf and readFromParcel.
	 */
	public static final Parcelable.Creator<MessageBoxItemContent> CREATOR = new Parcelable.Creator<MessageBoxItemContent>() {
		public MessageBoxItemContent readFromParcel(Parcel in) {
			MessageBoxItemContent item = new MessageBoxItemContent();
			item.setId(in.readString());
			item.setTo_nickname(in.readString());
			item.setTo_user_id(in.readString());
			item.setTo_avatar(in.readString());
			item.setFrom_nickname(in.readString());
			item.setFrom_user_id(in.readString());
			item.setFrom_avatar(in.readString());
			item.setType(in.readString());
			item.setIsnew(in.readString());
			item.setContent(in.readString());
			// The param class's own loader is passed so the parcel can locate
			// MessageBoxItemContentParam.CREATOR when unmarshalling the nested object.
			MessageBoxItemContentParam params =  in.readParcelable(MessageBoxItemContentParam.class.getClassLoader());
			item.setParams(params);
			item.setCreated(in.readString());
			item.setCreated_microtime(in.readString());
			item.setNeed_push(in.readString());
			item.setNeed_cache4android(in.readString());
			return item;
		}
		public MessageBoxItemContent[] newArrayOf(int size) {
			return new MessageBoxItemContent[size];
		}
		@Override
		public MessageBoxItemContent[] newArray(int size) {
			return newArrayOf(size);
		}
		@Override
		public MessageBoxItemContent createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
	};
}
