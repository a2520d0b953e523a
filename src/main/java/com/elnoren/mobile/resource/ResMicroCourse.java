/*
 * A micro course kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResMicroCourse {
}
