/*
 * Lets the user view and change two settings kept on the server: a location status and an order
 * preparation time, both mirrored in the SessionManager. Each view is first filled from the
 * session. A change is sent to the server, and only a reply with status "1" writes the new value
 * to the session and refreshes the view from it. Tapping the location row asks for confirmation
 * before sending 0 when the stored status is "1"; with any other stored value it sends 1 at once.
 * Network failures and error replies are only logged, so the view keeps the old value.
 */
package com.valraVan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valraVan.Constants;
import com.valraVan.R;
import com.valraVan.Retrofit.RetrofitClient;
import com.valraVan.Retrofit.RetrofitInterfaces;
import com.valraVan.Session.SessionManager;
import com.valraVan.model.LoginRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {
    Toolbar toolbar = null;
    /**
     * Checked reflects a stored location status of "0"; updateSwitch sets it from the session.
     */
    private Switch deactivateLocation;
    private SessionManager sessionManager;
    private RelativeLayout layoutLocation;
    private TextView prep_time;

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sessionManager = new SessionManager(this);
        initViews();
    }

    private void initViews() {
        deactivateLocation = findViewById(R.id.deactivateLocation);
        toolbar = findViewById(R.id.toolbar);
        layoutLocation = findViewById(R.id.layoutLocation);
        prep_time = findViewById(R.id.prep_time);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Location Settings");

        // Both views are filled from the session before the listeners are attached, so the first
        // tap acts on the stored values.
        updateSwitch();
        updatePrep();

        layoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored "1" sends 0 only after confirmation. Any other value, including "0",
                // sends 1 straight away.
                if (sessionManager.getKeyLocationStatus().equalsIgnoreCase("1"))
                    showCustomDialog();
                else updateStatus(1);
            }
        });
        prep_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrepTimeDialog();
            }
        });
    }

    /**
     * Builds a dialog with the current preparation time prefilled. Submit sends the text as typed,
     * even when empty, to updatePrepTime and closes the dialog; Cancel only closes it.
     */
    private void showPrepTimeDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.prep_time_layout, null);
        final EditText input_prep_time = dialogView.findViewById(R.id.input_prep_time);
        // A null or empty stored time leaves the field with the layout's own content.
        if(sessionManager.getKeyPrepTime()!=null && !TextUtils.isEmpty(sessionManager.getKeyPrepTime())){
            input_prep_time.setText(sessionManager.getKeyPrepTime());
        }
        Button confirm_update_btn = dialogView.findViewById(R.id.btn_submit);
        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);

        alert.setView(dialogView);

        // Not cancelable, so back or a tap outside cannot close it; only the two buttons dismiss
        // it.
        alert.setCancelable(false);
        final AlertDialog dialog = alert.create();
        confirm_update_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prep_time = input_prep_time.getText().toString();
                updatePrepTime(prep_time);
                dialog.dismiss();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the new time with the session's user id. The session and label change only after a
     * successful reply whose status is "1", so a refused update leaves the old time showing.
     */
    private void updatePrepTime(String prep_time) {
        RetrofitInterfaces retrofitInterface = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        Log.d("dana", "updateStatus: id---" + sessionManager.getKeyId());
        retrofitInterface.update_order_preparation_time(prep_time, sessionManager.getKeyId()).enqueue(new retrofit2.Callback<LoginRequest>() {
            @Override
            public void onResponse(Call<LoginRequest> call, Response<LoginRequest> response) {

                if (response.isSuccessful()) {

                    Log.d("dana", "" + response.body().getStatus());
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        // prep_time here is the method parameter captured by the callback; inside
                        // this method it hides the TextView field of the same name.
                        sessionManager.updatePrepTime(prep_time);
                        updatePrep();
                    }
                } else {
                    // an unsuccessful response has no body
                    Log.d("dana", "" + response.message());
                }
            }

            @Override
            public void onFailure(Call<LoginRequest> call, Throwable t) {
                Log.d("dana", "get Order failure==" + t.toString());
                Log.d("dana", "get Order failure=url=" + call.request().url());
            }
        });
    }

    /**
     * Shows the stored time with " minutes" appended, so "15" becomes "15 minutes". When nothing
     * is stored, the label keeps its current text.
     */
    private void updatePrep() {
        if(sessionManager.getKeyPrepTime()!=null && !TextUtils.isEmpty(sessionManager.getKeyPrepTime())){
            prep_time.setText(sessionManager.getKeyPrepTime()+" minutes");
        }
    }

    /**
     * A stored "0" checks the switch; every other value, including "1", unchecks it.
     */
    private void updateSwitch() {
        if (sessionManager.getKeyLocationStatus().equalsIgnoreCase("0"))
            deactivateLocation.setChecked(true);
        else deactivateLocation.setChecked(false);
    }

    /**
     * Confirmation for turning location off. Submit sends status 0 and closes the dialog straight
     * away, before any reply arrives; Cancel closes it without a request.
     */
    private void showCustomDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.confirm_deactivate, null);
        Button confirm_update_btn = dialogView.findViewById(R.id.btn_submit);
        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);

        alert.setView(dialogView);

        alert.setCancelable(false);
        final AlertDialog dialog = alert.create();
        confirm_update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatus(0);
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Sends 0 or 1 as a string along with the user id. A reply with status "1" stores that same
     * string and redraws the switch, so sending 0 stores "0" and checks the switch.
     */
    private void updateStatus(final int isChecked) {
        RetrofitInterfaces retrofitInterface = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        Log.d("dana", "updateStatus: id---" + sessionManager.getKeyId());
        Log.d("dana", "updateStatus: isChecked---" + isChecked);
        retrofitInterface.update_location_status(String.valueOf(isChecked), sessionManager.getKeyId()).enqueue(new retrofit2.Callback<LoginRequest>() {
            @Override
            public void onResponse(Call<LoginRequest> call, Response<LoginRequest> response) {

                if (response.isSuccessful()) {

                    Log.d("dana", "" + response.body().getStatus());
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        sessionManager.updateLocationStatus(String.valueOf(isChecked));
                        updateSwitch();
                    }
                } else {
                    // an unsuccessful response has no body
                    Log.d("dana", "" + response.message());
                }
            }

            // Network or conversion failures are logged together with the request URL; the session
            // and switch keep their earlier state.
            @Override
            public void onFailure(Call<LoginRequest> call, Throwable t) {
                Log.d("dana", "get Order failure==" + t.toString());
                Log.d("dana", "get Order failure=url=" + call.request().url());
            }
        });
    }

    /**
     * The toolbar's home arrow, enabled in initViews, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
