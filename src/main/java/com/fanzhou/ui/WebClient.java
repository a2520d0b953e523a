package com.fanzhou.ui;

/**
 * The web page that a protocol talks to: an option is a script run in the page.
 */
public interface WebClient {
    void executeOption(String option);
}
