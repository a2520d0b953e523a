/*
 * The base of the search screens with a keyword panel: a search field with a clear button and a
 * cancel button, the keyword panel, and a container for the result page that the subclass makes.
 * The keyboard's search key hands the field's text to onSearch. The subclass watches the field
 * (this is its TextWatcher); while setSearchText puts a keyword in, pendingSearch holds it so the
 * watcher can ignore that change.
 */
package app.core.mobile.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnoren.mobile.R;

import core.common.library.activity.BaseActivity;
import e.g.r.k.KeyboardUtils;

public abstract class BaseSearchActivity extends BaseActivity implements TextWatcher {
    public String pendingSearch;
    public View clearButton;
    public EditText searchEditText;
    public SearchPanel searchPanel;
    public View rightButton;
    public int searchType;
    private boolean autoShowKeyboard = true;

    public void setAutoShowKeyboard(boolean autoShowKeyboard) {
        this.autoShowKeyboard = autoShowKeyboard;
    }

    public abstract Fragment getResultFragment();

    public abstract void onSearch(String key);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        searchEditText = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_clear);
        rightButton = findViewById(R.id.tv_right);
        searchPanel = findViewById(R.id.search_panel);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            onSearch(searchEditText.getText().toString());
            return true;
        });
        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        rightButton.setOnClickListener(v -> finish());
        searchPanel.setOnSearchListener(this::setSearchText);
        if (autoShowKeyboard) {
            KeyboardUtils.showSoftInput(searchEditText);
        }
    }

    /** Puts the keyword in the field, cursor after it, and searches it. */
    public void setSearchText(String text) {
        pendingSearch = text;
        searchEditText.setText(text);
        searchEditText.setSelection(text.length());
        pendingSearch = null;
        onSearch(text);
    }

    /** The keyword panel shows while the field is empty, the result page otherwise. */
    public void updateSearchText(String text) {
        boolean empty = text == null || text.isEmpty();
        searchPanel.setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.container).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
