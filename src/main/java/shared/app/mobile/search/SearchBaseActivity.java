/*
 * The base of the search screens: a search field over the result page that the subclass
 * creates. A search (the button or the keyboard's search key) hands the keyword to onSearch; with
 * the history on, the keywords searched on this screen type are listed under the field.
 */
package shared.app.mobile.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

public abstract class SearchBaseActivity extends AppCompatActivity {
    /**
     * Key of this screen's history in the search_history preferences, used as
     * String.valueOf(searchType); the history shown by onCreate is read with the value it holds at
     * that moment, so a subclass sets it before calling super.onCreate.
     */
    public int searchType;
    public EditText searchEditText;
    /**
     * Turning this off stops both recording and showing history, but the history view only changes
     * at the next showHistory call.
     */
    private boolean showHistory = true;
    private TextView historyView;

    public void setShowHistory(boolean showHistory) {
        this.showHistory = showHistory;
    }

    public abstract void onSearch(String keyword);

    public abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_base);
        searchEditText = findViewById(R.id.etSearch);
        historyView = findViewById(R.id.tvHistory);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; any other action returns false
                // and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // commitNow attaches the result fragment before onCreate returns, and replace keeps a
        // single result page in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.flSearchResult, createFragment()).commitNow();
        showHistory();
    }

    private void search() {
        String keyword = searchEditText.getText().toString().trim();
        // A blank keyword is not recorded but is still passed to onSearch.
        if (showHistory && !keyword.isEmpty()) {
            SharedPreferences prefs = getSharedPreferences("search_history", MODE_PRIVATE);
            String history = prefs.getString(String.valueOf(searchType), "");
            // History is stored newest first, joined by newlines, with no cap and no removal of
            // repeats: searching "math" then "art" stores "art\nmath", and "art" again gives
            // "art\nart\nmath".
            prefs.edit().putString(String.valueOf(searchType), history.isEmpty() ? keyword : keyword + "\n" + history).apply();
            showHistory();
        }
        onSearch(keyword);
    }

    private void showHistory() {
        // With history off, the empty string hides the view.
        String history = showHistory ? getSharedPreferences("search_history", MODE_PRIVATE)
                .getString(String.valueOf(searchType), "") : "";
        historyView.setText(history);
        historyView.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
