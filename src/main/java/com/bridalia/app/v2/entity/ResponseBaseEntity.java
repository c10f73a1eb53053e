package com.bridalia.app.v2.entity;

/**
 * 同 response.ResponseBaseEntity
 */
public class ResponseBaseEntity extends com.bridalia.app.v2.entity.response.ResponseBaseEntity {
}
