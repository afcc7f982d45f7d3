/*
 * Carries one weather reply: an optional WeatherInfo with publish time and temperature as text,
 * plus a client-side cache timestamp that parsing leaves at zero unless the JSON names it.
 */
package com.soltavia.content;

/**
 * 城市天气。weatherinfo is null when the response had none. createMillisecond is set on the client
 * when the report is cached.
 */
public class WeatherContent extends BaseContent {
	private WeatherInfo weatherinfo;

	public WeatherInfo getWeatherinfo() {
		return weatherinfo;
	}

	public void setWeatherinfo(WeatherInfo weatherinfo) {
		this.weatherinfo = weatherinfo;
	}

	public static class WeatherInfo {
		private String	time				= "";	// 发布时间
		private String	temp				= "";	// 温度
		/**
		 * Stays 0 until something sets it, so a zero value marks a report that has not been
		 * stamped.
		 */
		private long	createMillisecond	= 0;	// 缓存时间

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTemp() {
			return temp;
		}

		public void setTemp(String temp) {
			this.temp = temp;
		}

		public long getCreateMillisecond() {
			return createMillisecond;
		}

		public void setCreateMillisecond(long createMillisecond) {
			this.createMillisecond = createMillisecond;
		}
	}
}
