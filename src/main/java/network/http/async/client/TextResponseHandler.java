/*
 * Receives an AsyncClient answer as text: onSuccess with the body, or onFailure with the error.
 */
package network.http.async.client;

import com.loopj.android.http.TextHttpResponseHandler;

public abstract class TextResponseHandler extends TextHttpResponseHandler {
}
