/*
 * The answer of a note praise call.
 */
package com.elnoren.mobile.group;

public class PraiseResult {
}
