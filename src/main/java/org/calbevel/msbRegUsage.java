/*
 * Asks a new user how the app will be used and opens the matching account screen:
 * msbAccountNewAnon, msbAccountNewFamily or msbRegSchool. The layout is picked by screen
 * orientation. Like the other registration screens, it forwards the done code from any child to
 * its own caller and then closes.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class msbRegUsage extends Activity {

    final Context context = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The choice is made once, in onCreate. Both layouts must define one2one, one2many and
        // school, because findViewById returns null for an id that is absent and the listener
        // setup below would then throw.
        if (msbStatus.isVerticalOrientation(this))
            setContentView(R.layout.msb_reg_usage_v);
        else
            setContentView(R.layout.msb_reg_usage_h);

        View button1 = findViewById(R.id.one2one);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, msbAccountNewAnon.class);
                startActivityForResult(intent, Utils.ACTIVITY_REG_ACCOUNT_NEW_ANON);
            }
        });

        View button2 = findViewById(R.id.one2many);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, msbAccountNewFamily.class);
                startActivityForResult(intent, Utils.ACTIVITY_ACCOUNT_NEW_FAMILY);
            }
        });

        View button3 = findViewById(R.id.school);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, msbRegSchool.class);
                // The school path goes one more screen deep through msbRegSchool, which relays the
                // done code back to this screen.
                startActivityForResult(intent, Utils.ACTIVITY_REG_ACCOUNT_SCHOOL);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result 11 is passed up the registration chain
        if (resultCode == Utils.MSB_DONE_CODE) {
            // Any result other than the done code leaves this screen open so the user can pick a
            // different usage.
            setResult(Utils.MSB_DONE_CODE);
            finish();
        }
    }
}
