/*
 * A school course kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResXyCourse {
}
