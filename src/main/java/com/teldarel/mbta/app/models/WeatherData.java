/*
 * Holds a weather code, an icon id and a temperature that the constructor converts from Kelvin to
 * whole degrees Fahrenheit.
 */
package com.teldarel.mbta.app.models;

public class WeatherData {


    private int mTemperature;

    private int mWeatherCode;

    private int mWeatherIcon;

    public int getmWeatherIcon() {
        return mWeatherIcon;
    }

    public void setmWeatherIcon(int mWeatherIcon) {
        this.mWeatherIcon = mWeatherIcon;
    }

    public void setmWeatherIconDescription(String mWeatherIconDescription) {

    }

    public int getmTemperature() {
        return mTemperature;
    }

    public int getmWeatherCode() {
        return mWeatherCode;
    }

    public WeatherData(int temperature, int weatherCode) {
        // Kelvin to Celsius, then Celsius to Fahrenheit; for example, 300 gives 26.85, then 80.33.
        double fTemp = (temperature - 273.15f);
        fTemp = (1.8 * fTemp) + 32;
        // The cast truncates toward zero, so 80.33 is stored as 80.
        mTemperature = (int) fTemp;
        mWeatherCode = weatherCode;

    }

}
