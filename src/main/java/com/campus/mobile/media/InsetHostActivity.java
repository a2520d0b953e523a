/*
 * The linked-courses screen's name for VideoPicker.
 */
package com.campus.mobile.media;

import e.g.u.l2.VideoPicker;

public class InsetHostActivity extends VideoPicker {
}
