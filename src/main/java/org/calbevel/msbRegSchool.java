/*
 * One step of the registration flow: it shows the school screen, opens msbComeUp for a result when
 * come_up is tapped, and closes itself while passing the done code on to its caller once that
 * child finishes with it.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class msbRegSchool extends Activity {

    /**
     * Keeps a reference to the activity so the anonymous click listener can pass it to the Intent.
     */
    final Context context = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msb_reg_school);

        findViewById(R.id.come_up).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, msbComeUp.class);
                startActivityForResult(intent, Utils.ACTIVITY_COME_UP);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result 11 is passed up the registration chain
        if (resultCode == Utils.MSB_DONE_CODE) {
            // Any other result code is ignored and this screen stays open, so backing out of the
            // child returns here.
            setResult(Utils.MSB_DONE_CODE);
            finish();
        }
    }
}
