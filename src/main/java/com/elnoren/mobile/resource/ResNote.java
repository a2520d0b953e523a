/*
 * A note kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResNote {
}
