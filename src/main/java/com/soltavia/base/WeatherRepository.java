/*
 * Supplies weather for a city name, keeping each result in memory for one hour. A static
 * initializer loads a name-to-code table from an asset on first use of the class, so
 * IKanApplication.appContext must already be set by then. getWeather either returns a fresh cached
 * entry synchronously or starts a WeatherFetchTask. The task looks up the code, downloads a full
 * and a simple report off the main thread and merges them, then calls back and caches the result
 * on the main thread.
 */
package com.soltavia.base;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.soltavia.activity.IKanApplication;
import com.soltavia.content.WeatherCityCodesContent;
import com.soltavia.content.WeatherContent;
import com.soltavia.content.WeatherSimpleContent;
import com.soltavia.net.SoltaviaApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class WeatherRepository {
	
	private static HashMap<String, String> cityCodes = new HashMap<String, String>();
	
	/**
	 * Both maps are static and live for the whole process; the cache is keyed by the name exactly
	 * as passed in, not by the stripped name used for the code lookup.
	 */
	private static HashMap<String, WeatherContent> weatherCache =
			new HashMap<String, WeatherContent>();
	
	public static class WeatherFetchTask extends AsyncTask<Void, Void, Void> {
		private String cityName = "";
		private Activity activity = null;
		private WeatherCallback callback = null;
		private WeatherContent weather = null;
		private WeatherSimpleContent simpleWeather = null;
		
		public WeatherFetchTask(Activity activity, String cityName, WeatherCallback cb) {
			this.activity = activity;
			this.cityName = cityName;
			this.callback = cb;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return fetchWeather(params);
		}
		
		/**
		 * An unknown city yields an empty code and no request, leaving weather null for the
		 * callback. When both reports arrive, the time and temperature from the simple report
		 * overwrite those in the full one.
		 */
		protected Void fetchWeather(Void... params) {
			String cityCode = findCityCode(this.cityName);
			if (!cityCode.equals("")) {
				// fetch weather
				this.weather = SoltaviaApi.getWeather(cityCode);
				this.simpleWeather = SoltaviaApi.getWeatherSimple(cityCode);
				if (this.simpleWeather != null 
						&& this.simpleWeather.getWeatherinfo() != null
						&& this.weather != null && this.weather.getWeatherinfo() != null) {
					this.weather.getWeatherinfo().setTime(this.simpleWeather.getWeatherinfo().getTime());
					this.weather.getWeatherinfo().setTemp(this.simpleWeather.getWeatherinfo().getTemp());
				}
			}
			
			return null;
		}
		
		/**
		 * The callback receives the weather, possibly null, before it is timestamped and cached.
		 * Only results that have weatherinfo are cached, so a failed fetch is tried again on the
		 * next call.
		 */
		protected void deliverResult(Void result) {
			super.onPostExecute(result);
			if (this.callback != null) {
				this.callback.onWeatherLoaded(weather);
			}
			if (this.weather != null && this.weather.getWeatherinfo() != null) {
				this.weather.getWeatherinfo().setCreateMillisecond(System.currentTimeMillis());
				weatherCache.put(this.cityName, weather);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			deliverResult(result);
		}
	}
	
	public interface WeatherCallback {
		public void onWeatherLoaded(WeatherContent wc);
	}
	
	static {
		loadCityCodes();
	}
	
	private static void loadCityCodes() {
		AssetManager assets = IKanApplication.appContext.getAssets();
		InputStream cityCodeStream;
		try {
			cityCodeStream = assets.open("weather_city_codes.json");
			String cityCodeString = SoltaviaUtils.readStreamToString(cityCodeStream);
			WeatherCityCodesContent cc = 
					SoltaviaApi.parseJson(cityCodeString, WeatherCityCodesContent.class);
			if (cc != null && cc.getCitycodes() != null) {
				for (int i = 0; i < cc.getCitycodes().size(); i++) {
					ArrayList<WeatherCityCodesContent.CityCode> cityCodeList = cc.getCitycodes().get(i).getCity();
					if (cityCodeList != null) {
						for (int j = 0; j < cityCodeList.size(); j++) {
							cityCodes.put(cityCodeList.get(j).getCity_name(), 
									cityCodeList.get(j).getCity_code());
						}
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	private static String findCityCode(String cityName) {
		if (cityName == null) return "";
		// Removes every 市 character before the lookup, so a name with or without it finds the same
		// entry.
		String cn = cityName.replace("市", "");
		String cityCode = cityCodes.get(cn);
		if (cityCode == null) cityCode = "";
		
		return cityCode;
	}
	
	
	public static void getWeather(Activity activity, String cityName, WeatherCallback cb) {
		WeatherContent weather = weatherCache.get(cityName);
		// An entry older than 60 * 60 * 1000 ms is fetched again: one cached 59 minutes ago is
		// returned at once, while one cached 61 minutes ago starts a new task. Calls made before
		// the first fetch finishes each start their own task.
		if (weather == null || 
				(System.currentTimeMillis() - weather.getWeatherinfo().getCreateMillisecond() >= 60 * 60 * 1000)) {
			(new WeatherFetchTask(activity, cityName, cb)).execute();
		} else {
			if (cb != null) {
				cb.onWeatherLoaded(weather);
			}
		}
	}
	
	
}
