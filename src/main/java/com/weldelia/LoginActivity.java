/*
 * Signs a user in by email and password, or skips straight to the menu when a token is already
 * stored. onCreate wires WebApi listeners and form controls. doLogin validates the form and sends
 * the request while a progress overlay shows; the success listener then stores the user's token
 * and details, starts push registration and opens the menu. The error listener hides the progress
 * and picks a dialog from the HTTP code and the API code. The forgot-password dialog sends the
 * address typed in the login email field.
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
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.model.APIError;
import com.weldelia.model.APIUser;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.SPHelper;
import com.weldelia.utils.Utils;
import com.weldelia.utils.WebApi;

public class LoginActivity extends Activity {

	private EditText mEmailField;
	private EditText mPasswordField;
	private EditText mMobileDeviceToken;
	private TextView mForgotPassword;
	private TextView mRegistration;
	private Button mEnter;
	private Button mEnterFacebook;
	/**
	 * Created only on the no-token path. The listeners registered on it are how results from
	 * doLogin and doForgotPassword come back to this screen.
	 */
	private WebApi mAPI;
	private ProgressHelper mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // If token is present, we go to the main menu immediately
        if (!Utils.getToken(this).equals("")) {
        	Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
        	finish();
        }
        else {
        	// Create the API
            mAPI = new WebApi(this);
            
            mProgress = new ProgressHelper(this);
            
            // Set listener on success login connection
            mAPI.setOnLoginConnectionSuccessListener(new WebApi.OnLoginConnectionSuccessListener() {
				
				@Override
				public void onLoginConnectionSuccess(APIUser _user) {
				
					// Token, name, email and mobile are saved before the menu opens, since
					// MenuActivity sends the user back here if no token is stored when it resumes.
					Utils.setToken(LoginActivity.this, _user.getToken());
					Utils.setName(LoginActivity.this, _user.getName());
	        		Utils.setEmail(LoginActivity.this, _user.getEmail());
	        		Utils.setMobile(LoginActivity.this, _user.getMobile());
	        		
	        		GcmManager mGcmManager = new GcmManager(getApplicationContext());
	  	            // The application context outlives this activity, which finishes a few lines
	  	            // below; GcmManager keeps this context and registers its receiver on it.
	  	            mGcmManager.startPush(_user.getToken());
				       
	        		mProgress.hideProgress();
	        		
	        		Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
					startActivity(intent);
		        	finish();
				}

			});
            
            // Set listener on success forgot password connection 
            mAPI.setOnForgotPasswordConnectionSuccessListener(new WebApi.OnForgotPasswordConnectionSuccessListener() {
				
				@Override
				public void onForgotPasswordConnectionSuccess() {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_forgot_password_success), Toast.LENGTH_LONG).show();
    				
    				mProgress.hideProgress();
				}

			});
            
            // Set listener on connection error
            mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
				
				@Override
				public void onConnectionError(APIError _error, String _apiCode) {
					mProgress.hideProgress();
					// Trying to use wrong email or password
					if (_error.getCode() == 400) {
						if (_apiCode.equals("WEB_ERROR_LOGIN_ERROR")) {
							incorrectLoginDialog();
						}
						else if (_apiCode.equals("WEB_ERROR_FORGOT_PASSWORD_ERROR")) {
							incorrectEmailDialog();
						}
					}
					else if (_error.getCode() != 401 && _error.getCode() == 402) {
						Utils.apiDeprecatedDialog(LoginActivity.this);
					}
				}

			});
            
            // Create email field
            mEmailField = (EditText) findViewById(R.id.login_email);
            
            // Create password field
            mPasswordField = (EditText) findViewById(R.id.login_password);
            mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    			
    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				boolean handled = false;
    				// Any of the four keyboard actions submits the form, so pressing the action
    				// key on the password field logs in.
    				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
    						|| actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
    					doLogin();
    					handled = true;
    				}
    				return handled;
    			}
    		});
            
            // Mobile device token
            mMobileDeviceToken = (EditText) findViewById(R.id.login_mobile_device_token);
            
            // Create forgot password field
            mForgotPassword = (TextView) findViewById(R.id.login_forgot_password);
            mForgotPassword.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					forgotPasswordDialog();
				}
			});
            
            // Add listener to registration button
            mRegistration = (TextView) findViewById(R.id.login_registration);
            mRegistration.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
					startActivity(intent);
				}
			});
            
            // Add listener to enter button
            mEnter = (Button) findViewById(R.id.login_enter);
            mEnter.setOnClickListener(new View.OnClickListener() {
            	
    			@Override
    			public void onClick(View view) {
    				doLogin();
    			}
    		});
            
            // Facebook login button is hidden and does nothing
            mEnterFacebook = (Button) findViewById(R.id.login_enter_facebook);
            // Hidden here, and its click handler is empty.
            mEnterFacebook.setVisibility(View.GONE);
            mEnterFacebook.setOnClickListener(new View.OnClickListener() {
            	
    			@Override
    			public void onClick(View view) {
    			}
    		});
            
        }
        
        // Runs on both branches of onCreate, so each launch clears the stored last start and end
        // dates, even when going straight to the menu.
        SPHelper mSPHelper = new SPHelper(LoginActivity.this);
        mSPHelper.saveToPrefsString("SP_LAST_START_DATE", "");
        mSPHelper.saveToPrefsString("SP_LAST_END_DATE", "");
	}
	
	private void doLogin() {
		// Nothing is sent if validateForm fails; its field errors are already shown.
		if (validateForm()) {
			String email = mEmailField.getText().toString().trim();
			String password = mPasswordField.getText().toString().trim();
			
			// The device id sent with the login is always empty.
			String mDeviceId = "";
		    	
			// The request is issued first and the progress shown after; the success or error
			// listener hides it again.
			mAPI.doLogin(email, password, mDeviceId);
		    mProgress.showProgress(getResources().getString(R.string.login_loading), true);
		}
    }
	
	/**
	 * Confirming uses the email typed in the login form, not a field in this dialog. An empty
	 * email dismisses the dialog and shows a toast instead of sending.
	 */
	private void forgotPasswordDialog() {
		final Dialog dialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_login_forgot_pass_dialog);
		dialog.setCancelable(true);
		
		Button mNo = (Button) dialog.findViewById(R.id.login_forgot_pass_dialog_no);
		mNo.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button mYes = (Button) dialog.findViewById(R.id.login_forgot_pass_dialog_yes);
		mYes.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if (!mEmailField.getText().toString().trim().equals("")) {
					mAPI.doForgotPassword(mEmailField.getText().toString().trim());
					mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
					dialog.dismiss();
				}
				else {
					dialog.dismiss();
					if (mEmailField.getText().toString().trim().equals("")) {
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_email_error_empty), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shown for API code WEB_ERROR_LOGIN_ERROR; the OK button or the back key dismisses it.
	 */
	private void incorrectLoginDialog() {
		final Dialog dialog = new Dialog(LoginActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_login_incorrect_pass_dialog);
		dialog.setCancelable(true);
		
		Button mOk = (Button) dialog.findViewById(R.id.login_incorrect_pass_dialog_ok);
		mOk.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shown for API code WEB_ERROR_FORGOT_PASSWORD_ERROR, using the same single-button pattern as
	 * the login error dialog.
	 */
	private void incorrectEmailDialog() {
		final Dialog dialog = new Dialog(LoginActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_login_incorrect_email_dialog);
		dialog.setCancelable(true);
		
		Button mOk = (Button) dialog.findViewById(R.id.login_incorrect_email_dialog_ok);
		mOk.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Checks both fields without stopping at the first failure, so with both empty each field gets
	 * its own error and the result is false. Whitespace-only input counts as empty because of the
	 * trim.
	 */
	private boolean validateForm() {
		
		boolean valid = true;
		
		if (mEmailField.getText().toString().trim().length() == 0) {
			mEmailField.setError(getResources().getString(R.string.login_email_error_empty));
			
			valid = false;
		}
		
		if (mPasswordField.getText().toString().trim().length() == 0) {
			mPasswordField.setError(getResources().getString(R.string.login_password_error));
			valid = false;
		}
		
		
		return valid;
	}
    
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
    	// Back first closes a showing progress overlay and only otherwise finishes; either way the
    	// key is not passed to the superclass.
    	if (_keyCode == KeyEvent.KEYCODE_BACK) {
    		if (mProgress.isShowing()) {
    			mProgress.hideProgress();
    		}
			else {
				finish();
			}
    		return false;
    	} else {
    		return super.onKeyDown(_keyCode, _event);
    	}
    }
    
}
