package com.bridalia.app.v2.entity;

/**
 * 同 response.ResponseCoursePlayEntity
 */
public class ResponseCoursePlayEntity extends com.bridalia.app.v2.entity.response.ResponseCoursePlayEntity {
}
