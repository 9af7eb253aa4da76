/*
 * Empty class declaring no fields or methods; instances carry only their type.
 */
package com.privalio.mian.entity;

public class UserLogout {
}
