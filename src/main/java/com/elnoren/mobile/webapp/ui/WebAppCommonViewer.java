package com.elnoren.mobile.webapp.ui;

/**
 * The web page screen under the name that its callers start for pages of their own.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
