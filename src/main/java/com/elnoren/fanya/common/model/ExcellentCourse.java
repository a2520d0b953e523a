/*
 * An excellent course kept as a resource.
 */
package com.elnoren.fanya.common.model;

public class ExcellentCourse {
}
