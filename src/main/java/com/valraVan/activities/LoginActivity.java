/*
 * Signs a user in by mobile number. The button sends the typed number to the server's login
 * request, and a reply status of "1" stores the returned user in the session, posts the device's
 * Android ID and Firebase token to the server, and closes the screen. While the request runs, a
 * progress overlay shows, the form is dimmed and the button is disabled. Each callback outcome
 * hides the overlay and restores the form. A separate Account Kit phone check starts in phoneLogin
 * and ends in onActivityResult, which opens the main screen only when the verified number matches
 * the typed one.
 */
package com.valraVan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valraVan.Constants;
import com.valraVan.R;
import com.valraVan.Retrofit.RetrofitClient;
import com.valraVan.Retrofit.RetrofitInterfaces;
import com.valraVan.Session.SessionManager;
import com.valraVan.model.LoginRequest;
import com.valraVan.model.UpdateReservationModel;
import com.valraVan.model.UserDetail;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code given to startActivityForResult in phoneLogin; onActivityResult acts only on
     * results that carry this value.
     */
    private static final int REQUEST_CODE = 1;
    Button loginBtn;
    EditText mobileNumber;
    SessionManager session;
    private AVLoadingIndicatorView avi;
    private RelativeLayout layout_ProgressBar_Holder;

    private RelativeLayout layout_login_holder;
    private ProgressDialog progressDialog;
    private String device_id;
    private String token_id;

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the soft keyboard closed when the screen opens, so it appears only after the user
        // taps the number field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        session = new SessionManager(getApplicationContext());
        loginBtn = findViewById(R.id.sign_in);
        mobileNumber = findViewById(R.id.input_number);
        layout_ProgressBar_Holder = findViewById(R.id.layout_ProgressBar_Holder);
        layout_login_holder = findViewById(R.id.layout_login_holder);
        avi = findViewById(R.id.avi);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mob_text = mobileNumber.getText().toString();
                // An empty field stops here with a prompt and moves focus back to the field. Any
                // non-empty text, including text that is only spaces, is sent as typed.
                if (mob_text.equalsIgnoreCase("") && TextUtils.isEmpty(mob_text)) {
                    Toast.makeText(LoginActivity.this, "Enter Mobile Number to continue", Toast.LENGTH_SHORT).show();
                    mobileNumber.requestFocus();
                } else {
                    requestForLogin(mob_text);
                }
            }
        });
    }

    /**
     * Locks the form before the asynchronous call, so a second tap cannot start a parallel login
     * while the first is still pending.
     */
    private void requestForLogin(String mob_text) {
        layout_ProgressBar_Holder.setVisibility(View.VISIBLE);
        layout_login_holder.setAlpha(0.5f);
        avi.smoothToShow();
        loginBtn.setEnabled(false);
        RetrofitInterfaces apiService =
                RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);

        Call<LoginRequest> call = apiService.createLoginRequest(mob_text);

        // Retrofit on Android delivers these callbacks on the main thread, which is why they
        // update views directly.
        call.enqueue(new Callback<LoginRequest>() {
            @Override
            public void onResponse(Call<LoginRequest> call, Response<LoginRequest> response) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                layout_login_holder.setAlpha(1f);
                LoginRequest userDetails = response.body();
                if (userDetails == null) {
                    // An HTTP error status or an unreadable body: the same as no answer at all.
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                } else if (userDetails.getStatus().equalsIgnoreCase("1")) {
                    // Status "1" means the login was accepted. The user record is written to the
                    // session before the device registration below reads the mobile number back
                    // from it, so this order must hold.
                    UserDetail userDetail = userDetails.getData();
                    Log.v("Mob in Login Activity", userDetail.getMobile_number());
                    session.createLoginSession(userDetail);
                    session.checkLoginStatus();
                    // ANDROID_ID is a device identifier taken from system settings; it is paired
                    // with the Firebase token for the server.
                    device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.v("device id", device_id);
                    // getToken can return null while no token has been issued yet; the value is
                    // passed on as it is.
                    token_id = FirebaseInstanceId.getInstance().getToken();
                    SessionManager sessionManager = new SessionManager(LoginActivity.this);
                    // The number is read from the session that was just written, so it is the
                    // number the server returned rather than the typed text.
                    sendToServer(sessionManager.getUserMobileNumber(), device_id, token_id);
                    // The screen closes without waiting for sendToServer; that call's callbacks
                    // only log.
                    finish();
                } else {
                    // Any other status counts as a refusal: the server's message is shown, the
                    // field is cleared and the button is re-enabled for another try.
                    Toast.makeText(LoginActivity.this, userDetails.getMsg(), Toast.LENGTH_SHORT).show();
                    mobileNumber.setText("");
                    loginBtn.setEnabled(true);
                    mobileNumber.requestFocus();
                }
            }

            // Runs on network or conversion failures, and onResponse also calls it when the body
            // is null. It restores the form and re-enables the button so the user can retry.
            @Override
            public void onFailure(Call<LoginRequest> call, Throwable t) {
                avi.smoothToHide();
                layout_login_holder.setAlpha(1f);
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                loginBtn.setEnabled(true);
                Toast.makeText(LoginActivity.this, "Something Wents Wrong! Try again Later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers the device for the logged-in number. The result is only logged, so a failure here
     * does not undo the login.
     */
    private void sendToServer(String mobileNumber, String device_id, String token_id) {
        RetrofitInterfaces apiService =
                RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        Call<UpdateReservationModel> updateReservationModelCall = apiService.sendDeviceInfoToserver(mobileNumber, device_id, token_id);
        updateReservationModelCall.enqueue(new Callback<UpdateReservationModel>() {
            @Override
            public void onResponse(Call<UpdateReservationModel> call, Response<UpdateReservationModel> response) {
                UpdateReservationModel updateReservationModel = response.body();
                // With a null body, the HTTP status code is logged in place of the reply status.
                Log.v("Response for Token", updateReservationModel != null ? updateReservationModel.getStatus() : "HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                Log.d("onFailure for token", t.toString());
            }
        });
    }

    /**
     * Opens the Account Kit phone-verification screen in token mode, prefilled from the number
     * field. The result comes back to onActivityResult under REQUEST_CODE.
     */
    public void phoneLogin() {
        final Intent intent = new Intent(this, AccountKitActivity.class);

        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        configurationBuilder.setInitialPhoneNumber(new PhoneNumber("", mobileNumber.getText().toString()));
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        String toastMessage;

        if (requestCode == REQUEST_CODE) { // confirm that this response matches your request
            // The Account Kit result arrives as a parcelable extra. An error is shown as a long
            // toast, a cancelled flow does nothing, and only a completed login goes on to fetch
            // the account.
            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
            } else if (!loginResult.wasCancelled()) {
                // The message is built from the account ID when an access token is present, or
                // otherwise from the first ten characters of the authorization code.
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }
                // Fetches the verified account asynchronously. The main screen opens only when its
                // phone number matches the typed text; otherwise the user is asked for the
                // registered number.
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {
                        String userid = account.getId();
                        String number = account.getPhoneNumber().getPhoneNumber();
                        Log.w("Anika", "facebook response===number==" + number);
                        if (mobileNumber != null) {
                            // A plain case-insensitive string comparison with the number part of
                            // the account's phone. For example, "9876543210" matches only a field
                            // holding exactly those digits, with no spaces or prefix.
                            if (number.equalsIgnoreCase(mobileNumber.getText().toString())) {
                                MainActivity.start(LoginActivity.this);
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "Please enter  same number as registered number", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(final AccountKitError error) {
                        Log.e("Anika", "Facebook error===" + error.toString());
                    }
                });

            }
        }
    }
}
