/*
 * Collects a name, mobile number, email and device ID, and submits them through WebApi for
 * registration. onCreate connects the success and error listeners of WebApi, and both hide the
 * ProgressHelper dialog. On success a toast is shown and the screen closes; on error the message
 * is shown and the form stays open for another try. doRegistration is reached from the send button
 * or from the keyboard action on the device ID field. It sends only when validateForm finds every
 * field filled, then shows the progress dialog.
 */
package com.weldelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.model.APIError;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.WebApi;

/**
 * The activity purpose of which is to provide registration functionality.
 * */
public class RegistrationActivity extends Activity {

    /**
     * Its listeners are registered in onCreate before any input handler is attached, so they are
     * in place before doRegistration can run.
     */
    private WebApi mAPI;
    private ProgressHelper mProgress;
    private EditText mYourNameField;
    private EditText mMobileField;
    private EditText mEmailField;
    private EditText mDeviceIDField;
    private Button mSendPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        mAPI = new WebApi(this);
        mProgress = new ProgressHelper(this);

        mAPI.setOnRegistrationConnectionSuccessListener(new WebApi.OnRegistrationConnectionSuccessListener() {
            @Override
            public void onRegistrationConnectionSuccess() {
                Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.registration_success), Toast.LENGTH_LONG).show();
                mProgress.hideProgress();
                finish();
            }
        });

        mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
            @Override
            public void onConnectionError(APIError _error, String _apiCode) {
                Toast.makeText(RegistrationActivity.this, _error.getMessage(), Toast.LENGTH_LONG).show();
                mProgress.hideProgress();
            }
        });

        mYourNameField = (EditText)findViewById(R.id.registration_your_name);
        mMobileField = (EditText)findViewById(R.id.registration_mobile);
        mEmailField = (EditText)findViewById(R.id.registration_email);
        mDeviceIDField = (EditText)findViewById(R.id.registration_device_id);

        mDeviceIDField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these keyboard actions submits the form; returning true marks the action
                // as handled, and other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                    doRegistration();

                    return true;
                }

                return false;
            }
        });

        mSendPasswordButton = (Button)findViewById(R.id.registration_send_pass);
        mSendPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegistration();
            }
        });
    }

    private void doRegistration() {
        if(validateForm()) {
            // The values are trimmed before sending, as in validateForm, so leading and trailing
            // spaces are not sent.
            String yourName = mYourNameField.getText().toString().trim();
            String mobile = mMobileField.getText().toString().trim();
            String email = mEmailField.getText().toString().trim();
            String deviceID = mDeviceIDField.getText().toString().trim();

            mAPI.doRegistration(yourName, mobile, email, deviceID);
            mProgress.showProgress(getResources().getString(R.string.registration_loading), true);
        }
    }

    private boolean validateForm() {
        // Checks every field instead of stopping at the first empty one, so each blank field shows
        // its own error at once; input of only spaces counts as empty.
        boolean result = true;

        if(mYourNameField.getText().toString().trim().length() == 0) {
            mYourNameField.setError(getResources().getString(R.string.registration_your_name_error));
            result = false;
        }

        if(mMobileField.getText().toString().trim().length() == 0) {
            mMobileField.setError(getResources().getString(R.string.registration_mobile_error));
            result = false;
        }

        if(mEmailField.getText().toString().trim().length() == 0) {
            mEmailField.setError(getResources().getString(R.string.registration_email_error_empty));
            result = false;
        }

        if(mDeviceIDField.getText().toString().trim().length() == 0) {
            mDeviceIDField.setError(getResources().getString(R.string.registration_device_id_error));
            result = false;
        }

        return result;
    }

    /**
     * Handle the click on the hardware buttons
     *
     * @param _keyCode
     * @param _event
     */
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        boolean eventConsumed = false;

        switch (_keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the progress dialog is showing, back only hides it and leaves the screen
                // open; a second press then finishes.
                if (mProgress.isShowing()) {
                    mProgress.hideProgress();
                } else {
                    finish();
                }
                break;
            default:
                eventConsumed = super.onKeyDown(_keyCode, _event);
                break;
        }

        return eventConsumed;
    }
}
