/*
 * Runs a sign-up form for a family account and sends it to the engine. onCreate binds the views,
 * sets defaults and wires the listeners. The create button calls checkInputDataError, which checks
 * the fields in a fixed order and builds one '#'-separated request string. It shows the first
 * error in a dialog or passes the string to sendDataRequest. On success the engine callback stores
 * the account id and opens msbShowOKStatus for a result, and onActivityResult then closes this
 * screen with MSB_DONE_CODE.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.util.Locale;

public class msbAccountNewFamily extends Activity {
	
	/**
	 * The activity itself, kept so that the anonymous listeners below can pass it to dialogs and
	 * intents, where `this` would be the listener.
	 */
	final Context context = this;
	
	/**
	 * Views bound in onCreate; every other method reads them and assumes onCreate has already run.
	 */
	volatile EditText mFirstName;
	volatile EditText mLastName;
	volatile EditText mEmail;
	volatile EditText mPass1;
	volatile EditText mPass2;
	volatile RadioButton mRadioRange10;
	volatile RadioButton mRadioRange12;
	volatile RadioButton mRadioReportBasic;
	volatile RadioButton mRadioReportNormal;
	volatile CheckBox mCheckSendReport;
	volatile CheckBox mCheckSun;
	volatile CheckBox mCheckMon;
	volatile CheckBox mCheckTue;
	volatile CheckBox mCheckWed;
	volatile CheckBox mCheckThu;
	volatile CheckBox mCheckFri;
	volatile CheckBox mCheckSat;
	/**
	 * Up to three student rows: row 1 is always shown, rows 2 and 3 start hidden and are only sent
	 * when visible.
	 */
	volatile TableLayout mStudentL1;
	volatile TableLayout mStudentL2;
	volatile TableLayout mStudentL3;
	volatile EditText mStudentName_1;
	volatile EditText mStudentName_2;
	volatile EditText mStudentName_3;
	/**
	 * mAddMore_1 reveals a hidden row, while mAddMore_2 and mAddMore_3 collapse their own row.
	 */
	volatile Button mAddMore_1;
	volatile Button mAddMore_2;
	volatile Button mAddMore_3;
	volatile Spinner mGrade1, mGrade2, mGrade3;
	volatile Button mCreateAccount;
	
	/**
	 * Evaluated once when the class loads, so a later change of the device language is not picked
	 * up until the process restarts.
	 */
	private static final boolean mRusLanguage = Locale.getDefault().getLanguage().equals("ru");
	
	/**
	 * Picks the Russian text when the default language at load time was "ru", else the English
	 * one.
	 */
	private static String printLangStr(String enStr, String ruStr){
		return (mRusLanguage)?ruStr:enStr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msb_account_create);
		
		mFirstName = (EditText)findViewById(R.id.firstName);
		mLastName = (EditText)findViewById(R.id.lastName);
		mEmail = (EditText)findViewById(R.id.email);
		mPass1 = (EditText)findViewById(R.id.pass1);
		mPass2 = (EditText)findViewById(R.id.pass2);
		mRadioRange10 = (RadioButton)findViewById(R.id.range10);
		mRadioRange12 = (RadioButton)findViewById(R.id.range12);
		mRadioReportBasic = (RadioButton)findViewById(R.id.reportBasic);
		mRadioReportNormal = (RadioButton)findViewById(R.id.reportNormal);
		mCheckSendReport = (CheckBox)findViewById(R.id.checkSendReport);
		
		mCheckSun = (CheckBox)findViewById(R.id.sendSun);
		mCheckMon = (CheckBox)findViewById(R.id.sendMon);
		mCheckTue = (CheckBox)findViewById(R.id.sendTue);
		mCheckWed = (CheckBox)findViewById(R.id.sendWed);
		mCheckThu = (CheckBox)findViewById(R.id.sendThu);
		mCheckFri = (CheckBox)findViewById(R.id.sendFri);
		mCheckSat = (CheckBox)findViewById(R.id.sendSat);

		mStudentL1 = (TableLayout)findViewById(R.id.studentsLayout_1);
		mStudentL2 = (TableLayout)findViewById(R.id.studentsLayout_2);
		mStudentL3 = (TableLayout)findViewById(R.id.studentsLayout_3);
		
		mStudentName_1 = (EditText)findViewById(R.id.studentName_1);
		mStudentName_2 = (EditText)findViewById(R.id.studentName_2);
		mStudentName_3 = (EditText)findViewById(R.id.studentName_3);
		
		mAddMore_1 = (Button)findViewById(R.id.addMore_1);
		mAddMore_2 = (Button)findViewById(R.id.addMore_2);
		mAddMore_3 = (Button)findViewById(R.id.addMore_3);

		mGrade1 = (Spinner)findViewById(R.id.gradeSpinner_1);
		mGrade2 = (Spinner)findViewById(R.id.gradeSpinner_2);
		mGrade3 = (Spinner)findViewById(R.id.gradeSpinner_3);
		// Position 2 is sent as grade 4, because checkInputDataError adds 2 to the spinner
		// position.
		mGrade1.setSelection(2);
		mGrade2.setSelection(2);
		mGrade3.setSelection(2);
		
		mCreateAccount = (Button)findViewById(R.id.createAccount);

		mRadioReportBasic.toggle();
		mCheckSendReport.setChecked(true);
		mCheckFri.setChecked(true);
		
		mStudentL2.setVisibility(View.GONE);
		mStudentL3.setVisibility(View.GONE);
		
		// The range and report radio buttons are kept mutually exclusive by hand: clicking one
		// unchecks its partner.
		mRadioRange10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRadioRange12.setChecked(false);
			}
		});
		
		mRadioRange12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRadioRange10.setChecked(false);
			}
		});
		
		mRadioReportBasic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRadioReportNormal.setChecked(false);
			}
		});
		
		mRadioReportNormal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRadioReportBasic.setChecked(false);
			}
		});		

		// Set before the listener below is attached, so it does not call enableSendDays.
		mCheckSendReport.setChecked(true);
		
		mCheckSendReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableSendDays(isChecked);
			}
		});
		
		// Reveals row 2 first, else row 3, and hides itself once both are visible. INVISIBLE keeps
		// its space in the layout. For example, after row 2 is collapsed while row 3 stays shown,
		// one click brings row 2 back and hides the button again.
		mAddMore_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mStudentL2.getVisibility()!=View.VISIBLE){
					mStudentL2.setVisibility(View.VISIBLE);
				}else if(mStudentL3.getVisibility()!=View.VISIBLE){
					mStudentL3.setVisibility(View.VISIBLE);
				}

				if((mStudentL2.getVisibility()==View.VISIBLE)&&(mStudentL3.getVisibility()==View.VISIBLE)){
					mAddMore_1.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Collapses row 2 with GONE, so it takes no space and is left out of the request, and
		// makes adding a row possible again.
		mAddMore_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStudentL2.setVisibility(View.GONE);
				mAddMore_1.setVisibility(View.VISIBLE);
			}
		});

		mAddMore_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStudentL3.setVisibility(View.GONE);
				mAddMore_1.setVisibility(View.VISIBLE);
			}
		});
		
		// The request is only sent when validation returns null or an empty message; otherwise the
		// partly built data is dropped.
		mCreateAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuilder data = new StringBuilder();
				String errorMsg = checkInputDataError(data);
				if( (errorMsg!=null) && ( errorMsg.length()>0) ){
					Utils.showOKDialog(context, "Please Check", errorMsg, null);
				}else{
					sendDataRequest(data.toString());
				}
			}
		});
	}
	
	/**
	 * Any return ends this screen, whatever the request or result code. The only activity started
	 * for a result here is msbShowOKStatus, after an account is created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.setResult(Utils.MSB_DONE_CODE);
		finish();
	}
	
	/**
	 * Returns false for empty text, or text holding the '#' that separates the request's fields,
	 * and then appends nothing. Otherwise the text goes into params
	 * with a leading '#' and, when given, into fullText, which the caller uses for the '@' and
	 * length checks.
	 */
	private boolean checkEditData(EditText textField, StringBuilder params, StringBuilder fullText){
		boolean valid = false;
		Editable data = textField.getText();
		if( data != null ){
			String strData = data.toString();
			// Text is not trimmed, so a field holding only spaces passes this check.
			if( strData !=null && strData.length()>=1 && strData.indexOf('#')<0 ){
				valid = true;
				if( fullText != null ){
					fullText.append(strData);
				}

				if( params != null ){
					params.append("#"+strData);
				}
			}
		}

		return valid;
	}
	
	/**
	 * Returns null on success, with param holding the whole request. For "Ann", "Lee", "a@b",
	 * "secret", range 10, basic report, Friday only, and one student "Max" at position 2, the
	 * result is "#Ann#Lee#a@b#secret#10#rb#F#Max#4#". The first failing check sets the message and
	 * focus, and later checks are skipped.
	 */
	private String checkInputDataError(StringBuilder param){
		String errorStr = null;
		StringBuilder emailText = new StringBuilder();
		StringBuilder pass1Text = new StringBuilder();
		StringBuilder pass2Text = new StringBuilder();
		if( checkEditData(mFirstName, param, null) == false ){
			mFirstName.requestFocus();
			errorStr = printLangStr("Please specify your First Name", "Пожалуйста введите ваше имя");
		}else if( checkEditData(mLastName, param, null)==false ){
			mLastName.requestFocus();
			errorStr = printLangStr("Please specify your Last Name", "Пожалуйста введите вашу фамилию");
		}else if( checkEditData(mEmail, param, emailText) == false ){
			mEmail.requestFocus();
			errorStr =  printLangStr("Please specify your E-mail. It will be used for account activation.","Пожалуйста введите ваш e-mail. Он будет использован для активации акаунта.");
		}else if ( emailText.toString().indexOf("@")<0 ){
			mEmail.requestFocus();
			errorStr =  printLangStr("Please specify your E-mail. It will be used for account activation.","Пожалуйста введите ваш e-mail. Он будет использован для активации акаунта.");
		}else if( checkEditData(mPass1, param, pass1Text) == false){
			mPass1.requestFocus();
			errorStr =  printLangStr("Please specify your password. It should be at least 6 symbol length.", "Пожалуйста введите пароль. Длина пароля должна быть не менее 6 символов.");
		}else if ( pass1Text.toString().length()< 6 ){
			mPass1.requestFocus();
			errorStr =printLangStr("Please specify your password. It should be at least 6 symbol length.", "Пожалуйста введите пароль. Длина пароля должна быть не менее 6 символов.");
		}else if( checkEditData(mPass2, null, pass2Text) == false){
			mPass2.requestFocus();
			errorStr = printLangStr("Please specify 'Confirm Password'.", "Пожалуйста введите подтверждение пароля.");
		}else if ( pass1Text.toString().equals(pass2Text.toString())==false ){
			mPass2.requestFocus();
			errorStr = printLangStr("'Confirm Password' doesn't match the 'Password'", "'Подтверждение пароля' отлично от 'пароля'. Вероятно вы ввели пароль неправильно.");
		}else if( mRadioRange10.isChecked() ){
			param.append("#10");
		}else if( mRadioRange12.isChecked() ){
			param.append("#12");
		}else{
			errorStr = printLangStr("Please choose Multiplication Table range.", "Пожалуйста выберите тип Таблицы Умножения."); 
		}
		
		if( errorStr == null ){
			// With neither report button checked the request still carries "#rb".
			if (mRadioReportBasic.isChecked()) {
				param.append("#rb");
			} else if (mRadioReportNormal.isChecked()) {
				param.append("#rn");
			} else {
				param.append("#rb");
			}
			
			if( mCheckSendReport.isChecked() ){
				// Days Sunday to Saturday become S M T W t F s, with lowercase letters separating
				// Thursday and Saturday from Tuesday and Sunday. Monday plus Thursday gives "Mt".
				String days = "";
				if( mCheckSun.isChecked() ){
					days += "S";
				}
				
				if( mCheckMon.isChecked() ){
					days += "M";
				}

				if( mCheckTue.isChecked() ){
					days += "T";
				}

				if( mCheckWed.isChecked() ){
					days += "W";
				}				

				if( mCheckThu.isChecked() ){
					days += "t";
				}

				if( mCheckFri.isChecked() ){
					days += "F";
				}
				
				if( mCheckSat.isChecked() ){
					days += "s";
				}
				
				if( days.length()==0 ){
					errorStr = printLangStr("Please choose the days to deliver the Student Report.", "Пожалуйста укажите дни, в которые вы желаете получать отчет.");
				}
				
				// Appended even when no day is chosen; the error set above stops the later steps,
				// and the caller drops the data.
				param.append("#"+days);
			}else{
				// "N" marks that no reports are wanted in place of a day list.
				param.append("#N");
			}
		}

		if( errorStr==null && checkEditData(mStudentName_1, param, null) == false ){
			mStudentName_1.requestFocus();
			errorStr = printLangStr("Please specify Student's Name", "Пожалуйста введите имя ученика");
		}
		
		if( errorStr == null ){
			param.append("#");
			// Spinner positions map to grades offset by 2: position 0 sends 2.
			param.append(mGrade1.getSelectedItemPosition()+2);
		}

		if( errorStr==null && (mStudentL2.getVisibility() == View.VISIBLE)){
			// If this name fails, its grade is still appended, but the returned error makes the
			// caller drop the data.
			if( checkEditData(mStudentName_2, param, null)==false ){
				mStudentName_2.requestFocus();
				errorStr = printLangStr("Please specify Student's Name", "Пожалуйста введите имя ученика");
			}
		
			param.append("#");
			param.append(mGrade2.getSelectedItemPosition()+2);
		}

		if( errorStr==null && (mStudentL3.getVisibility() == View.VISIBLE) ){
			if( checkEditData(mStudentName_3, param, null)==false ){
				mStudentName_3.requestFocus();
				errorStr = printLangStr("Please specify Student's Name", "Пожалуйста введите имя ученика");
			}
			
			param.append("#");
			param.append(mGrade3.getSelectedItemPosition()+2);
		}
		
		if( errorStr == null ){
			// A final '#' closes the last field.
			param.append("#");
		}
		
		return errorStr;
	}
	
	private void sendDataRequest(String data){
		// mEngine is a static field shared through msbStatus; when it is null, no request is made.
		if (msbStatus.mEngine == null) {
			String errorStr = printLangStr("Please check your internet connection and restart Math Skill Builder.", "Пожалуйста проверьте ваше интернет сединение и перезагрузите приложение.");
			Utils.showOKDialog(context, printLangStr("Info", "Внимание"), errorStr, null);
		}else{
			// The result arrives through the callback. Error codes other than msbNoConnection and
			// msbOK take the default branch, which prefers the engine's own message and falls back
			// to the upgrade text.
			msbStatus.mEngine.createAccount(data, new msbEngCallBackWithErrorAccountId(){

				@Override
				public void callback(msbEngineErrorCodes errCode, String accountId) {
					switch( errCode ){
					default:
							{
								String errorMsg = msbStatus.mEngine.getErrorMessage();
								if( errorMsg == null ){
									errorMsg =  printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version.", "Ваша версия устарела. Пожалуйста обновите версию CalbeVel.");
								}
								
								Utils.showOKDialog(context, printLangStr("Info", "Внимание"), errorMsg, null);
							}
						break;
					case msbNoConnection:
							{
								String errorMsg = msbStatus.mEngine.getErrorMessage();
								if( errorMsg == null ){
									errorMsg =  printLangStr("Unable to connect to the Internet. Please check your internet connection.", "Нет доступа к интернету. Пожалуйста проверьте ваше интернет сединение.");
								}
								
								Utils.showOKDialog(context, printLangStr("Info", "Внимание"), errorMsg, null);
							}
						break;
					case msbOK:
							{
								//
								// Account has been created.
								//
								msbStatus.mAccountID = accountId;
								// Stores the new id in the shared msbStatus and flags it to be
								// saved elsewhere.
								msbStatus.mNeedToSaveAccountID = true;
								// The texts are handed to msbShowOKStatus through a static setter
								// before it starts.
								msbShowOKStatus.setShowMessages(printLangStr("Congratulations!", "Поздравляем!"), 
										printLangStr("You account was successfully created. Please activate it. You should get an e-mail with activation link soon.", "Вы успешно зарегистрировались. Вы должны получить e-mail для активации. Пожалуйста активируйте свой акаунт в течении дня."));

								// Activity will be automatically killed then 'msbShowOKStatus' will be finished.
								Intent intent = new Intent(context, msbShowOKStatus.class);
								startActivityForResult(intent, Utils.ACTIVITY_SHOW_OK_STATUS);
							}
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Only enables or disables the seven day boxes and leaves their checked state alone;
	 * checkInputDataError reads the days only while the send-report box is checked.
	 */
	private void enableSendDays(boolean enable){
		mCheckSun.setEnabled(enable);
		mCheckMon.setEnabled(enable);
		mCheckTue.setEnabled(enable);
		mCheckWed.setEnabled(enable);
		mCheckThu.setEnabled(enable);
		mCheckFri.setEnabled(enable);
		mCheckSat.setEnabled(enable);
	}
	
	/**
	 * Clears all three buttons given, with no listener involved.
	 */
	private void unCheckRadios(RadioButton range, RadioButton reportBasic, RadioButton reportFull){
		range.setChecked(false);
		reportBasic.setChecked(false);
		reportFull.setChecked(false);
	}
}
