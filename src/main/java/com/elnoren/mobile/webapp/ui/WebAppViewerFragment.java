/*
 * Builds a title bar and a WebView from the WebViewerParams kept in the fragment arguments, then
 * loads the page as raw HTML, a form POST or a plain GET. Calls from the page arrive on a bridge
 * thread and are posted to the main thread before onProtocol runs. onProtocol creates one protocol
 * object per call name and caches it. Every cached protocol receives each activity result and is
 * destroyed with the view. A global layout listener compares the window's visible frame with the
 * root view to track the soft keyboard and its height.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.webapp.protocol.ProtocolBase;
import app.webapp.protocol.ProtocolRegistry;
import lib.study.mobile.web.view.listener.WebViewScrollListener;

/**
 * Shows the page that WebViewerParams names and hands each client protocol call from the page
 * (androidjsbridge.postNotification(name, message)) to the protocol class registered for the name.
 */
public class WebAppViewerFragment extends Fragment implements WebClient {

    public interface OnKeyboardShowListener {
        void keyboardShow(boolean show);
    }

    /**
     * Not null once onCreateView has run, because missing arguments fall back to empty params.
     */
    private WebViewerParams params;
    private TextView tvTitle;
    private WebView webView;
    private ViewGroup bottomContainer;
    /**
     * Cached protocols keyed by call name; insertion order fixes the order in which they get
     * results and are destroyed.
     */
    private final Map<String, ProtocolBase> protocols = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnKeyboardShowListener onKeyboardShowListener;
    private WebViewScrollListener onWebScrollListener;
    /**
     * Last reported keyboard state, so the listener hears only changes, not every layout pass.
     */
    private boolean keyboardShowing;
    /**
     * Kept from the last time the keyboard showed and not reset on hide.
     */
    private int keyboardHeight;
    /**
     * Zero means no color was set; a color set before the view exists is applied when the title
     * bar is built.
     */
    private int toolbarColor;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebAppViewerFragment create(WebViewerParams params) {
        return newInstance(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_app_viewer, container, false);
        params = getArguments() == null ? null : (WebViewerParams) getArguments().getParcelable("webViewerParams");
        if (params == null) {
            params = new WebViewerParams();
        }
        tvTitle = view.findViewById(R.id.tv_web_title);
        webView = view.findViewById(R.id.web_view);
        bottomContainer = view.findViewById(R.id.bottom_container);
        tvTitle.setText(params.getTitle());
        boolean dark = params.getToolbarType() == 1;
        // An explicit toolbar color wins; otherwise toolbar type 1 gives a dark gray bar with
        // white text and any other type gives a white bar with black text.
        tvTitle.setBackgroundColor(toolbarColor != 0 ? toolbarColor : dark ? Color.DKGRAY : Color.WHITE);
        tvTitle.setTextColor(dark ? Color.WHITE : Color.BLACK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(params.isScalability());
        // -1 leaves the WebView's default cache mode.
        if (params.getCacheMode() != -1) {
            webView.getSettings().setCacheMode(params.getCacheMode());
        }
        webView.addJavascriptInterface(new JsBridge(), "androidjsbridge");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title is shown only when the params give none.
                if (TextUtils.isEmpty(params.getTitle())) {
                    tvTitle.setText(title);
                }
            }
        });
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (onWebScrollListener != null) {
                    onWebScrollListener.onScroll(webView);
                }
            }
        });
        // Layout passes also run when the keyboard resizes the window, which is what checkKeyboard
        // relies on.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
        load();
        return view;
    }

    /**
     * A URL takes precedence over HTML. HTML is loaded only when the URL is empty, and with
     * neither nothing loads. Before the view exists the call does nothing.
     */
    public void load() {
        if (webView == null) {
            return;
        }
        String url = params.getUrl();
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(params.getHtml())) {
                webView.loadDataWithBaseURL(null, params.getHtml(), "text/html", "utf-8", null);
            }
            return;
        }
        if (params.getPostFields() != null && !params.getPostFields().isEmpty()) {
            // The encoded body is ASCII, so the default charset used by getBytes does not change
            // it.
            webView.postUrl(url, encode(params.getPostFields()).getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Joins fields in the map's iteration order; for example {a="x y", b=null} becomes "a=x+y&b=",
     * because a null value is sent as empty.
     */
    private static String encode(Map<String, String> fields) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    public void refresh(int type) {
        reload(type);
    }

    public void reload(int type) {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Hands a protocol call from the page to its protocol, made once per name for this page.
     */
    public void onProtocol(String name, String message) {
        ProtocolBase protocol = protocols.get(name);
        if (protocol == null) {
            // An unknown name, or a fragment without an activity, drops the call. Nothing is
            // cached in that case, so a later call with the same name tries again.
            Class<? extends ProtocolBase> type = ProtocolRegistry.find(name);
            if (type == null || getActivity() == null) {
                return;
            }
            try {
                // Each registered protocol class needs a public (Activity, WebClient) constructor;
                // if it lacks one, the failure is rethrown and crashes on the main thread.
                protocol = type.getConstructor(Activity.class, WebClient.class).newInstance(getActivity(), this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            protocol.setFragment(this);
            protocols.put(name, protocol);
        }
        // Reached on the main thread by way of JsBridge, with the message passed unchanged.
        protocol.onProtocolCall(message);
    }

    @Override
    public void executeOption(String option) {
        if (webView != null && !TextUtils.isEmpty(option)) {
            webView.evaluateJavascript(option, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each protocol gets every result, so each must check the request code itself; the
        // activity forwards only codes whose upper 16 bits are zero.
        for (ProtocolBase protocol : protocols.values()) {
            protocol.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Protocols are destroyed and the cache is cleared, so a recreated view builds new
        // protocol objects bound to the new WebView.
        for (ProtocolBase protocol : protocols.values()) {
            protocol.destory();
        }
        protocols.clear();
        super.onDestroyView();
    }

    private void checkKeyboard() {
        View root = getView();
        if (root == null) {
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The keyboard height is the root view's height minus the bottom of the visible frame. At
        // density 3 the threshold is 300 px, so a 2400 px root whose visible frame ends at 1500
        // gives 900, which counts as showing.
        int height = root.getRootView().getHeight() - visible.bottom;
        boolean showing = height > getResources().getDisplayMetrics().density * 100;
        if (showing) {
            keyboardHeight = height;
        }
        if (showing != keyboardShowing) {
            keyboardShowing = showing;
            if (onKeyboardShowListener != null) {
                onKeyboardShowListener.keyboardShow(showing);
            }
        }
    }

    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    public void setOnKeyboardShowListener(OnKeyboardShowListener listener) {
        onKeyboardShowListener = listener;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Only the background changes; the text color keeps what the toolbar type chose.
     */
    public void setToolbarColor(int color) {
        toolbarColor = color;
        if (tvTitle != null) {
            tvTitle.setBackgroundColor(color);
        }
    }

    public void setOnWebScrollListener(WebViewScrollListener listener) {
        onWebScrollListener = listener;
    }

    /**
     * Scrolls the page back to the top.
     */
    public void onToolbarClick() {
        scrollWebView(0, 0);
    }

    public void scrollWebView(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }

    /**
     * Only the annotated method can be called from the page, as
     * window.androidjsbridge.postNotification.
     */
    private class JsBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String message) {
            // The bridge method runs off the main thread, while the protocol map and the WebView
            // are used on the main thread, so the call is posted there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProtocol(name, message);
                }
            });
        }
    }
}
