package com.example.administrator.zhongyi.entity;

import java.io.Serializable;

/**
 * 一天的血糖数据
 */
public class BloodGloodDayData implements Serializable {
}
