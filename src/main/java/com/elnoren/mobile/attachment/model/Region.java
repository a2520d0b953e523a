/*
 * A region (an area of a unit's pages) kept as a resource.
 */
package com.elnoren.mobile.attachment.model;

public class Region {
}
