/*
 * One state of a request as the network layer hands it to observers: loading, success with the
 * parsed body in data, or error with the failure in error.
 */
package app.core.library.network;

import app.base.error.ErrorMessages;
import app.common.util.ToastUtils;
import framework.app.AppContext;

public class ApiResult<T> {
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public int status;
    public T data;
    public Throwable error;

    public ApiResult(int status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResult<T> loading() {
        return new ApiResult<>(LOADING, null, null);
    }

    public static <T> ApiResult<T> success(T data) {
        return new ApiResult<>(SUCCESS, data, null);
    }

    public static <T> ApiResult<T> error(Throwable error) {
        return new ApiResult<>(ERROR, null, error);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /** Tells the user that the request failed. */
    public void handleError() {
        ToastUtils.showText(AppContext.getInstance().getContext(), ErrorMessages.getMessage(error));
    }
}
