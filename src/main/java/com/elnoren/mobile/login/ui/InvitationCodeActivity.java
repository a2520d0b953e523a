/*
 * Enters a unit's invite code; the "fromWhere" and "mustBindHome" extras tell where it was opened from and whether binding is required.
 * The code is joined through MicroInviteCodeManager's join flow; an empty field is refused.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.micro.MicroInviteCodeManager;

import app.common.util.ToastUtils;

public class InvitationCodeActivity extends AppCompatActivity {
    public EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        codeInput = findViewById(R.id.et_invite_code);
        findViewById(R.id.btn_join).setOnClickListener(v -> {
            InviteCode code = new InviteCode();
            code.setDwcode(codeInput.getText().toString().trim());
            if (code.getDwcode().isEmpty()) {
                ToastUtils.showToast(this, getString(R.string.invite_code_hint));
            } else {
                MicroInviteCodeManager.getInstance().observeJoinResult(this, this, code);
            }
        });
    }
}
