/*
 * A class activity kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResActive {
}
