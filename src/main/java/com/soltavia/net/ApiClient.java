/*
 * Checks for an app update by posting the installed version code to the version endpoint and
 * parsing the reply.
 */
package com.soltavia.net;

import com.soltavia.content.LastestVersionContent;

/**
 * 版本升级接口。
 */
public class ApiClient {

	/**
	 * Asks the server for the latest published version, sending the installed versionCode.
	 * Returns null on failure.
	 */
	public static LastestVersionContent getLastestVersion(int versionCode) {
		return NetUtils.post(SoltaviaApi.PATH_LATEST_VERSION,
				NetUtils.buildParams("version_code", String.valueOf(versionCode)),
				LastestVersionContent.class);
	}
}
