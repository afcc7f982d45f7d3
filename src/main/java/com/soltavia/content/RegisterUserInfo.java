/*
 * Response whose data field carries a UserProfile alongside the BaseContent status fields.
 */
package com.soltavia.content;

public class RegisterUserInfo extends BaseContent
{
	private UserProfile	data;
	
	public void setData(UserProfile data)
	{
		this.data = data;
	}
	
	public UserProfile getData()
	{
		return data;
	}
	
}
