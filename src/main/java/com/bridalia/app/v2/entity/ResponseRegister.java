package com.bridalia.app.v2.entity;

/**
 * 同 response.ResponseRegister
 */
public class ResponseRegister extends com.bridalia.app.v2.entity.response.ResponseRegister {
}
