/*
 * First screen of registration. yes_have leads to account selection and no_dont_have leads to the
 * usage choice, and both are started for a result. Whichever path ends with the done code, that
 * code arrives here, is passed to this screen's caller, and the screen closes, ending the whole
 * chain.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class msbRegStart extends Activity {

    final Context context = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msb_reg_start);

        View button1 = findViewById(R.id.yes_have);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An existing user continues to msbRegSelectAccount.
                Intent intent = new Intent(context, msbRegSelectAccount.class);
                startActivityForResult(intent, Utils.ACTIVITY_REG_SELECT_ACCOUNT);
            }
        });

        View button2 = findViewById(R.id.no_dont_have);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new user continues to msbRegUsage to choose how the app will be used.
                Intent intent = new Intent(context, msbRegUsage.class);
                startActivityForResult(intent, Utils.ACTIVITY_REG_USAGE);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result 11 is passed up the registration chain
        if (resultCode == Utils.MSB_DONE_CODE) {
            // Setting the result before finish makes sure the caller receives the done code and
            // not the default canceled result.
            setResult(Utils.MSB_DONE_CODE);
            finish();
        }
    }
}
