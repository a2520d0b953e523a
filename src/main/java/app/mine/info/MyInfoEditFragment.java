/*
 * Edits the signed-in user's own info: the home background image URL, kept per user in the
 * "study_mine" preferences. Saving ends the page with RESULT_OK.
 */
package app.mine.info;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.client.base.ui.BaseFragment;

public class MyInfoEditFragment extends BaseFragment {
    /**
     * Filled in onViewCreated; null until the view exists.
     */
    public EditText backgroundUrlEdit;

    public static MyInfoEditFragment newInstance() {
        return new MyInfoEditFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_info_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The puid is read once here and captured by the save handler, so the URL is stored under
        // the user signed in when the view was built; getAccount must not return null.
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        backgroundUrlEdit = view.findViewById(R.id.et_background_url);
        // Prefills the field with the URL already stored for this user.
        backgroundUrlEdit.setText(HomeBackgroundPrefs.getHomeBackgroundUrl(getContext(), puid));
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before saving, so " a.png " is stored as "a.png".
                HomeBackgroundPrefs.setHomeBackgroundUrl(getContext(), puid,
                        backgroundUrlEdit.getText().toString().trim());
                // The result is set before finish so the caller's onActivityResult sees RESULT_OK;
                // both calls assume the fragment is still attached to its activity.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }
}
