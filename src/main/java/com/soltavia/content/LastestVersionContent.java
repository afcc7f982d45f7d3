/*
 * Plain holder for the latest-release response; getForce_update and getNotice turn a null from
 * parsing into an empty string, so callers can compare or show them directly, while getVersion and
 * getVersion_code can still return null.
 */
package com.soltavia.content;

/**
 * 服务器上最新发布的版本。The fields sit at the top level of the response, next to result, not
 * under a data object. version_code is a string that AutoUpdater parses as an int, and only
 * force_update "1" forces the update.
 */
public class LastestVersionContent extends BaseContent {
	private String	version			= "";	// 版本名称
	private String	version_code	= "";	// 版本代码
	private String	force_update	= "";	// 是否强制更新
	private String	notice			= "";	// 更新说明(HTML)

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getForce_update() {
		return (force_update == null) ? "" : force_update;
	}

	public void setForce_update(String force_update) {
		this.force_update = force_update;
	}

	public String getNotice() {
		return (notice == null) ? "" : notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
