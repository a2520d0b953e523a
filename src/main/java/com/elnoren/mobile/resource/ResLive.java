/*
 * A live broadcast kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResLive {
}
