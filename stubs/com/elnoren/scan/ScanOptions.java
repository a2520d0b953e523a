/*
 * Stand-in for the camera scanner module (a device, not rebuilt): how a scan is asked for.
 */
package com.elnoren.scan;

public class ScanOptions {
    private boolean singleScan;

    public boolean isSingleScan() {
        return singleScan;
    }

    public static class Builder {
        private final ScanOptions options = new ScanOptions();

        public Builder setSingleScan(boolean singleScan) {
            options.singleScan = singleScan;
            return this;
        }

        public ScanOptions build() {
            return options;
        }
    }
}
