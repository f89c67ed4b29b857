/*
 * Lets the user sign in with e-mail and password: the submit handler rejects empty input, sends
 * the lowercased e-mail and the password to the shared engine in msbStatus.mEngine, and reacts to
 * the result in a callback that also supplies the account ID. On msbOK that ID goes into msbStatus
 * with a save flag, the result Utils.MSB_DONE_CODE is set and the activity finishes; handled
 * failures show a dialog, preferring the engine's own message. Texts are chosen in English or
 * Russian by printLangStr.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class msbAccountEmail extends Activity {

	final Context context = this;
	/**
	 * Evaluated once at class load from the default locale's language code.
	 */
	private static final boolean mRusLanguage = Locale.getDefault().getLanguage().equals("ru");

	/*
	 * Returns English or Russian string based on the current language
	 */
	private static String printLangStr(String en, String ru){
		if (mRusLanguage)
			return ru;
		return en;
	}

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.msb_account_email);
	      
	      // Both fields are final so the anonymous click listener can read them.
	      final EditText emailEdit = (EditText) findViewById(R.id.emailEdit);
	      final EditText passwordEdit = (EditText) findViewById(R.id.passwordEdit);

	      // add button listener
	      final View button = findViewById(R.id.submit);
	      button.setOnClickListener(new View.OnClickListener() {
	 
	            @Override
	            public void onClick(View v) {
	            	String email = "";
	            	String password = "";
	            	Editable ed = emailEdit.getText();
	            	if (ed != null)
	            		email = ed.toString();
	            	ed = passwordEdit.getText();
	            	if (ed != null)
	            		password = ed.toString();

	            	// The dialog shows when either is short: an e-mail under 2 characters or an
	            	// empty password. Only with both filled does the request go ahead.
	            	if (email.length() < 2 || password.length() < 1){
		    			Utils.showOKDialog(msbAccountEmail.this.context, 
		    					printLangStr("Info", "Внимание"), 
		    					printLangStr("Please specify your e-mail and password!", 
		    							"Пожалуйста введите свой e-mail и пароль"), 
		    					null);
		    			return;
	            	}
	
	    			// Checked before use because the call below dereferences the engine; a null
	    			// engine shows a restart hint and sends nothing.
	    			if (msbStatus.mEngine == null) {
	    				Utils.showOKDialog(msbAccountEmail.this.context, printLangStr("Info", "Внимание"),
	    						printLangStr("Please check your internet connection and restart Math Skill Builder.",
	    								"Пожалуйста проверьте ваше интернет сединение и перезагрузите приложение."), null);
	    				return;
	    			}
	    			String lEmail = email.toLowerCase();
	            	msbStatus.mEngine.initWithEmail(lEmail, password, 
	            			new msbEngCallBackWithErrorAccountId(){
								@Override
								public void callback(msbEngineErrorCodes res, String accountID) {
									switch (res){
									case msbOK:
										// Unlike the account-code screen, the ID comes from the
										// callback, not from the input.
										msbStatus.mAccountID = accountID;
										msbStatus.mNeedToSaveAccountID = true;
										msbAccountEmail.this.setResult(Utils.MSB_DONE_CODE);
										msbAccountEmail.this.finish();
										break;
									case msbNoConnection:{
										String mes = msbStatus.mEngine.getErrorMessage();
										if (mes == null)
											mes = printLangStr("Unable to connect to the Internet. "
													+ "Please check your internet connection.", 
													"Нет доступа к Интернету. Пожалуйста проверьте ваше "
													+ "интернет соединение.");
								    Utils.showOKDialog(msbAccountEmail.this.context, 
								    		printLangStr("Connection Error", "Ошибка соединения"), 
								    				mes, 
										    		null);
										break;
									}
									// The block braces keep this mes local, so the msbInvalidData
									// case below can declare its own mes in the switch scope.
									case msbInvalidID:
					            		{
                        				// Falls back to the fixed invalid-ID text only when the
                        				// engine gives no message.
                        				String mes = msbStatus.mEngine.getErrorMessage();
                        				if (mes == null)
                        					mes = printLangStr("Account ID is invalid. Please input the correct ID.", 
                        							"Неправильный 'Код Входа'. Пожалуйста введите корректный.");
                        				Utils.showOKDialog(msbAccountEmail.this.context, 
		                					printLangStr("Wrong account ID", "Неправильный 'Код Входа'"), 
		                					mes, 
		                					null);
                        				}
										break;
									case msbInvalidData:
										String mes = msbStatus.mEngine.getErrorMessage();
										if (mes == null)
											mes = printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version."
												, "Ваша версия устарела. Пожалуйста обновите версию Math Skill Builder");
										Utils.showOKDialog(msbAccountEmail.this.context, 
							            		printLangStr("Connection Error", "Ошибка соединения"), 
							            		mes, 
							            		null);
										break;
					            	// Other codes end silently, leaving the form open for another
					            	// try.
					            	default:
									}
								}
	            			});
	            	}
	      });

	}

}
