/*
 * Maps the city-codes JSON onto nested lists: a top list of provinces, each holding city entries
 * that pair a display name with a code. Lists start empty and strings start as empty text, so a
 * missing key yields an empty value rather than null.
 */
package com.soltavia.content;

import java.util.ArrayList;

/**
 * 城市代码表, read from the asset weather_city_codes.json:
 * {"citycodes":[{"city":[{"city_name":"北京","city_code":"101010100"}, ...]}, ...]}
 */
public class WeatherCityCodesContent extends BaseContent {
	private ArrayList<Province> citycodes = new ArrayList<Province>();

	public ArrayList<Province> getCitycodes() {
		return citycodes;
	}

	public void setCitycodes(ArrayList<Province> citycodes) {
		this.citycodes = citycodes;
	}

	/**
	 * 一组城市(一个省)。
	 */
	public static class Province {
		private ArrayList<CityCode> city = new ArrayList<CityCode>();

		public ArrayList<CityCode> getCity() {
			return city;
		}

		public void setCity(ArrayList<CityCode> city) {
			this.city = city;
		}
	}

	public static class CityCode {
		/**
		 * Both fields default to empty text, so callers can compare them without a null check.
		 */
		private String	city_name	= "";
		private String	city_code	= "";

		public String getCity_name() {
			return city_name;
		}

		public void setCity_name(String city_name) {
			this.city_name = city_name;
		}

		public String getCity_code() {
			return city_code;
		}

		public void setCity_code(String city_code) {
			this.city_code = city_code;
		}
	}
}
