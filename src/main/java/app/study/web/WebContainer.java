package app.study.web;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import app.study.webapp.bridge.JsBridgeRegistrar;

/**
 * Keeps one web view per web view class with its page, so a screen that comes back finds the page
 * loaded already. The page's JavaScript reaches the registered bridges under the bridge name.
 */
public class WebContainer {

    private static final Map<Class<? extends WebView>, WebContainer> CONTAINERS = new HashMap<>();

    private final WebView webView;
    private final JsBridgeRegistrar jsInterface = new JsBridgeRegistrar();
    private final WebContainerFactory factory;
    private Activity activity;
    private boolean pageLoaded;

    private WebContainer(WebView webView, JsBridgeName name, WebContainerFactory factory) {
        this.webView = webView;
        this.factory = factory;
        webView.addJavascriptInterface(jsInterface, name.getName());
    }

    /** The container of webViewClass for activity, made (with a new web view) when missing. */
    public static WebContainer obtain(Activity activity, Class<? extends WebView> webViewClass, JsBridgeName name,
                                      WebContainerFactory factory) {
        WebContainer container = CONTAINERS.get(webViewClass);
        if (container == null || container.activity != null && container.activity != activity) {
            try {
                WebView webView = webViewClass.getConstructor(android.content.Context.class)
                        .newInstance(new MutableContextWrapper(activity));
                container = new WebContainer(webView, name, factory);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(webViewClass.getName(), e);
            }
            CONTAINERS.put(webViewClass, container);
        }
        ((MutableContextWrapper) container.webView.getContext()).setBaseContext(activity);
        container.activity = activity;
        return container;
    }

    public WebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getJsInterface() {
        return jsInterface;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public void loadPage() {
        webView.loadUrl(factory.getPageUrl());
    }

    /** Leaves activity: the web view comes off its screen and the bridges are dropped. */
    public void detach(Activity activity) {
        if (this.activity == activity) {
            if (webView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) webView.getParent()).removeView(webView);
            }
            jsInterface.clear();
            ((MutableContextWrapper) webView.getContext()).setBaseContext(activity.getApplicationContext());
            this.activity = null;
            if (CONTAINERS.get(webView.getClass()) != this) {
                webView.destroy();
            }
        }
    }
}
