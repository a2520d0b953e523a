/*
 * Posted when the account's invite codes have changed: the home page is built again.
 */
package lib.study.mobile.webview.event;

public class HomepageRefreshEvent {
}
