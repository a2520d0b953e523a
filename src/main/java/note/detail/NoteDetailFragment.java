/*
 * Previews a note in a web page. The note text comes from the ARG_CONTENT argument or, if that is
 * absent, from the asset note.txt, and it is sent into the page through a NoteJsBridge once the
 * page has loaded. The web view comes from WebContainer.obtain and is moved into the layout in
 * place of a placeholder view. Order matters: onCreateView stores rootView, then onActivityCreated
 * reads the content and calls initViews, which installs the web client and bridge before loading
 * the page so that onPageFinished can render the content. The toolbar's right action pushes a
 * fixed sample reply and title through the bridge instead of calling a server.
 */
package note.detail;

import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.common.util.StringUtils;
import app.lib.web.view.client.WebClientBase;
import app.client.base.ui.BaseFragment;
import app.study.ui.link.UrlOpener;
import app.study.web.JsBridgeName;
import app.study.web.WebContainer;
import app.study.web.WebContainerFactory;
import app.study.webapp.bridge.JsBridgeRegistrar;
import app.study.webapp.bridge.NoteJsBridge;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@NBSInstrumented
/**
 * Description: 笔记详情预览页面
 * <p>
 */
public class NoteDetailFragment extends BaseFragment {

    /**
     * Bundle key for the note text; when it has no value, the text is read from the note.txt
     * asset.
     */
    public static final String ARG_CONTENT = "content";

    /**
     * Only the right action is handled; it sends the sample reply.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == getToolbar(NoteDetailFragment.this).getRightAction()) {
                sendNote(NoteDetailFragment.this);
            }
        }
    };

    /**
     * Set in onCreateView and read by initViews, so every view lookup here depends on onCreateView
     * having run.
     */
    public View rootView;
    public CToolbar toolbar;
    public NoteJsBridge jsBridge;
    public ContentLoadingProgressBar loadingBar;

    /**
     * Set by initWebView; onDestroyView, initViews and the web client all read it.
     */
    public WebContainer webContainer;
    /**
     * Stays null when neither the argument nor the asset provided text.
     */
    public String noteContent;

    public NBSTraceUnit traceUnit;

    /**
     * 填充笔记内容到网页上
     */
    public static void renderNoteContent(NoteDetailFragment fragment, String content) {
        fragment.pushNoteToWeb(content);
    }

    /**
     * These static accessors let the anonymous listener and web client reach fields through the
     * outer instance.
     */
    public static CToolbar getToolbar(NoteDetailFragment fragment) {
        return fragment.toolbar;
    }

    public static String getNoteContent(NoteDetailFragment fragment) {
        return fragment.noteContent;
    }

    public static WebContainer getWebContainer(NoteDetailFragment fragment) {
        return fragment.webContainer;
    }

    public static ContentLoadingProgressBar getLoadingBar(NoteDetailFragment fragment) {
        return fragment.loadingBar;
    }

    public static void sendNote(NoteDetailFragment fragment) {
        fragment.sendSampleNote();
    }

    /**
     * getArguments() is dereferenced in onActivityCreated, so args must not be null.
     */
    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noteContent = getArguments().getString(ARG_CONTENT);
        if (noteContent == null) {
            AssetManager am = getResources().getAssets();
            InputStream is = null;
            try {
                is = am.open("note.txt");
                // readLine drops line terminators and none are added back, so a file with the
                // lines "a" and "b" yields "ab".
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder note = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    note.append(line);
                }
                noteContent = note.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the content is read, because initViews may render it immediately.
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteDetailFragment.class.getName(),
                "com.elnoren.study.note.ui.NoteDetailFragment", container);
        rootView = inflater.inflate(R.layout.fragment_note_detail, container, false);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(),
                "com.elnoren.study.note.ui.NoteDetailFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches only when the container is still tied to this fragment's activity.
        if (webContainer.getActivity() == getActivity()) {
            webContainer.detach(getActivity());
        }
        super.onDestroyView();
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.setOnActionClickListener(toolbarListener);
        loadingBar = rootView.findViewById(R.id.pb_loading);
        // Hidden again in onPageFinished.
        loadingBar.show();
        initWebView();

        // When the container reports its page as already loaded, the content is rendered right
        // away. Otherwise the page is loaded and onPageFinished renders it.
        if (webContainer.isPageLoaded()) {
            loadingBar.hide();
            renderNoteContent(this, getNoteContent(this));
        } else {
            webContainer.loadPage();
        }
    }

    /**
     * 功能效果展示，不调用接口
     */
    private void sendSampleNote() {
        // Fixed reply payload, passed unchanged to the bridge.
        String replyData = "{\"cid\":\"18c1a8b5-b578-4c44-80ed-792680626cbc\",\"content\":\"\",\"createName\":\"张三\",\"createTime\":\"09-09 14:43\",\"hasDelete\":1,\"hasEdit\":1,\"hasReader\":0,\"hasRestore\":0,\"openedState\":2,\"puid\":\"12345678\",\"readCount\":\"9\",\"replyCount\":0,\"updateText\":\"\",\"updateTime\":\"09-22 10:48\"}";
        jsBridge.addReply(replyData);
        jsBridge.updateTitle("2020年9月问题汇总【每天更新ing】");
    }

    private void initWebView() {
        // The container comes from WebContainer.obtain, so its web view may already have a parent;
        // that case is handled below.
        webContainer = WebContainer.obtain(getActivity(), NoteDetailWebView.class, JsBridgeName.of("javaJs"), WebContainerFactory.create(getContext()));
        WebView webView = webContainer.getWebView();

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the NoteJsBridge calls to run in the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // Pages loaded from file URLs may not read other file URLs, although file access itself
        // stays allowed.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The client is installed before initViews can call loadPage, so the first onPageFinished
        // reaches this fragment.
        setupWebViewClient();

        jsBridge = new NoteJsBridge(webView, getWeakHandler());
        jsBridge.init();
        // The cast expects the container's JS interface to be a JsBridgeRegistrar; registering
        // adds this bridge to it.
        JsBridgeRegistrar registrar = (JsBridgeRegistrar) webContainer.getJsInterface();
        registrar.register(jsBridge);

        View placeholder = rootView.findViewById(R.id.placeholder_note_view);
        // 替换
        ViewGroup viewGroup = (ViewGroup) placeholder.getParent();
        // The web view is inserted at the placeholder's index, so it takes the placeholder's
        // position.
        int index = viewGroup.indexOfChild(placeholder);
        viewGroup.removeView(placeholder);
        // A view can have only one parent, so the web view is removed from any previous parent
        // before addView, which would otherwise throw.
        ViewGroup parent = (ViewGroup) webContainer.getWebView().getParent();
        if (parent != null) {
            parent.removeView(webContainer.getWebView());
        }
        viewGroup.addView(webContainer.getWebView(), index);
    }

    private void setupWebViewClient() {
        WebView webView = webContainer.getWebView();
        WebClientBase webClient = new WebClientBase() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Marks the page loaded, hides the progress bar and renders. Together with the
                // check in initViews, this means both the fresh-load path and the already-loaded
                // path reach renderNoteContent.
                getWebContainer(NoteDetailFragment.this).setPageLoaded(true);
                getLoadingBar(NoteDetailFragment.this).hide();
                renderNoteContent(NoteDetailFragment.this, getNoteContent(NoteDetailFragment.this));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // tel: links are consumed and nothing else is done with them; mailto: links go to
                // WebClientBase. These prefix checks are case-sensitive, unlike the scheme
                // comparison below.
                if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // 处理mail邮件
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // http, https and ftp links are handed to UrlOpener; returning true keeps the web
                // view on the note.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                        || "ftp".equalsIgnoreCase(scheme)) {
                    UrlOpener.open(getContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        if (webView instanceof WebView) {
            NBSWebLoadInstrument.setWebViewClient((WebView) webView, webClient);
        } else {
            webView.setWebViewClient(webClient);
        }
    }

    private void pushNoteToWeb(String note) {
        // The text is wrapped in a Note and serialized with NBSGsonInstrumentation.toJson. A null
        // noteContent still produces a Note, and its JSON is checked for emptiness below.
        Note realNote = new Note();
        realNote.setContent(note);
        Gson jsonSerializer = new GsonBuilder().disableHtmlEscaping().create();
        String json = NBSGsonInstrumentation.toJson(jsonSerializer, realNote);
        if (!StringUtils.isEmpty(json)) {
            // Escaped newlines (a backslash followed by n) and raw newlines become spaces, so
            // content "a\nb" serializes as a\nb and leaves as "a b". Carriage returns are handled
            // the same way on the next line.
            json = json.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\n", "$1 ").replaceAll("\n", " ");
            json = json.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\r", "$1 ").replaceAll("\r", " ");
            // Single quotes become &apos;. On the next line, U+2028, a line terminator in
            // JavaScript source, becomes a space.
            json = json.replaceAll("'", "&apos;");
            json = json.replaceAll("\\u2028", " ");

            // The callback ignores the page's result. An empty JSON string sends nothing at all.
            jsBridge.loadNote(json, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and the create-end mark follows it. The other
        // lifecycle hooks likewise bracket their super calls with NBSFragmentSession marks under
        // the same names.
        NBSTraceEngine.startTracingInFragment(NoteDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteDetailFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteDetailFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteDetailFragment.class.getName(),
                "com.elnoren.study.note.ui.NoteDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteDetailFragment.class.getName(),
                "com.elnoren.study.note.ui.NoteDetailFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteDetailFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
