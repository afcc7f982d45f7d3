package com.soltavia.content;

/**
 * 城市实时天气: the current time and temperature. weatherinfo is null when the response had none.
 */
public class WeatherSimpleContent extends BaseContent {
	private WeatherInfo weatherinfo;

	public WeatherInfo getWeatherinfo() {
		return weatherinfo;
	}

	public void setWeatherinfo(WeatherInfo weatherinfo) {
		this.weatherinfo = weatherinfo;
	}

	public static class WeatherInfo {
		private String	time	= "";
		private String	temp	= "";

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
	}
}
