/*
 * Turns a request failure into the text shown to the user.
 */
package app.base.error;

import java.io.IOException;

public class ErrorMessages {

    public static String getMessage(Throwable error) {
        if (error == null) {
            return "请求失败";
        }
        if (error instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        return error.getMessage() == null ? "请求失败" : error.getMessage();
    }

    public static String describe(Throwable error) {
        return getMessage(error);
    }
}
