/*
 * A notice kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResNotice {
}
