/*
 * A group topic kept as a resource.
 */
package com.elnoren.mobile.resource;

public class ResTopic {
}
