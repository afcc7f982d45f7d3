package com.soltavia.content;

/**
 * 城市实时天气: the current time and temperature, in the same shape as WeatherContent.
 */
public class WeatherSimpleContent extends WeatherContent {
}
