package com.bridalia.app.v2.entity;

import com.bridalia.app.v2.entity.response.ResponseBaseEntity;

/**
 * 意见反馈的返回
 */
public class FeedBackEntity extends ResponseBaseEntity {
}
