/*
 * A course task kept as a resource.
 */
package com.elnoren.mobile.resource.ui;

public class ResCourseTask {
}
