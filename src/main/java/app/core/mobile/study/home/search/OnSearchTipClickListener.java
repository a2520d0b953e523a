/*
 * Told which search suggestion was tapped.
 */
package app.core.mobile.study.home.search;

public interface OnSearchTipClickListener {
    void onTipClick(String text);
}
