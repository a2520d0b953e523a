/*
 * The counts of a flower record: flowers received and resources read.
 */
package com.elnoren.mobile.resource.flower;

public class UserFlowerData {
    public long flowers;
    public long reads;
}
