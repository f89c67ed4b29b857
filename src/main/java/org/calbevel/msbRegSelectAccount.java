/*
 * Lets an existing user choose how to sign in: login_code opens msbAccountCode and login_email
 * opens msbAccountEmail, each started for a result. When either child finishes with the done code,
 * this screen passes that code back to its own caller and closes, so one finished sign-in unwinds
 * every registration screen below it.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class msbRegSelectAccount extends Activity {

    final Context context = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msb_reg_select_account);

        // The layout must contain this id; otherwise findViewById returns null and the call below
        // throws.
        View button1 = findViewById(R.id.login_code);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, msbAccountCode.class);
                startActivityForResult(intent, Utils.ACTIVITY_ACCOUNT_CODE);
            }
        });

        View button2 = findViewById(R.id.login_email);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, msbAccountEmail.class);
                // Each child gets its own request code, but onActivityResult checks only the
                // result code, so both paths end the same way.
                startActivityForResult(intent, Utils.ACTIVITY_ACCOUNT_EMAIL);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result 11 is passed up the registration chain
        if (resultCode == Utils.MSB_DONE_CODE) {
            // Other result codes leave this screen open so the user can pick the other sign-in
            // method.
            setResult(Utils.MSB_DONE_CODE);
            finish();
        }
    }
}
