/*
 * The key that identifies a resource in the user's library: the MD5 of its address.
 */
package app.client.security;

import app.core.base.security.Md5Utils;

public class ResourceKeyUtils {
    public static String generateKey(String url) {
        return Md5Utils.md5(url);
    }

    public static String buildKey(String url) {
        return generateKey(url);
    }
}
