/*
 * The answer of the topic editor to a request for its label data: the reply arrives as one string
 * (a JSON array of label uuids, or the editor's acknowledgement of labels it was given).
 */
package app.main.editor;

public abstract class ResultCallback {

    public abstract void onResult(String response);
}
