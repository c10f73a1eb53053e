/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.bridalia.app.v4.entity;

public class V4EmptyItem {
}
