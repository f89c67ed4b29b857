/*
 * Lets the user sign in by typing an account ID: the submit handler checks the input, hands it to
 * the shared engine in msbStatus.mEngine, and reacts to the result code in a callback. On success
 * the ID is stored in msbStatus with a flag asking for it to be saved, the result
 * Utils.MSB_DONE_CODE is set and the activity finishes; each handled failure shows a dialog
 * instead. All user text is picked in English or Russian by printLangStr.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class msbAccountCode extends Activity {

	final Context context = this;
	/**
	 * Read once when the class loads, so a locale change later in the same process does not switch
	 * the texts.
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
	      
	      setContentView(R.layout.msb_account_code);
	      
	      // Declared final so the anonymous listener below can read it.
	      final EditText idEdit = (EditText) findViewById(R.id.idEdit);

	      // add button listener
	      final View button = findViewById(R.id.submit);
	      button.setOnClickListener(new View.OnClickListener() {
	 
	            @Override
	            public void onClick(View v) {
	            	String s = "";
	            	Editable ed = idEdit.getText();
	            	if (ed != null)
	            		s = ed.toString();

                    // Only an input of exactly 16 characters goes on; a 15 or 17 character entry
                    // gets the invalid-ID dialog and no request is made.
                    if (s.length() != 16){
            			Utils.showOKDialog(msbAccountCode.this.context, 
            					printLangStr("Wrong account ID", "Неправильный 'Код Входа'"), 
            					printLangStr("Account ID is invalid. Please input the correct ID.", 
            							"Неправильный 'Код Входа'. Пожалуйста введите корректный 'Код Входа'"), 
            					null);
                    }
                    else{
                    	final String accountId = s.toUpperCase();
                    	// The check must come before the call below, which dereferences the
                    	// engine; a null engine shows a restart hint and sends nothing.
                    	if (msbStatus.mEngine == null) {
                    		Utils.showOKDialog(msbAccountCode.this.context, printLangStr("Info", "Внимание"),
                    				printLangStr("Please check your internet connection and restart Math Skill Builder.",
                    						"Пожалуйста проверьте ваше интернет сединение и перезагрузите приложение."), null);
                    		return;
                    	}
                    	msbStatus.mEngine.initWithAccountID(accountId, msbAccountCode.this.context, 
                    			new msbEngCallBackWithError(){
									@Override
									public void callback(msbEngineErrorCodes res) {
										switch (res){
										case msbOK:
					                    	// The stored ID is the uppercased text that was sent
					                    	// to the engine.
					                    	msbStatus.mAccountID = accountId;
											msbStatus.mNeedToSaveAccountID = true;
							        		msbAccountCode.this.setResult(Utils.MSB_DONE_CODE);
							        		msbAccountCode.this.finish();
											break;
										// The braces give this case's mes its own scope, so the
										// msbInvalidData case can declare a second mes without a
										// compile error.
										case msbNoConnection:{
											// A message from the engine wins; the local text is
											// only a fallback when it is null.
											String mes = msbStatus.mEngine.getErrorMessage();
											if (mes == null)
												mes = printLangStr("Unable to connect to the Internet. "
														+ "Please check your internet connection.", 
														"Нет соединения с Интернетом. Пожалуйста проверьте если "
														+ "Интернет доступен.");
										    Utils.showOKDialog(msbAccountCode.this.context, 
										    		printLangStr("Connection Error", "Ошибка соединения"), 
										    		mes, 
										    		null);
											break;
										}
										case msbInvalidID:
					            			Utils.showOKDialog(msbAccountCode.this.context, 
		                					printLangStr("Wrong account ID", "Неправильный 'Код Входа'"), 
		                					printLangStr("Account ID is invalid. Please input the correct ID.", 
		                							"Неправильный 'Код Входа'. Пожалуйста введите корректный 'Код Входа'"), 
		                					null);
											break;
										case msbInvalidData:
											String mes = msbStatus.mEngine.getErrorMessage();
											if (mes == null)
												mes = printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version."
														, "Ваша версия устарела. Пожалуйста обновите версию Math Skill Builder");
											Utils.showOKDialog(msbAccountCode.this.context, 
								            		printLangStr("Connection Error", "Ошибка соединения"), 
								            		mes, 
								            		null);
											break;
						            	// Any other code ends without a dialog and the activity
						            	// stays open.
						            	default:
										}
									}
                    			});
						}
					}
	      });

	}

}
