/*
 * Base class that the response and record classes extend for shared status strings: result,
 * errorcode, save and four *_valid values, all starting as "". The getters for result, errorcode
 * and save turn a null into "", while the four *_valid getters return whatever was set, null
 * included.
 */
package com.soltavia.content;

/**
 * The Parcelable subclasses shown write only their own fields, so these values are lost when such
 * an object goes through a Parcel.
 */
public class BaseContent {
	private String	result				= "";																				//返回结果 success or error
	private String	errorcode			= "";																				//错误消息
	private String	save				= "";
	
	private String	sina_weibo_valid	= "";
	private String	tencent_weibo_valid	= "";
	private String	renren_valid		= "";
	private String	qq_valid			= "";
	
	public String getResult() {
		return (result == null) ? "" : result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getErrorcode() {
		return (errorcode == null) ? "" : errorcode;
	}
	
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
	
	public String getSave() {
		return (save == null) ? "" : save;
	}
	
	public void setSave(String save) {
		this.save = save;
	}
	
	public String getSina_weibo_valid() {
		return sina_weibo_valid;
	}
	
	public void setSina_weibo_valid(String sina_weibo_valid) {
		this.sina_weibo_valid = sina_weibo_valid;
	}
	
	public String getTencent_weibo_valid() {
		return tencent_weibo_valid;
	}
	
	public void setTencent_weibo_valid(String tencent_weibo_valid) {
		this.tencent_weibo_valid = tencent_weibo_valid;
	}
	
	public String getRenren_valid() {
		return renren_valid;
	}
	
	public void setRenren_valid(String renren_valid) {
		this.renren_valid = renren_valid;
	}
	
	public String getQq_valid() {
		return qq_valid;
	}
	
	public void setQq_valid(String qq_valid) {
		this.qq_valid = qq_valid;
	}
	
}
