/*
 * Lets the user held by app.getuInfo() delete their account after confirming in a dialog. Tapping
 * submit opens the confirm dialog, and OK sends the delete request with that user's uid and
 * account while a progress dialog is shown. When the delete API id succeeds, the progress dialog
 * is dismissed, this screen finishes and the success screen opens with the delete-user origin
 * flag. Any failure dismisses the progress dialog and passes on to the base class handling.
 */
package com.elronex.carconnect.biz.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.SuccessActivity;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.widget.NoticeDialog;

public class DeleteUserActivity extends BizActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, DeleteUserActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_user);
        setTitle(R.string.activity_delete_user);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            showDialog();
        });
    }

    private void showDialog() {
        NoticeDialog.Builder builder = new NoticeDialog.Builder(this);
        builder.setTitle(R.string.activity_delete_user);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> reqDeleteUser());
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    private void reqDeleteUser() {
        UInfo uInfo = app.getuInfo();
        // With no user info, nothing happens: no progress dialog is shown and no request is sent.
        if (uInfo == null) return;

        String uid = uInfo.uid;
        String account = uInfo.account;

        // The progress dialog is dismissed in onSuccess for "1010" and in onFailure for any request.
        progressDialog.show();
        // The request is kept in the inherited request field.
        request = Api.reqDeleteUser(this, uid, account);
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {
        // 1010: delete user
        if (Api.ID_DELETE_USER.equals(apiId)) {
            progressDialog.dismiss();
            // runOnUiThread runs next at once when already on the UI thread, and otherwise posts
            // it there, so finishing and starting the success screen happen on the UI thread.
            runOnUiThread(() -> next(respJson));
        }
        // Returns true for every apiId, not only "1010".
        return true;
    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {
        // The dismissal happens for every API id, unlike onSuccess, so a failed delete never
        // leaves the progress dialog up.
        progressDialog.dismiss();
        return super.onFailure(apiId, reqJson, resp, code, message, args);
    }

    private void next(String respJson) {
        // This screen finishes before the success screen starts, so going back from the success
        // screen does not return here.
        finish();
        SuccessActivity.start(DeleteUserActivity.this, SuccessActivity.FROM_DELETEUSER);
    }

}
