package com.bridalia.app.v2.entity;

/**
 * 同 response.ResponseCommentEntity
 */
public class ResponseCommentEntity extends com.bridalia.app.v2.entity.response.ResponseCommentEntity {
}
