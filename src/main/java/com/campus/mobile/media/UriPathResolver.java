/*
 * The linked-courses screen's name for UriUtils.
 */
package com.campus.mobile.media;

import e.g.u.l2.UriUtils;

public class UriPathResolver extends UriUtils {
}
