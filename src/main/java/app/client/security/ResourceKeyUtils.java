/*
 * The key that identifies a resource in the user's library: the MD5 of its address; the MD5 of a
 * file's bytes; the signature of signed requests.
 */
package app.client.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.core.base.security.Md5Utils;

public class ResourceKeyUtils {
    public static String generateKey(String url) {
        return Md5Utils.md5(url);
    }

    /** The signature of a request: the MD5 of its signed text, which ends with the sign key. */
    public static String encrypt(String text) {
        return Md5Utils.md5(text);
    }

    public static String buildKey(String url) {
        return generateKey(url);
    }

    /** Lower-case hex MD5 of the file's bytes. */
    public static String computeMd5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
