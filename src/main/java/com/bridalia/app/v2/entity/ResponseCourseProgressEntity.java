package com.bridalia.app.v2.entity;

/**
 * 同 response.ResponseCourseProgressEntity
 */
public class ResponseCourseProgressEntity extends com.bridalia.app.v2.entity.response.ResponseCourseProgressEntity {
}
