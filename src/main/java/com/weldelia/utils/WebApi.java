/*
 * Sends the app's HTTP requests to its mobile-service endpoints and to a geocoding service, and
 * hands the parsed replies back through listener callbacks. Each public request method first
 * checks for a connected network, then builds form parameters and passes them, with a response
 * handler made in the constructor, to one AsyncHttpClient that all instances share. Each handler
 * parses the reply and passes the result to its own success listener, either as a model object
 * built from the JSON or as a plain value. Every failure path goes to the single error listener,
 * as an APIError plus a string code that names the request or cause. Handlers read the listener
 * fields only when a reply arrives, so a listener left unset means that result is dropped without
 * notice.
 */
package com.weldelia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldelia.R;
import com.weldelia.model.APIError;
import com.weldelia.model.APIManeuvers;
import com.weldelia.model.APIMileage;
import com.weldelia.model.APIPeriodDriving;
import com.weldelia.model.APISettings;
import com.weldelia.model.APIUser;
import com.weldelia.model.APIWhileDriving;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: class for work with web api
 */
public class WebApi
{
    // web api fields
	public static final String WEB_API = System.getProperty("weldelia.api", "http://api.telematics.example/services/MobileService/MobileService.svc");
    /**
     * Every endpoint constant is concatenated from WEB_API once, when the class is initialised.
     * The system property weldelia.api must therefore be set before first use of this class;
     * setting it later changes none of these URLs. With the default base, this one ends in
     * MobileService.svc/api/login.
     */
    public static final String WEB_API_LOGIN = WEB_API + "/api/login";
    public static final String WEB_API_REGISTRATION = WEB_API + "/api/registration";
    public static final String WEB_API_FORGOT_PASSWORD = WEB_API + "/api/forgotpass";
    public static final String WEB_API_EDIT_PROFILE = WEB_API + "/api/settings";
    public static final String WEB_API_WHILE_DRIVING = WEB_API + "/api/whiledriving";
    public static final String WEB_API_PERIOD_DRIVING = WEB_API + "/api/perioddriving";
    public static final String WEB_API_MILEAGE = WEB_API + "/api/mileage";
    public static final String WEB_API_MANEUVERS = WEB_API + "/api/maneuvers";
    public static final String WEB_API_DTP = WEB_API + "/api/dtp";
    /**
     * Built from the same base as the service endpoints. registerDevice is the only method that
     * sends to it, and it passes the caller's tokens instead of the stored token.
     */
    public static final String PUSH_API = WEB_API + "/api/RegisterDevice";
    /**
     * Geocoding endpoint, overridable through the weldelia.geocoder system property when the class
     * is initialised. searchLocation and searchAddress both send to it, and their handlers read
     * the status and results fields instead of the result field used by the service replies.
     */
    public static final String GOOGLE_API = System.getProperty("weldelia.geocoder", "http://maps.google.com/maps/api/geocode/json");
    
    // variable for client object
    private static AsyncHttpClient mClient = null;
    /**
     * Used for the connectivity check, for the resource strings in locally built errors, for the
     * token lookup, and as the context argument of every client call. The handlers also read it
     * whenever a reply arrives, so it must stay valid for as long as a request can still complete.
     */
    private Context mContext = null;
    
    // variables for async response handlers
    private AsyncHttpResponseHandler mResponseHandler = null;
    /**
     * Each handler is created once in the constructor and reused for every call of its request
     * method. Two overlapping calls of the same method therefore report through the same listener
     * fields, and their replies are not told apart.
     */
    private AsyncHttpResponseHandler mLoginResponseHandler = null;
    private AsyncHttpResponseHandler mRegistrationResponseHandler = null;
    private AsyncHttpResponseHandler mForgotPasswordResponseHandler = null;
    private AsyncHttpResponseHandler mEditProfileResponseHandler = null;
    private AsyncHttpResponseHandler mWhileDrivingResponseHandler = null;
    private AsyncHttpResponseHandler mPeriodDrivingResponseHandler = null;
    private AsyncHttpResponseHandler mMileageResponseHandler = null;
    private AsyncHttpResponseHandler mManeuversResponseHandler = null;
    private AsyncHttpResponseHandler mDtpResponseHandler = null;
    /**
     * The two geocoder handlers treat a status of OK as success and only ever read the first entry
     * of results.
     */
    private AsyncHttpResponseHandler mSearchLocationResponseHandler = null;
    private AsyncHttpResponseHandler mSearchAddressResponseHandler = null;
    /**
     * Unlike the other handlers, this one parses no JSON on success: any non-empty body counts as
     * success.
     */
    private AsyncHttpResponseHandler mRegisterDeviceResponseHandler = null;
    
    // interface for OnConnectionError listeners
    public interface OnConnectionErrorListener {
        /**
         * The single sink for every failure in the class. errorCode names the request or the
         * cause, for example WEB_ERROR_SERVER_PROBLEM for a failure with no body and
         * WEB_ERROR_NO_INTERTET when no network is connected, so one listener can branch on it for
         * all requests.
         */
        public void onConnectionError(APIError error, String errorCode);
    }

    // variable for OnConnectionError listener
    private OnConnectionErrorListener mErrorListener = null;
    
    // interface for OnLoginSuccess listeners
    public interface OnLoginConnectionSuccessListener {
        /**
         * Called with the APIUser built from the whole reply object, only when the reply's result
         * field is exactly success.
         */
        public void onLoginConnectionSuccess(APIUser user);
    }
	
	// variable for OnLoginConnectionSuccess listener
    private OnLoginConnectionSuccessListener mLoginSuccessListener = null;
 
    // interface for OnRegistrationSuccess listeners
    public interface OnRegistrationConnectionSuccessListener {
        /**
         * Carries no data: a successful registration reply is only signalled, and none of its
         * content is passed on.
         */
        public void onRegistrationConnectionSuccess();
    }
    
    // variable for OnRegistrationConnectionSuccess listener
    private OnRegistrationConnectionSuccessListener mRegistrationSuccessListener = null;

    // interface for OnForgotPasswordSuccess listeners
    public interface OnForgotPasswordConnectionSuccessListener {
        /**
         * Also called with no data, after a reply whose result equals success.
         */
        public void onForgotPasswordConnectionSuccess();
    }
    
    // variable for OnForgotPasswordConnectionSuccess listener
    private OnForgotPasswordConnectionSuccessListener mForgotPasswordSuccessListener = null;
    
    // interface for OnEditProfileSuccess listeners
    public interface OnEditProfileConnectionSuccessListener {
        /**
         * Receives the APISettings built from the whole reply to an updateProfile call.
         */
        public void onEditProfileConnectionSuccess(APISettings settings);
    }
    
    // variable for OnEditProfileConnectionSuccess listener
    private OnEditProfileConnectionSuccessListener mEditProfileSuccessListener = null;

    // interface for OnWhileDrivingSuccess listeners
    public interface OnWhileDrivingConnectionSuccessListener {
        /**
         * Receives the APIWhileDriving built from the reply to a whileDriving request.
         */
        public void onWhileDrivingConnectionSuccess(APIWhileDriving whileDriving);
    }
    
    // variable for OnWhileDrivingConnectionSuccess listener
    private OnWhileDrivingConnectionSuccessListener mWhileDrivingSuccessListener = null;

    // interface for OnPeriodDrivingSuccess listeners
    public interface OnPeriodDrivingConnectionSuccessListener {
        /**
         * Receives the APIPeriodDriving built from the reply to a periodDriving request.
         */
        public void onPeriodDrivingConnectionSuccess(APIPeriodDriving periodDriving);
    }
    
    // variable for OnPeriodDrivingConnectionSuccess listener
    private OnPeriodDrivingConnectionSuccessListener mPeriodDrivingSuccessListener = null;

    // interface for OnMileageSuccess listeners
    public interface OnMileageConnectionSuccessListener {
        /**
         * Receives the APIMileage built from the reply to a mileage request.
         */
        public void onMileageConnectionSuccess(APIMileage mileage);
    }
    
    // variable for OnMileageConnectionSuccess listener
    private OnMileageConnectionSuccessListener mMileageSuccessListener = null;
    
    // interface for OnManeuversSuccess listeners
    public interface OnManeuversConnectionSuccessListener {
        /**
         * Receives the APIManeuvers built from the reply to a maneuvers request.
         */
        public void onManeuversConnectionSuccess(APIManeuvers maneuvers);
    }
    
    // variable for OnManeuversConnectionSuccess listener
    private OnManeuversConnectionSuccessListener mManeuversSuccessListener = null;
    
    // interface for OnDtpSuccess listeners
    public interface OnDtpConnectionSuccessListener {
        /**
         * Receives only the message field of a successful dtp reply, as plain text.
         */
        public void onDtpConnectionSuccess(String message);
    }
    
    // variable for OnDtpConnectionSuccess listener
    private OnDtpConnectionSuccessListener mDtpSuccessListener = null;

    // interface for OnSearchLocationSuccess listeners
    public interface OnSearchLocationConnectionSuccessListener {
        /**
         * Receives the lat and lng of the geocoder's first result; any further results are
         * ignored.
         */
        public void onSearchLocationConnectionSuccess(double lat, double lng);
    }
    
    // variable for OnSearchLocationConnectionSuccess listener
    private OnSearchLocationConnectionSuccessListener mSearchLocationSuccessListener = null;
    
    // interface for OnSearchAddressSuccess listeners
    public interface OnSearchAddressConnectionSuccessListener {
        /**
         * Receives the formatted_address of the first result of a reverse lookup from coordinates.
         */
        public void onSearchAddressConnectionSuccess(String address);
    }
    
    // variable for OnSearchAddressConnectionSuccess listener
    private OnSearchAddressConnectionSuccessListener mSearchAddressSuccessListener = null;
    
    // interface for OnRegisterDeviceSuccess listeners
    public interface OnRegisterDeviceConnectionSuccessListener {
        /**
         * Called for any non-empty success body, whatever it contains.
         */
        public void onRegisterDeviceConnectionSuccess();
    }
    
    // variable for OnRegisterDeviceConnectionSuccess listener
    private OnRegisterDeviceConnectionSuccessListener mRegisterDeviceSuccessListener = null;
    
    /**
     * constructor
     */
    public WebApi(Context _context) {
        // save context
        mContext = _context;

        // create client
        if (mClient == null) mClient = new AsyncHttpClient();
        // The value is in milliseconds, so 20000 is 20 seconds. The client is static and created
        // only once, but every new instance reapplies this timeout to the client that all
        // instances share.
        mClient.setTimeout(20000);
        
        // create response handlers
        mResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            
            @Override
            public void onFinish() {
            }
            
            @Override
            public void onSuccess(String response) {
            }
            
            // Only failures are acted on here. They are reported as server_error with 400 and
            // WEB_ERROR_SERVER_PROBLEM, and the throwable and the body are both ignored.
            @Override
            public void onFailure(Throwable e, String response) {
                if (mErrorListener != null) {
                	// The number 400 is fixed for locally built errors; it does not come from any
                	// real HTTP status.
                	APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                    mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
                }
            }
        };

        // Login replies are handled in three ways. A result of success becomes an APIUser. Any
        // other result, and any failure body that parses, becomes an APIError read from the JSON.
        // Text that is not JSON falls back to the login_error resource string.
        mLoginResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	// Every reply body is logged at warning level before parsing, whatever its
	        	// outcome.
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        // A JSONException here covers both text that cannot be parsed and a reply with no
		        // result key, because getString throws when the key is absent. Both cases end in
		        // the login_error fallback below, not in the else branch.
		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    // Every backslash is removed before parsing. A body whose quotes arrive
                    // escaped, such as {\"result\":\"success\"}, then parses as ordinary JSON.
                    // Backslashes inside string values are removed as well.
                    JSONObject dataJObj = new JSONObject(result);
                    // The comparison is exact and case-sensitive, so Success or SUCCESS takes the
                    // error branch.
                    if (dataJObj.getString("result").equals("success")) {
                        // The whole reply object goes to APIUser, which reads its own fields from
                        // it.
                        APIUser user = new APIUser(dataJObj);
                        
                        // call listener
                        if (mLoginSuccessListener != null) mLoginSuccessListener.onLoginConnectionSuccess(user);
                    } else {
                    	// When result holds anything other than success, the same reply object is
                    	// read as an error description.
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            // The same code is used for errors the server reports and for local
                            // parse failures. Only the APIError content shows which of the two
                            // happened.
                            mErrorListener.onConnectionError(error, "WEB_ERROR_LOGIN_ERROR");
                        }
                    }        
				} catch (JSONException e) {
					// The stack trace goes to standard error even when no error listener is set;
					// reporting to the listener is still guarded below.
					e.printStackTrace();
					
					if (mErrorListener != null) {
						// The fallback message is the login-specific resource string, not the
						// generic server error.
						APIError error = new APIError(mContext.getResources().getString(R.string.login_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_LOGIN_ERROR");
	                }
				}
		    }
		    
		    // A non-2xx reply or a transport failure arrives here. With no body, the generic
		    // server error is reported. Otherwise the body is parsed like a reply and its APIError
		    // is forwarded. Everything, including the log line, is skipped when no error listener
		    // is set.
		    @Override
		    public void onFailure(Throwable t, String response) {
                
		    	if (mErrorListener != null) {
		    		// Null is tested before length, so a connection failure that delivers no body
		    		// reaches the generic branch instead of throwing.
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							// Backslashes are stripped exactly as on the success path, so error
							// bodies in the same escaped form parse the same way.
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    // A parsed error body is always reported as a login error, whatever
		                    // fields it holds.
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_LOGIN_ERROR");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.login_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_LOGIN_ERROR");
						}
		    		}
                }
            }
        };
        
        // Registration replies carry no payload on success, only the result check. Every error
        // here uses WEB_ERROR_REGISTRATION_ERROR, and the fallback for text that is not JSON is
        // the registration_error string.
        mRegistrationResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    // A reply with no result key throws at getString and lands in the catch block,
                    // not in the else branch.
                    if (dataJObj.getString("result").equals("success")) {
                        // call listener
                        if (mRegistrationSuccessListener != null) mRegistrationSuccessListener.onRegistrationConnectionSuccess();
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            // The server's own error description is passed on unchanged.
                            mErrorListener.onConnectionError(error, "WEB_ERROR_REGISTRATION_ERROR");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.registration_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_REGISTRATION_ERROR");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		// Same three-way split as the login failure handler: no body, a JSON error
		    		// body, or unparseable text.
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_REGISTRATION_ERROR");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.registration_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_REGISTRATION_ERROR");
						}
		    		}
                }
            }
        };
        
        // Forgot-password replies follow the registration flow. Its error code is
        // WEB_ERROR_FORGOT_PASSWORD_ERROR and its fallback text is login_forgot_password_error.
        mForgotPasswordResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    // Success is signalled to the listener without any reply content.
                    if (dataJObj.getString("result").equals("success")) {
                        
                        // call listener
                        if (mForgotPasswordSuccessListener != null) mForgotPasswordSuccessListener.onForgotPasswordConnectionSuccess();
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_FORGOT_PASSWORD_ERROR");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						// Used only when the reply cannot be parsed or lacks result.
						APIError error = new APIError(mContext.getResources().getString(R.string.login_forgot_password_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_FORGOT_PASSWORD_ERROR");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_FORGOT_PASSWORD_ERROR");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.login_forgot_password_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_FORGOT_PASSWORD_ERROR");
						}
		    		}
                }
            }
        };
        
        // Edit-profile replies become APISettings on success. From this handler on, every handler
        // uses my_data_error as the fallback text for bodies that do not parse.
        mEditProfileResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    if (dataJObj.getString("result").equals("success")) {
                    	// APISettings is built from the full reply after result has been checked.
                    	APISettings settings = new APISettings(dataJObj);
                    	
                        // call listener
                        if (mEditProfileSuccessListener != null) mEditProfileSuccessListener.onEditProfileConnectionSuccess(settings);
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_EDIT_PROFILE_ERROR");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						// The my_data_error fallback is shared with the data-download handlers, so
						// only the code WEB_ERROR_EDIT_PROFILE_ERROR marks this as a profile
						// failure.
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_EDIT_PROFILE_ERROR");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_EDIT_PROFILE_ERROR");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_EDIT_PROFILE_ERROR");
						}
		    		}
                }
            }
        };
        
        // Builds APIWhileDriving from a success reply. Its error code is WEB_ERROR_WHILE_DRIVING,
        // with no _ERROR suffix, so a listener must match that exact string.
        mWhileDrivingResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    if (dataJObj.getString("result").equals("success")) {
                    	// The model receives the whole reply object, with result included.
                    	APIWhileDriving whileDriving = new APIWhileDriving(dataJObj);
                    	
                        // call listener
                        if (mWhileDrivingSuccessListener != null) mWhileDrivingSuccessListener.onWhileDrivingConnectionSuccess(whileDriving);
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            // Server-reported failures and parse failures share this code.
                            mErrorListener.onConnectionError(error, "WEB_ERROR_WHILE_DRIVING");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_WHILE_DRIVING");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_WHILE_DRIVING");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_WHILE_DRIVING");
						}
		    		}
                }
            }
        };
        
        // Period-driving replies follow the same pattern and report errors as
        // WEB_ERROR_PERIOD_DRIVING.
        mPeriodDrivingResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    if (dataJObj.getString("result").equals("success")) {
                    	// APIPeriodDriving reads its data from the full reply object.
                    	APIPeriodDriving periodDriving = new APIPeriodDriving(dataJObj);
                    	
                        // call listener
                        if (mPeriodDrivingSuccessListener != null) mPeriodDrivingSuccessListener.onPeriodDrivingConnectionSuccess(periodDriving);
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_PERIOD_DRIVING");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_PERIOD_DRIVING");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_PERIOD_DRIVING");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_PERIOD_DRIVING");
						}
		    		}
                }
            }
        };
        
        // Mileage replies become APIMileage. Errors use WEB_ERROR_MILEAGE and the my_data_error
        // fallback.
        mMileageResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    if (dataJObj.getString("result").equals("success")) {
                    	// Built only once result has been confirmed as success.
                    	APIMileage mileage = new APIMileage(dataJObj);
                    	
                        // call listener
                        if (mMileageSuccessListener != null) mMileageSuccessListener.onMileageConnectionSuccess(mileage);
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_MILEAGE");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_MILEAGE");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_MILEAGE");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_MILEAGE");
						}
		    		}
                }
            }
        };
        
        // Maneuver replies become APIManeuvers. Errors are reported as WEB_ERROR_MANEUVERS_ERROR.
        mManeuversResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    if (dataJObj.getString("result").equals("success")) {
                    	// The whole reply object is passed to APIManeuvers.
                    	APIManeuvers maneuvers = new APIManeuvers(dataJObj);
                    	
                        // call listener
                        if (mManeuversSuccessListener != null) mManeuversSuccessListener.onManeuversConnectionSuccess(maneuvers);
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_MANEUVERS_ERROR");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_MANEUVERS_ERROR");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_MANEUVERS_ERROR");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_MANEUVERS_ERROR");
						}
		    		}
                }
            }
        };
        
        // For dtp replies, only the message string is read on success; no model object is built.
        mDtpResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    if (dataJObj.getString("result").equals("success")) {
                    	// A success reply without a message key throws here. It is then reported
                    	// as WEB_ERROR_DTP_ERROR with my_data_error, even though result said
                    	// success.
                    	String _message = dataJObj.getString("message");
                    	
                        // call listener
                        if (mDtpSuccessListener != null) mDtpSuccessListener.onDtpConnectionSuccess(_message);
                    } else {
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_DTP_ERROR");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_DTP_ERROR");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_DTP_ERROR");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_DTP_ERROR");
						}
		    		}
                }
            }
        };

        // Geocoder reply for a forward search. Success is decided by status being OK, not by a
        // result field, and errors use WEB_ERROR_SEARCH_LOCATION.
        mSearchLocationResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    // get location
                    if (dataJObj.getString("status").equals("OK")) {
                    	// Walks results[0].geometry.location, once for each coordinate. An OK
                    	// reply with an empty results array, or without any of these keys, throws
                    	// JSONException here and is reported through the catch block with
                    	// my_data_error.
                    	double _lat = dataJObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    	double _lng = dataJObj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    	
                        // call listener
                        if (mSearchLocationSuccessListener != null) mSearchLocationSuccessListener.onSearchLocationConnectionSuccess(_lat, _lng);
                    } else {
                    	// Any status other than OK is turned into an APIError read from the
                    	// geocoder's reply object.
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_LOCATION");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_LOCATION");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_LOCATION");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_LOCATION");
						}
		    		}
                }
            }
        };
        
        // Reverse-geocoding reply. It uses the same OK status check as the location search and
        // reports errors as WEB_ERROR_SEARCH_ADDRESS.
        mSearchAddressResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        try {
		        	// get string response
                    String result = response.replace("\\", "");
                    JSONObject dataJObj = new JSONObject(result);
                    
                    // get address
                    if (dataJObj.getString("status").equals("OK")) {
                    	// Only the first result's formatted_address is used. An empty results
                    	// array throws and ends in the catch block below.
                    	String address = dataJObj.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                    	
                        // call listener
                        if (mSearchAddressSuccessListener != null) mSearchAddressSuccessListener.onSearchAddressConnectionSuccess(address);
                    } else {
                    	// The geocoder reply, which has status instead of result, is handed to
                    	// APIError as it is.
                    	APIError error = new APIError(dataJObj);
                    	
                    	// call listener
                        if (mErrorListener != null) {
                            mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
                        }
                    }        
				} catch (JSONException e) {
					e.printStackTrace();
					
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
						}
		    		}
                }
            }
        };
        
        // Device-registration replies. Success bodies are not parsed, and every error path reports
        // with the code WEB_ERROR_SEARCH_ADDRESS, the same string the address-search handler uses.
        mRegisterDeviceResponseHandler = new AsyncHttpResponseHandler() {
	        @Override
		    public void onSuccess(String response) {
	        	// The body is logged before the emptiness check, so empty replies are logged too.
	        	LoggerHelper.w(this, "RESPONSE: " + response);

		        // any non-empty response means success
				if(!response.equals("")) {
					// call listener
					if (mRegisterDeviceSuccessListener != null) mRegisterDeviceSuccessListener.onRegisterDeviceConnectionSuccess();
				} else {
					// An empty success body is treated as an error and reported with my_data_error
					// and 400.
					if (mErrorListener != null) {
						APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

	                    // The code is the same string as the address-search errors.
	                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
	                }
				}
		    }
		    
		    @Override
		    public void onFailure(Throwable t, String response) {
		    	if (mErrorListener != null) {
		    		// A failure with no body is still reported as the generic server problem.
		    		if(response == null || response.length() == 0) {
		    			APIError error = new APIError(mContext.getResources().getString(R.string.server_error), 400);
                        
                        mErrorListener.onConnectionError(error, "WEB_ERROR_SERVER_PROBLEM");
		    		} else {
		    			LoggerHelper.w(this, "RESPONSE: " + response);
		    			
		    			// Failure bodies are parsed as JSON here, even though success bodies are
		    			// not.
		    			try {
							String result = response.replace("\\", "");
		        			JSONObject dataJObj = new JSONObject(result);
				        	
				        	APIError error = new APIError(dataJObj);
		                        
		                    // Both the parsed error and the fallback error below use the same code
		                    // as the address search.
		                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
						} catch (JSONException e) {
							e.printStackTrace();
							
							APIError error = new APIError(mContext.getResources().getString(R.string.my_data_error), 400);

		                    mErrorListener.onConnectionError(error, "WEB_ERROR_SEARCH_ADDRESS");
						}
		    		}
                }
            }
        };
    }

    /**
     * @param _email
     * @param _pass
     * @param _mobileDeviceToken
     * @description: user login
     */
    public void doLogin(String _email, String _pass, String _mobileDeviceToken) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	// Without a connected network no request is sent. If an error listener is set, it
        	// receives internet_error with 400 at once, inside this call, instead of later from a
        	// handler.
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // The password is sent under the key pass, together with the device token the caller
            // passes in.
            params.put("email", _email);
            params.put("pass", _pass);
            params.put("mobile_device_token", _mobileDeviceToken);
            
            // Only the URL is logged for login; the parameters are not.
            LoggerHelper.v(this, "Post: " + WEB_API_LOGIN);
            
            // Sent as POST, like updateProfile; every other request method in this class uses GET.
            // The reply arrives later in mLoginResponseHandler.
            mClient.post(mContext, WEB_API_LOGIN, params, mLoginResponseHandler);
        }
    }
    
    /**
     * @param _name
     * @param _mobile
     * @param _email
     * @param _device_id
     * @description: make registration
     */
    public void doRegistration(String _name, String _mobile, String _email, String _device_id) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // The four registration fields go under the keys the endpoint reads: name, mobile,
            // email and device_id.
            params.put("name", _name);
            params.put("mobile", _mobile);
            params.put("email", _email);
            params.put("device_id", _device_id);
            
            LoggerHelper.v(this, "Post: " + WEB_API_REGISTRATION);
            // The parameters are logged one per line by turning each & separator into a newline.
            // For example, name=A&mobile=B is logged as two lines.
            LoggerHelper.v(this, params.toString().replace('&', '\n'));
            
            // Sent as GET, so these fields travel in the query string of WEB_API_REGISTRATION.
            mClient.get(mContext, WEB_API_REGISTRATION, params, mRegistrationResponseHandler);
        }
    }
    
    /**
     * @param _email
     * @description: make forgot password
     */
    public void doForgotPassword(String _email) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // The email is the only field this request sends.
            params.put("email", _email);
            
            LoggerHelper.v(this, "Post: " + WEB_API_FORGOT_PASSWORD);
            LoggerHelper.v(this, params.toString().replace('&', '\n'));
            
            // Also a GET. The reply goes to mForgotPasswordResponseHandler.
            mClient.get(mContext, WEB_API_FORGOT_PASSWORD, params, mForgotPasswordResponseHandler);
        }
    }
    
    /**
     * @param _name
     * @param _mobile
     * @param _email
     * @param _password
     * @description: update profile
     */
    public void updateProfile(String _name, String _mobile, String _email, String _password) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            params.put("name", _name);
            params.put("mobile", _mobile);
            params.put("email", _email);
            // new_password is only added when the given password is non-empty, so passing an empty
            // string sends no new_password key at all.
            if(!_password.equals("")) params.put("new_password", _password);
            // The token is read through Utils.getToken when this method is called. The
            // driving-data, mileage, maneuvers and dtp requests add it under the same key.
            params.put("token", Utils.getToken(mContext));
            
            LoggerHelper.v(this, "Post: " + WEB_API_EDIT_PROFILE);
            
            // Sent as POST. A successful reply reaches the edit-profile listener as APISettings.
            mClient.post(mContext, WEB_API_EDIT_PROFILE, params, mEditProfileResponseHandler);
        }
    }
    
    /**
     * @param _start_date
     * @param _end_date
     * @description: download while driving data
     */
    public void whileDriving(String _start_date, String _end_date) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // Both dates are sent exactly as given; no format is checked or converted here.
            params.put("start_date", _start_date);
            params.put("end_date", _end_date);
            params.put("token", Utils.getToken(mContext));
            
            LoggerHelper.v(this, "Post: " + WEB_API_WHILE_DRIVING);
            
            // The reply is parsed by mWhileDrivingResponseHandler into APIWhileDriving.
            mClient.get(mContext, WEB_API_WHILE_DRIVING, params, mWhileDrivingResponseHandler);
        }
    }
    
    /**
     * @param _start_date
     * @param _end_date
     * @description: download period driving data
     */
    public void periodDriving(String _start_date, String _end_date) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            params.put("start_date", _start_date);
            params.put("end_date", _end_date);
            params.put("token", Utils.getToken(mContext));
            
            LoggerHelper.v(this, "Post: " + WEB_API_PERIOD_DRIVING);
            
            // Same date range and token as whileDriving. The reply is built into APIPeriodDriving.
            mClient.get(mContext, WEB_API_PERIOD_DRIVING, params, mPeriodDrivingResponseHandler);
        }
    }
    
    /**
     * @param _start_date
     * @param _end_date
     * @description: download mileage data
     */
    public void mileage(String _start_date, String _end_date) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            params.put("start_date", _start_date);
            params.put("end_date", _end_date);
            params.put("token", Utils.getToken(mContext));
            
            LoggerHelper.v(this, "Post: " + WEB_API_MILEAGE);
            
            // The reply reaches mMileageResponseHandler and its listener as APIMileage.
            mClient.get(mContext, WEB_API_MILEAGE, params, mMileageResponseHandler);
        }
    }
    
    /**
     * @param _start_date
     * @param _end_date
     * @description: download maneuvers data
     */
    public void maneuvers(String _start_date, String _end_date) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            params.put("start_date", _start_date);
            params.put("end_date", _end_date);
            params.put("token", Utils.getToken(mContext));
            
            LoggerHelper.v(this, "Post: " + WEB_API_MANEUVERS);
            
            // The reply reaches the maneuvers listener as APIManeuvers.
            mClient.get(mContext, WEB_API_MANEUVERS, params, mManeuversResponseHandler);
        }
    }
    
    /**
     * @param _latitude
     * @param _longitude
     * @description: send dtp data
     */
    public void dtp(String _latitude, String _longitude) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // The coordinates are strings here and are sent exactly as given, unlike
            // searchAddress, which takes doubles.
            params.put("latitude", _latitude);
            params.put("longitude", _longitude);
            params.put("token", Utils.getToken(mContext));
            
            LoggerHelper.v(this, "Post: " + WEB_API_DTP);
            
            // On success, only the reply's message text reaches the dtp listener.
            mClient.get(mContext, WEB_API_DTP, params, mDtpResponseHandler);
        }
    }
    
    /**
     * @param address
     * @description: search location
     */
    public void searchLocation(String address) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // The address is sent as given; the geocoder's first match decides the coordinates
            // returned.
            params.put("address", address);
            // The sensor flag is sent as the literal string false.
            params.put("sensor", "false");
            
            LoggerHelper.v(this, "Post: " + GOOGLE_API);
            LoggerHelper.v(this, params.toString().replace('&', '\n'));
            
            // The geocoder base is used directly, with no service path appended.
            mClient.get(mContext, GOOGLE_API, params, mSearchLocationResponseHandler);
        }
    }
    
    /**
     * @param lat
     * @param lng
     * @description: search address
     */
    public void searchAddress(double lat, double lng) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // The two doubles are joined with a comma through string concatenation, so 55.75 and
            // 37.6 become 55.75,37.6. Very small magnitudes print in exponent form, for example
            // 0.00001 becomes 1.0E-5.
            params.put("latlng", lat + "," + lng);
            params.put("sensor", "false");
            // Asks the geocoder for Russian-language results, so the formatted_address passed to
            // the listener is in that language.
            params.put("language", "ru");
            
            LoggerHelper.v(this, "Post: " + GOOGLE_API);
            LoggerHelper.v(this, params.toString().replace('&', '\n'));
            
            // The reply reaches mSearchAddressResponseHandler, which takes the first
            // formatted_address.
            mClient.get(mContext, GOOGLE_API, params, mSearchAddressResponseHandler);
        }
    }
    
    /**
     * @param authToken
     * @param deviceToken
     * @description: register device
     */
    public void registerDevice(String authToken, String deviceToken) {
        // if no internet connection
        if (!isNetworkAvailable(mContext)) {
        	if (mErrorListener != null) {
        		APIError error = new APIError(mContext.getResources().getString(R.string.internet_error), 400);
            
        		mErrorListener.onConnectionError(error, "WEB_ERROR_NO_INTERTET");
        	}
        } else {
            // prepare params
            RequestParams params = new RequestParams();
            // Both tokens come from the caller; unlike the other service calls, no token is read
            // from Utils here.
            params.put("authToken", authToken);
            params.put("deviceToken", deviceToken);
            
            LoggerHelper.v(this, "Post: " + PUSH_API);
            
            // Sent as GET to PUSH_API. On success, the listener is called for any non-empty body.
            mClient.get(mContext, PUSH_API, params, mRegisterDeviceResponseHandler);
        }
    }

    /**
     * @param _listener
     * @description: setting OnConnectionErrorListener
     */
    public void setOnConnectionErrorListener(OnConnectionErrorListener _listener) {
        // Only one error listener is kept, and every request type shares it. A later call replaces
        // the earlier listener, and null turns off all error reporting, including the no-network
        // report.
        mErrorListener = _listener;
    }

    /**
     * @param _listener
     * @description: setting OnLoginConnectionSuccessListener
     */
    public void setOnLoginConnectionSuccessListener(OnLoginConnectionSuccessListener _listener) {
        // Each request type keeps a single success listener. The handlers read the field when the
        // reply arrives, so a listener set after the request was sent still receives its result.
        mLoginSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnRegistrationConnectionSuccessListener
     */
    public void setOnRegistrationConnectionSuccessListener(OnRegistrationConnectionSuccessListener _listener) {
        // Replacing this listener with null makes successful registrations pass unnoticed, while
        // errors still reach the error listener.
        mRegistrationSuccessListener = _listener;
    }

    /**
     * @param _listener
     * @description: setting OnForgotPasswordConnectionSuccessListener
     */
    public void setOnForgotPasswordConnectionSuccessListener(OnForgotPasswordConnectionSuccessListener _listener) {
    	mForgotPasswordSuccessListener = _listener;
    }

    /**
     * @param _listener
     * @description: setting OnEditProfileConnectionSuccessListener
     */
    public void setOnEditProfileConnectionSuccessListener(OnEditProfileConnectionSuccessListener _listener) {
    	mEditProfileSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnWhileDrivingConnectionSuccessListener
     */
    public void setOnWhileDrivingConnectionSuccessListener(OnWhileDrivingConnectionSuccessListener _listener) {
    	mWhileDrivingSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnPeriodDrivingConnectionSuccessListener
     */
    public void setOnPeriodDrivingConnectionSuccessListener(OnPeriodDrivingConnectionSuccessListener _listener) {
    	mPeriodDrivingSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnMileageConnectionSuccessListener
     */
    public void setOnMileageConnectionSuccessListener(OnMileageConnectionSuccessListener _listener) {
    	mMileageSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnManeuversConnectionSuccessListener
     */
    public void setOnManeuversConnectionSuccessListener(OnManeuversConnectionSuccessListener _listener) {
    	mManeuversSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnDtpConnectionSuccessListener
     */
    public void setOnDtpConnectionSuccessListener(OnDtpConnectionSuccessListener _listener) {
    	mDtpSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnSearchLocationConnectionSuccessListener
     */
    public void setOnSearchLocationConnectionSuccessListener(OnSearchLocationConnectionSuccessListener _listener) {
    	// The search-location listener receives the two coordinates as separate doubles, not as an
    	// object.
    	mSearchLocationSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnSearchAddressConnectionSuccessListener
     */
    public void setOnSearchAddressConnectionSuccessListener(OnSearchAddressConnectionSuccessListener _listener) {
    	mSearchAddressSuccessListener = _listener;
    }
    
    /**
     * @param _listener
     * @description: setting OnRegisterDeviceConnectionSuccessListener
     */
    public void setOnRegisterDeviceConnectionSuccessListener(OnRegisterDeviceConnectionSuccessListener _listener) {
    	// Set this before registerDevice if success needs to be observed, since nothing else
    	// records it.
    	mRegisterDeviceSuccessListener = _listener;
    }
    
    /**
     * @param _context
     * @return boolean
     * @description: is network available
     */
    public static boolean isNetworkAvailable(Context _context) {
        // Stays false unless some network in the list is found connected.
        boolean connected = false;
        // getSystemService can return null, hence the guard; a missing manager counts as no
        // network.
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Every network the system lists is checked, not only the active one. Any network of
            // any type counts once its state is CONNECTED, while states such as CONNECTING do not.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            for (int i = 0; i < info.length; i++)
                if (info[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    connected = true;
                    // Returns at the first connected network, so the rest of the list is not
                    // examined.
                    return connected;
                }
        }
        // Reached with false when the manager or its list is null, or when no listed network is
        // connected.
        return connected;
    }
}
