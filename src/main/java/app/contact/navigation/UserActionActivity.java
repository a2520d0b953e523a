/*
 * Does one action of the signed-in user on another user against the server: follow, unfollow,
 * freeze, report, or set a remark name (typed in here first). It finishes with RESULT_OK and
 * the outcome in the "args" bundle when the server agrees, else it shows the server's message
 * and finishes with RESULT_CANCELED.
 */
package app.contact.navigation;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import app.base.error.ErrorMessages;
import app.common.util.ToastUtils;
import app.core.library.network.ApiResult;
import app.study.profile.mine.MineRepository;
import core.common.library.activity.BaseActivity;

public class UserActionActivity extends BaseActivity {
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_UNFOLLOW = "unfollow";
    public static final String ACTION_FREEZE = "freeze";
    public static final String ACTION_REPORT = "report";
    public static final String ACTION_REMARK = "remark";

    private final MineRepository repository = new MineRepository();
    private String action;
    /**
     * action and puid come from the intent built by intent(); ownPuid is the signed-in user's and
     * goes into every server call as the acting user.
     */
    private String puid;
    private String ownPuid;
    public EditText remarkEdit;

    public static Intent intent(Context context, String action, String puid) {
        return new Intent(context, UserActionActivity.class).putExtra("action", action).putExtra("puid", puid);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("action");
        puid = getIntent().getStringExtra("puid");
        // A current account must exist here, since its puid is read straight away.
        ownPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (ACTION_REMARK.equals(action)) {
            showRemarkEditor();
        } else if (ACTION_FOLLOW.equals(action) || ACTION_UNFOLLOW.equals(action)) {
            // Follow and unfollow share one call; the boolean is true only for ACTION_FOLLOW.
            run(repository.follow(ownPuid, puid, ACTION_FOLLOW.equals(action)), new Bundle());
        } else if (ACTION_FREEZE.equals(action)) {
            Bundle args = new Bundle();
            // Returned in the "args" extra on success so the caller can tell this result came from
            // a freeze.
            args.putBoolean("freezeResultu", true);
            run(repository.getStringByType(ownPuid, puid, 1), args);
        } else if (ACTION_REPORT.equals(action)) {
            // For reports the puid extra holds the numeric id written by
            // PageNavigator.startReport; a non-numeric value makes parseInt throw
            // NumberFormatException.
            run(repository.report(ownPuid, getIntent().getStringExtra("type"), Integer.parseInt(puid),
                    getIntent().getStringExtra("extroInfo")), new Bundle());
        } else {
            // An unknown or missing action ends at once without setResult, so the caller receives
            // RESULT_CANCELED, the Activity default.
            finish();
        }
    }

    private void showRemarkEditor() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        remarkEdit = new EditText(this);
        remarkEdit.setText(getIntent().getStringExtra("remark"));
        layout.addView(remarkEdit);
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  Ann " is sent and returned as "Ann"; an empty remark is still
                // sent.
                String remark = remarkEdit.getText().toString().trim();
                Bundle args = new Bundle();
                // The remark travels in args so that, on success, the observer can store it
                // locally and hand it back to the caller.
                args.putString("remark", remark);
                run(repository.remark(ownPuid, puid, remark), args);
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    private void run(LiveData<ApiResult<ResponseResult<String>>> call, final Bundle args) {
        // With this activity as lifecycle owner, results arrive only while it is started, and the
        // observer is dropped when it is destroyed.
        call.observe(this, new Observer<ApiResult<ResponseResult<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseResult<String>> result) {
                // Loading updates are skipped; the first settled value decides the result and
                // finishes the activity.
                if (result.isLoading()) {
                    return;
                }
                // Success needs all three: a successful call, a body, and result 1 in that body;
                // anything else, such as result 0 or an empty body, takes the failure branch.
                if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                    if (ACTION_REMARK.equals(action)) {
                        repository.saveSignature(UserActionActivity.this, puid, args.getString("remark"));
                    } else if (ACTION_REPORT.equals(action)) {
                        ToastUtils.show(UserActionActivity.this, R.string.personal_info_report_sent);
                    }
                    setResult(Activity.RESULT_OK, new Intent().putExtra("args", args));
                } else {
                    // A call error is turned into text by ErrorMessages; otherwise the server's
                    // own errorMsg is shown, or null when there is no body.
                    ToastUtils.show(UserActionActivity.this, result.isError()
                            ? ErrorMessages.getMessage(result.error)
                            : result.data == null ? null : result.data.getErrorMsg());
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
