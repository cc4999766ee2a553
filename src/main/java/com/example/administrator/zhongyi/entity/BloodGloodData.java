/*
 * Serializable bean of five String fields with one plain getter and setter each; nothing is
 * parsed, validated or defaulted, so every field stays null until it is set.
 */
package com.example.administrator.zhongyi.entity;

import java.io.Serializable;

public class BloodGloodData implements Serializable {
    /**
     * All five values stay raw strings, so callers must convert the measurement time or the
     * numeric value themselves before sorting, comparing or plotting.
     */
    private String bg_id,bg_measure_time,bloodglucose,day,timetype;

    public String getBg_id() {
        return bg_id;
    }

    public void setBg_id(String bg_id) {
        this.bg_id = bg_id;
    }

    public String getBg_measure_time() {
        return bg_measure_time;
    }

    public void setBg_measure_time(String bg_measure_time) {
        this.bg_measure_time = bg_measure_time;
    }

    public String getBloodglucose() {
        return bloodglucose;
    }

    public void setBloodglucose(String bloodglucose) {
        this.bloodglucose = bloodglucose;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTimetype() {
        return timetype;
    }

    public void setTimetype(String timetype) {
        this.timetype = timetype;
    }
}
