/*
 * The home page's invite-code popup: under the toolbar it lists the account's cached units and a
 * link to the recent records; picking one goes to the InviteCodeCallback. It also keeps the unit
 * whose page the home tab shows (its dwcode, saved per account) and the dwcode that a switch left
 * pending.
 */
package app.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.ToolbarBackground;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.base.util.HttpHeaderFetcher;

public class InviteCodeHelper {
    /**
     * Private-mode (0) preferences file that keeps the home unit's dwcode under the key "dwcode".
     */
    public static final String PREFS_NAME = "invite_code_helper";

    /**
     * Implemented by the fragment; each call into it is skipped while no callback is set.
     */
    public interface InviteCodeCallback {
        void onInviteCodeSelected(InviteCode inviteCode);

        void onPopupDismiss();

        void onRecordClick();
    }

    /**
     * Static, so every helper in the process shares one value; it is held only in memory and is
     * never written to preferences.
     */
    private static String pendingDwcode;

    private final Fragment fragment;
    private InviteCodeCallback callback;
    private PopupWindow popup;
    /**
     * When non-empty it is put before the recent-record string, joined by a middle dot; only
     * showPopup reads it, so set it before opening the popup.
     */
    private String educationName;

    public InviteCodeHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static void setPendingDwcode(String dwcode) {
        pendingDwcode = dwcode;
    }

    public static String getPendingDwcode() {
        return pendingDwcode;
    }

    public void setCallback(InviteCodeCallback callback) {
        this.callback = callback;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }

    /**
     * Null while the fragment is detached, so reading the cache or the preferences needs an
     * attached fragment.
     */
    private Context context() {
        return fragment.getContext();
    }

    /**
     * Fetched through InviteCodeManager on every call instead of being kept in this helper.
     */
    private List<InviteCode> codes() {
        return InviteCodeManager.getInstance().getCache(context()).getList();
    }

    /** The active unit of the cached codes; null when none is active. */
    public InviteCode getCurrentInviteCode() {
        for (InviteCode code : codes()) {
            // If several codes have isActive 1, the first one in cache order is returned.
            if (code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }

    /** The cached unit whose dwcode saveDwcode kept last; null when there is none. */
    public InviteCode getHomeInviteCode() {
        // Null until saveDwcode has run; a null saved value matches no code, because equals(null)
        // is false.
        String saved = context().getSharedPreferences(PREFS_NAME, 0).getString("dwcode", null);
        for (InviteCode code : codes()) {
            if (code.getDwcode() != null && code.getDwcode().equals(saved)) {
                return code;
            }
        }
        return null;
    }

    /**
     * apply() updates the in-memory preferences at once and writes the file in the background.
     */
    public void saveDwcode(String dwcode) {
        context().getSharedPreferences(PREFS_NAME, 0).edit().putString("dwcode", dwcode).apply();
    }

    /** The toolbar colour that the unit's home URL asks for (its customizecolor); null if none. */
    public ToolbarBackground getToolbarBackground(String dwcode) {
        for (InviteCode code : codes()) {
            if (dwcode != null && dwcode.equals(code.getDwcode()) && code.getWeburl() != null) {
                try {
                    // A MalformedURLException from a bad weburl is caught below, like any other
                    // failure.
                    Map<String, List<String>> params = HttpHeaderFetcher.getParams(new URL(code.getWeburl()));
                    List<String> color = params.get("customizecolor");
                    if (color != null && !color.isEmpty()) {
                        // Strips a "0x" prefix and parses the rest as hex, so "0x336699" gives
                        // 0x336699; any other non-hex character, such as a leading '#', throws.
                        int rgb = Integer.parseInt(color.get(0).replace("0x", "").trim(), 16);
                        // ORing in 0xff000000 makes the colour fully opaque: 0x336699 becomes
                        // 0xff336699.
                        return new ToolbarBackground(dwcode, rgb | 0xff000000);
                    }
                } catch (Exception e) {
                    // After a failure the loop goes on with the remaining codes, and the method
                    // returns null if none of them matches.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void showPopup(View anchor) {
        // Copied so that each clicked position maps onto the same list that filled the adapter,
        // even if the cache changes while the popup is open.
        final List<InviteCode> codes = new ArrayList<>(codes());
        List<String> names = new ArrayList<>();
        for (InviteCode code : codes) {
            names.add(code.getDisplayname());
        }
        ListView list = new ListView(context());
        list.setBackgroundColor(Color.WHITE);
        TextView record = new TextView(context());
        // 12 dp converted to pixels: a density of 2.0 gives 24 px.
        int padding = (int) (12 * context().getResources().getDisplayMetrics().density);
        record.setPadding(padding, padding, padding, padding);
        record.setText(educationName == null || educationName.isEmpty()
                ? context().getString(R.string.string_home_recent_record)
                : educationName + " · " + context().getString(R.string.string_home_recent_record));
        // The header takes position 0, so unit rows start at position 1.
        list.addHeaderView(record);
        list.setAdapter(new ArrayAdapter<>(context(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing also fires the dismiss listener set below, so the callback gets
                // onPopupDismiss as well as the pick.
                popup.dismiss();
                if (callback == null) {
                    return;
                }
                if (position == 0) {
                    callback.onRecordClick();
                } else {
                    // Position 3 is the third unit, codes.get(2).
                    callback.onInviteCodeSelected(codes.get(position - 1));
                }
            }
        });
        // The last argument makes the popup focusable, so a touch outside it or back dismisses it;
        // each call builds a new window and replaces the field.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onPopupDismiss();
                }
            }
        });
        popup.showAsDropDown(anchor);
    }
}
