package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKitLoginResult;

/**
 * Stand-in (see com.facebook.accountkit.AccountKit): the phone screen. It shows the number it was
 * given, which the person may change; Confirm returns RESULT_OK with the result, and backing out
 * returns a cancelled result.
 */
public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration =
                (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        if (configuration != null && configuration.initialPhoneNumber != null) {
            number.setText(configuration.initialPhoneNumber.getPhoneNumber());
        }
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm accepts whatever number is in the box with no verification step, unlike
                // AccountKit, which confirms a phone number by an SMS code first.
                finishWith(RESULT_OK, AccountKitLoginResult.confirmed(number.getText().toString().trim()));
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(number);
        layout.addView(confirm);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, AccountKitLoginResult.cancelled());
    }

    private void finishWith(int resultCode, AccountKitLoginResult result) {
        setResult(resultCode, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        finish();
    }
}
