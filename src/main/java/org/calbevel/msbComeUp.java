/*
 * Entry screen that offers ways to get an account: sign in by code or e-mail, create a family
 * account, read how to set up a school account, or use one of two demo accounts. The sign-in and
 * family options start sub-activities for a result. When one of them returns MSB_DONE_CODE, this
 * screen passes the same code back and closes. The demo buttons set msbStatus.mAccountID directly,
 * flag it as not to be saved, and finish with MSB_DONE_CODE.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

public class msbComeUp extends Activity {
	private static final boolean mRusLanguage =
			Locale.getDefault().getLanguage().equals("ru");
	
	/**
	 * Chooses between the two texts by the language flag fixed at class load.
	 */
	private static String printLangStr(String enS, String rusS) {
		if(mRusLanguage) {
			return rusS;
		}
		return enS;
	}

	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msb_comeup);
		findViewById(R.id.login_code).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, msbAccountCode.class);
				startActivityForResult(intent, Utils.ACTIVITY_ACCOUNT_CODE);
			}
		});
		findViewById(R.id.login_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				Intent intent = new Intent(context, msbAccountEmail.class);
				startActivityForResult(intent, Utils.ACTIVITY_ACCOUNT_EMAIL);
			}
		});
		findViewById(R.id.createNewFamily).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				Intent intent = new Intent(context, msbAccountNewFamily.class);
				startActivityForResult(intent, Utils.ACTIVITY_ACCOUNT_NEW_FAMILY);
			}
		});
		findViewById(R.id.createNewSchool).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Only shows an instructions dialog; the screen stays open.
				Utils.showOKDialog(context, 
						printLangStr("Create School Account", "Зарегистрировать школьный акаунт"), 
						printLangStr("Please create school account at\nhttp://numberdrills.example/create_an_account.html\n" +
									 "Get an entry code, share the entry code with your students.", 
								 "Пожалуйста создайте школьный акаунт на \n" +
								 "http://numberdrills.example/RUS/регистрация.html\nПолучите "
								 + "'Код Доступа' и сообщите его своим ученикам."),
						null);
			}
		});
		findViewById(R.id.try_with_demo_family).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fixed demo account ID, flagged so that it is not saved as the user's own
				// account.
				msbStatus.mAccountID = "HVTSRDPGBOQZHPDE";
				msbStatus.mNeedToSaveAccountID = false;
				setResult(Utils.MSB_DONE_CODE);
				finish();					
			}
		});
		findViewById(R.id.try_with_demo_school).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				msbStatus.mAccountID = "VUMYOIEBBHCDHPDE";
				msbStatus.mNeedToSaveAccountID = false;
				setResult(Utils.MSB_DONE_CODE);
				finish();					
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other result code, such as a cancel from Back, leaves this screen open so another
		// option can be chosen.
		if(resultCode == Utils.MSB_DONE_CODE) {
			setResult(Utils.MSB_DONE_CODE);
			finish();
		}
	}
}
