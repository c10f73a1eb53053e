package com.bridalia.app.v4.entity;

/**
 * 任务地图中的一个阶段（TaskMapItem.stageList的元素）；调用方只用到类型本身
 */
public class TaskStageItem {

}
