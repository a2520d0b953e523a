/*
 * The interceptor that HomeRepository adds to its invite-code clients: an InterceptorHolder, so
 * the response checks put into it run on each response of those requests.
 */
package app.api;

import framework.network.interceptor.InterceptorHolder;

public class LoadMoreListener extends InterceptorHolder {
}
