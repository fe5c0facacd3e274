/*
 * Shows the user's stored profile (name, email and mobile) for editing, sends changes through
 * WebApi and offers logout. onCreate registers the WebApi callbacks first, then fills the fields
 * from the values Utils stores and hooks up the update, keyboard, logout and home controls.
 * doUpdate is the single path to the server: it runs validateForm, sends the trimmed values and
 * shows a ProgressHelper spinner, which the success or error callback later hides. The stored
 * token gates the page: logout clears it, and onResume sends the user to LoginActivity whenever it
 * is empty.
 */
package com.weldelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.model.APIError;
import com.weldelia.model.APISettings;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.Utils;
import com.weldelia.utils.WebApi;

/**
 * This class control the My Data page.
 */
public class MyDataActivity extends Activity {

    /**
     * API object
     */
    private WebApi mAPI;

    /**
     * Name
     */
    private EditText mYourNameField;

    /**
     * Email
     */
    private EditText mEmailField;

    /**
     * Mobile
     */
    private EditText mMobileField;

    /**
     * New password
     */
    private EditText mNewPasswordField;

    /**
     * Logout button
     */
    private ImageButton mChangeProfileButton;

    /**
     * Update button
     */
    private Button mUpdateButton;

    /**
     * Progress bar
     */
    private ProgressHelper mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);

        // The listeners below are registered on this instance, so every updateProfile call made
        // through mAPI reports back here.
        mAPI = new WebApi(this);
        mProgress = new ProgressHelper(this);

        // A successful edit stores the values the server returned, not the typed ones, so this
        // page shows the server's version next time. The progress is hidden before the
        // confirmation dialog appears; a page already closed with Back shows no dialog.
        mAPI.setOnEditProfileConnectionSuccessListener(new WebApi.OnEditProfileConnectionSuccessListener() {
            @Override
            public void onEditProfileConnectionSuccess(APISettings _settings) {
                Utils.setName(MyDataActivity.this, _settings.getName());
                Utils.setEmail(MyDataActivity.this, _settings.getEmail());
                Utils.setMobile(MyDataActivity.this, _settings.getMobile());

                mProgress.hideProgress();

                if (!isFinishing()) myDataUpdatedDialog();
            }
        });

        // Every error hides the progress first. A 400 shows a toast only for the edit-profile API
        // code; other 400s and unlisted status codes end silently. 401 and 402 go to the shared
        // token and deprecation dialogs, unless the page has already been closed.
        mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
            @Override
            public void onConnectionError(APIError _error, String _apiCode) {
                mProgress.hideProgress();

                if (_error.getCode() == 400) {
                    if (_apiCode.equals("WEB_ERROR_EDIT_PROFILE_ERROR")) {
                        Toast.makeText(MyDataActivity.this, _error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (_error.getCode() == 401 && !isFinishing()) {
                    Utils.tokenIncorrectDialog(MyDataActivity.this);
                } else if (_error.getCode() == 402 && !isFinishing()) {
                    Utils.apiDeprecatedDialog(MyDataActivity.this);
                }
            }
        });

        // The fields start from the locally stored values, which a successful edit overwrites with
        // the server's reply.
        mYourNameField = (EditText) findViewById(R.id.my_data_your_name);
        mYourNameField.setText(Utils.getName(this));

        mEmailField = (EditText) findViewById(R.id.my_data_email);
        mEmailField.setText(Utils.getEmail(this));

        mMobileField = (EditText) findViewById(R.id.my_data_mobile);
        mMobileField.setText(Utils.getMobile(this));

        // The password field is not prefilled and not validated, so an empty value is sent as it
        // stands.
        mNewPasswordField = (EditText) findViewById(R.id.my_data_new_password);
        mNewPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Send, Done, Next and Go on the keyboard all submit the form. Any other action
                // returns false, so the system handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                    doUpdate();
                    handled = true;
                }
                return handled;
            }
        });

        mUpdateButton = (Button) findViewById(R.id.my_data_update);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdate();
            }
        });

        mChangeProfileButton = (ImageButton) findViewById(R.id.my_data_change_profile);
        mChangeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout confirmation uses a translucent, title-less full-screen dialog. It is
                // cancelable, so Back or a tap outside dismisses it without logging out.
                final Dialog dialog = new Dialog(MyDataActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_my_data_logout_dialog);
                dialog.setCancelable(true);

                Button mNo = (Button) dialog.findViewById(R.id.my_data_logout_dialog_no);
                mNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                Button mYes = (Button) dialog.findViewById(R.id.my_data_logout_dialog_yes);
                mYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the token to the empty string is what onResume treats as logged
                        // out, so this page cannot be resumed after logout.
                        Utils.setToken(MyDataActivity.this, "");

                        Intent intent = new Intent(MyDataActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // finish removes this page from the back stack, so Back on the login
                        // screen does not return here. The dialog is dismissed afterwards so it
                        // does not outlive the activity's window.
                        finish();

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        ImageButton home = (ImageButton) findViewById(R.id.my_data_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, including the first one straight after onCreate. Any other
        // code that empties the stored token also sends the user to the login screen the next time
        // this page comes to the front.
        if (Utils.getToken(this).equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Nothing is sent unless validateForm passes; the fields then already show their error
     * messages.
     */
    private void doUpdate() {
        if (validateForm()) {
            String name = mYourNameField.getText().toString().trim();
            String mobile = mMobileField.getText().toString().trim();
            String email = mEmailField.getText().toString().trim();
            String newPassword = mNewPasswordField.getText().toString().trim();

            // The request is started before the spinner is shown. Either callback hides the
            // spinner, so both must run after this call returns.
            mAPI.updateProfile(name, mobile, email, newPassword);

            mProgress.showProgress(getResources().getString(R.string.my_data_loading), true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        // While the spinner is visible, Back only hides it and keeps the page open. Nothing here
        // cancels the request, so a late success still saves the values and shows the confirmation
        // unless the page is finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mProgress.isShowing()) {
                mProgress.hideProgress();
            } else {
                finish();
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    /**
     * Shown only after a successful save. OK, Back or a tap outside closes it, and the page stays
     * open.
     */
    private void myDataUpdatedDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_my_data_dialog);
        dialog.setCancelable(true);

        Button mOk = (Button) dialog.findViewById(R.id.my_data_dialog_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * This function is used for validation form fields
     *
     * @return TRUE if there are no field to be invalid, FALSE otherwise
     */
    private boolean validateForm() {
        // Each check runs even after an earlier one fails, so every empty field gets its error at
        // once. For example, an empty name and an empty email both show errors, and false is
        // returned. Only emptiness after trimming is checked; the email format is not.
        boolean valid = true;

        if (mYourNameField.getText().toString().trim().length() == 0) {
            mYourNameField.setError(getResources().getString(R.string.my_data_your_name_error));
            valid = false;
        }

        if (mMobileField.getText().toString().trim().length() == 0) {
            mMobileField.setError(getResources().getString(R.string.my_data_mobile_error));
            valid = false;
        }

        if (mEmailField.getText().toString().trim().length() == 0) {
            mEmailField.setError(getResources().getString(R.string.my_data_email_error_empty));
            valid = false;
        }

        return valid;
    }
}
