/*
 * What the camera screen allows: how many photos, several at once, its state and the tip shown
 * when it is disabled.
 */
package com.elnoren.mobile.group.bean;

import java.io.Serializable;

public class JCameraConfig implements Serializable {
    public int maxCount;
    public boolean multiple;
    public int features;
    public String disabledTip;

    public static class Builder {
        /**
         * The Builder holds one config, and build() returns that same object. A setter called
         * after build() therefore changes the config already returned, and two build() calls
         * return one shared instance.
         */
        private final JCameraConfig config = new JCameraConfig();

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public Builder setMultiSelect(boolean multiple) {
            config.multiple = multiple;
            return this;
        }

        /**
         * setMultiple and setMultiSelect write the same field, and setButtonState only forwards to
         * setFeatures, so each pair is interchangeable.
         */
        public Builder setMultiple(boolean multiple) {
            return setMultiSelect(multiple);
        }

        public Builder setFeatures(int features) {
            config.features = features;
            return this;
        }

        public Builder setButtonState(int state) {
            return setFeatures(state);
        }

        public Builder setDisabledTip(String tip) {
            config.disabledTip = tip;
            return this;
        }

        public JCameraConfig build() {
            return config;
        }
    }
}
