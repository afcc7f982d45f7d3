/*
 * Holds the user data parsed from the login response: ids, names, a token, counters, contact lists
 * and five groups of third-party account fields, each with token, nickname, uid, secret and valid.
 * It is a plain bean whose fields start as empty strings, 0 or empty lists. Every getter returns
 * the field directly except a handful that map null to an empty string. Three of those guarded
 * getters, for valid fields, override methods inherited from BaseContent or its ancestors.
 */
package com.soltavia.content;

import java.util.ArrayList;

/**
 * 根据用户登录返回的结果解析，保存登录之后用户产生的数据
 * 
 */
public class UserProfile extends BaseContent {
	/**
	 * Every string field starts as "", so a fresh profile reads as empty, but setters store null
	 * unchanged; only the getters that check for null protect against values a parser left null.
	 */
	private String id = "";
	private String soltavia_id = "";
	private String nickname = "";
	private String nickname_en = "";
	private String token = "";
	private String last_login_date = "";
	/**
	 * registered is the only numeric field and stays 0 when never set.
	 */
	private int registered = 0;
	private String created = "";
	private String avatar = "";
	/**
	 * Both lists start empty and non-null, but setPhones and setEmails_check replace the list
	 * reference itself, so a later get may return null or a list still held by whoever set it.
	 */
	private ArrayList<EmailCheck> emails_check = new ArrayList<EmailCheck>();
	private ArrayList<String> phones = new ArrayList<String>();
	/**
	 * is_new_user, the tomato counts and the promotion link are kept as strings rather than
	 * numbers or booleans; their getters return "" for null.
	 */
	private String is_new_user = "";
	// 番茄数目
	private String tomato_today = "";
	private String tomato_total = "";
	private String account = "";
	// 用户推广链接
	private String tuiguang_link = "";
	
	/**
	 * login_type is a free string; nothing here checks it against the credential groups below.
	 */
	private String login_type = "" ; 
    
    /**
     * Each third-party group repeats the same five fields. The valid field of the first three
     * groups has a null-guarded getter, while the valid getters of the last two groups return the
     * raw value.
     */
    private String sina_weibo_token = "" ;
    
    private String sina_nickname = "" ; 
    
    private String sina_uid = "" ; 
    
    private String sina_weibo_secret = "" ; 
    
    private String sina_weibo_valid = "" ; 
    
    private String tencent_weibo_token = "" ; 
    
    private String tencent_nickname = "" ; 
    
    private String tencent_uid = "" ; 
    
    private String tencent_weibo_secret = "" ; 
    
    private String tencent_weibo_valid = "" ; 
     
    private String qq_token = "" ; 
    
    private String qq_nickname = "" ; 
    
    private String qq_uid = "" ; 
    
    private String qq_secret = "" ;
    
    private String qq_valid = "" ; 
    
    private String baidu_token = "" ; 
    
    private String baidu_nickname = "" ; 
    
    private String baidu_uid = "" ; 
    
    private String baidu_secret = "" ;
    
    private String baidu_valid = "" ; 
    
    private String google_token = "" ; 
    
    private String google_nickname = "" ; 
    
    private String google_uid = "" ; 
    
    private String google_secret = "" ;
    
    private String google_valid = "" ;

    /**
     * These are plain accessors for the first credential group; unlike its valid getter further
     * down, they return null if null was stored.
     */
    public String getSina_weibo_token() {
		return sina_weibo_token;
	}


	public void setSina_weibo_token(String sina_weibo_token) {
		this.sina_weibo_token = sina_weibo_token;
	}


	public String getSina_nickname() {
		return sina_nickname;
	}


	public void setSina_nickname(String sina_nickname) {
		this.sina_nickname = sina_nickname;
	}


	public String getSina_uid() {
		return sina_uid;
	}


	public void setSina_uid(String sina_uid) {
		this.sina_uid = sina_uid;
	}


	public String getSina_weibo_secret() {
		return sina_weibo_secret;
	}


	public void setSina_weibo_secret(String sina_weibo_secret) {
		this.sina_weibo_secret = sina_weibo_secret;
	}

	public String getTencent_weibo_token() {
		return tencent_weibo_token;
	}


	public void setTencent_weibo_token(String tencent_weibo_token) {
		this.tencent_weibo_token = tencent_weibo_token;
	}


	public String getTencent_nickname() {
		return tencent_nickname;
	}


	public void setTencent_nickname(String tencent_nickname) {
		this.tencent_nickname = tencent_nickname;
	}


	public String getTencent_uid() {
		return tencent_uid;
	}


	public void setTencent_uid(String tencent_uid) {
		this.tencent_uid = tencent_uid;
	}


	public String getTencent_weibo_secret() {
		return tencent_weibo_secret;
	}


	public void setTencent_weibo_secret(String tencent_weibo_secret) {
		this.tencent_weibo_secret = tencent_weibo_secret;
	}

    /**
     * These are plain accessors for the third group; its valid getter is among the overridden,
     * null-guarded ones below.
     */
    public String getQq_token() {
		return qq_token;
	}


	public void setQq_token(String qq_token) {
		this.qq_token = qq_token;
	}


	public String getQq_nickname() {
		return qq_nickname;
	}


	public void setQq_nickname(String qq_nickname) {
		this.qq_nickname = qq_nickname;
	}


	public String getQq_uid() {
		return qq_uid;
	}


	public void setQq_uid(String qq_uid) {
		this.qq_uid = qq_uid;
	}


	public String getQq_secret() {
		return qq_secret;
	}


	public void setQq_secret(String qq_secret) {
		this.qq_secret = qq_secret;
	}


	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname_en() {
		return nickname_en;
	}

	public void setNickname_en(String nickname_en) {
		this.nickname_en = nickname_en;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Stores the token as given, with no trimming or null check.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getLast_login_date() {
		return last_login_date;
	}

	public void setLast_login_date(String last_login_date) {
		this.last_login_date = last_login_date;
	}

	public int getRegistered() {
		return registered;
	}

	public void setRegistered(int registered) {
		this.registered = registered;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_new_user() {
		// Returns "" in place of null, so string comparisons on the result need no null check.
		return is_new_user==null?"":is_new_user;
	}

	public void setIs_new_user(String is_new_user) {
		this.is_new_user = is_new_user;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this profile's contents.
	 */
	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<EmailCheck> getEmails_check() {
		return emails_check;
	}

	public void setEmails_check(ArrayList<EmailCheck> emails_check) {
		this.emails_check = emails_check;
	}

	public String getTomato_today() {
		// Both tomato counters are text; a caller wanting a number must parse them and handle ""
		// when the value was null or never set.
		return tomato_today==null ? "":tomato_today;
	}

	public void setTomato_today(String tomato_today) {
		this.tomato_today = tomato_today;
	}

	public String getTomato_total() {
		return tomato_total == null ? "":tomato_total;
	}

	public void setTomato_total(String tomato_total) {
		this.tomato_total = tomato_total;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setTuiguang_link(String tuiguang_link) {
		this.tuiguang_link = tuiguang_link;
	}

	public String getTuiguang_link() {
		return tuiguang_link == null ? "" : tuiguang_link;
	}

	/**
	 * Holds one e-mail address with its checked marker, both kept as strings; both getters turn
	 * null into "".
	 */
	public static class EmailCheck {
		private String email = "";
		private String checked = "";
		public String getEmail() {
			return email==null ? "" :email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getChecked() {
			return checked==null ? "" : checked;
		}
		public void setChecked(String checked) {
			this.checked = checked;
		}
	}
	
	@Override
	public String getSina_weibo_valid() {
		return sina_weibo_valid==null?"":sina_weibo_valid;
	}


	@Override
	public void setSina_weibo_valid(String sina_weibo_valid) {
		this.sina_weibo_valid = sina_weibo_valid;
	}


	@Override
	public String getTencent_weibo_valid() {
		return tencent_weibo_valid==null?"":tencent_weibo_valid;
	}


	@Override
	public void setTencent_weibo_valid(String tencent_weibo_valid) {
		this.tencent_weibo_valid = tencent_weibo_valid;
	}


	@Override
	public String getQq_valid() {
		return qq_valid==null?"":qq_valid;
	}


	@Override
	public void setQq_valid(String qq_valid) {
		this.qq_valid = qq_valid;
	}


	public String getBaidu_token() {
		return baidu_token;
	}


	/**
	 * soltavia_id, unlike id, is null-guarded on read.
	 */
	public String getSoltavia_id() {
		return soltavia_id==null?"":soltavia_id;
	}


	public void setBaidu_token(String baidu_token) {
		this.baidu_token = baidu_token;
	}


	public void setSoltavia_id(String soltavia_id) {
		this.soltavia_id = soltavia_id;
	}


	public String getBaidu_nickname() {
		return baidu_nickname;
	}


	public void setBaidu_nickname(String baidu_nickname) {
		this.baidu_nickname = baidu_nickname;
	}


	public String getBaidu_uid() {
		return baidu_uid;
	}


	public void setBaidu_uid(String baidu_uid) {
		this.baidu_uid = baidu_uid;
	}


	public String getBaidu_secret() {
		return baidu_secret;
	}


	public void setBaidu_secret(String baidu_secret) {
		this.baidu_secret = baidu_secret;
	}


	/**
	 * There is no null guard here, in contrast to the valid getters of the first three groups.
	 */
	public String getBaidu_valid() {
		return baidu_valid;
	}


	public void setBaidu_valid(String baidu_valid) {
		this.baidu_valid = baidu_valid;
	}


	public String getGoogle_token() {
		return google_token;
	}


	public void setGoogle_token(String google_token) {
		this.google_token = google_token;
	}


	public String getGoogle_nickname() {
		return google_nickname;
	}


	public void setGoogle_nickname(String google_nickname) {
		this.google_nickname = google_nickname;
	}


	public String getGoogle_uid() {
		return google_uid;
	}


	public void setGoogle_uid(String google_uid) {
		this.google_uid = google_uid;
	}


	public String getGoogle_secret() {
		return google_secret;
	}


	public void setGoogle_secret(String google_secret) {
		this.google_secret = google_secret;
	}


	public String getGoogle_valid() {
		return google_valid;
	}


	public void setGoogle_valid(String google_valid) {
		this.google_valid = google_valid;
	}

	/**
	 * Returned as stored, with no null guard.
	 */
	public String getLogin_type() {
		return login_type;
	}


	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}
}
