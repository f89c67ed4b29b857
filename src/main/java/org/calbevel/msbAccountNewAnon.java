/*
 * Collects up to three student names and grade picks on a quick sign-up screen, packs them into
 * one '#'-separated string, and asks the shared engine in msbStatus to create an anonymous account
 * with it. A click on the create button runs checkInputDataError, which checks the input and
 * builds the string, and then sendDataRequest. That either shows a dialog or, on success, stores
 * the returned account id in msbStatus and finishes with Utils.MSB_DONE_CODE. Most messages are
 * picked between English and Russian by the device locale.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.Locale;

public class msbAccountNewAnon extends Activity {

    final Context context = this;

    /**
     * Read once when the class loads, so a locale change while the process lives is not picked up
     * here.
     */
    private static final boolean mRusLanguage = Locale.getDefault().getLanguage().equals("ru");

    private static String printLangStr(String msgEng, String msgRus) {
        if (mRusLanguage) {
            return msgRus;
        }
        return msgEng;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msb_account_create_quick);

        mStudentName_1 = (EditText)findViewById(R.id.studentName_1);
        mStudentName_2 = (EditText)findViewById(R.id.studentName_2);
        mStudentName_3= (EditText)findViewById(R.id.studentName_3);
        mGrade1 = (Spinner) findViewById(R.id.gradeSpinner_1);
        mGrade2 = (Spinner) findViewById(R.id.gradeSpinner_2);
        mGrade3 = (Spinner) findViewById(R.id.gradeSpinner_3);
        // Position 2 is the starting grade pick, and checkInputDataError falls back to the same
        // position when a spinner has no selection.
        mGrade1.setSelection(2);
        mGrade2.setSelection(2);
        mGrade3.setSelection(2);

        mCreateAccount = (ImageButton)findViewById(R.id.createAccount);

        mCreateAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StringBuilder  accBuilder = new StringBuilder();
                // The check fills accBuilder; a non-empty result is error text and stops before
                // any request is sent.
                String checkResult = checkInputDataError(accBuilder);
                if (checkResult != null && checkResult.length() > 0) {
                    Utils.showOKDialog(context, "Please Check", checkResult, null);
                    return;
                }
                sendDataRequest(accBuilder.toString());

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever request or result code comes back, this screen closes with the done code.
        setResult(Utils.MSB_DONE_CODE);
        finish();
    }

    volatile ImageButton mCreateAccount;

    volatile EditText mStudentName_1;
    volatile EditText mStudentName_2;
    volatile EditText mStudentName_3;

    Spinner mGrade1;
    Spinner mGrade2;
    Spinner mGrade3;

    /**
     * Empty or missing text, or text holding the '#' that separates the request's fields, returns
     * false and appends nothing. Otherwise the text goes to
     * theStringField as is and to theAccumulator prefixed with "#".
     */
    private boolean checkEditData(EditText  theEdit, StringBuilder theAccumulator, StringBuilder theStringField) {
        Editable editData = theEdit.getText();
        if (editData == null) return false;
        String sdata = editData.toString();
        if (sdata == null || sdata.length() < 1 || sdata.indexOf('#') >= 0) {
            return false;
        }
        if (theStringField != null) {
            theStringField.append(sdata);
        }
        if (theAccumulator != null) {
            theAccumulator.append("#" + sdata);
        }
        return true;
    }

    /**
     * Returns null after filling accBuilder, or an error text when the first name is rejected.
     * Example: "Ann" at grade position 2, "Bob" at position 0 and an empty third name give
     * "#Ann#4#Bob#2#".
     */
    private String checkInputDataError(StringBuilder  accBuilder) {
        int gradeVal1 = mGrade1.getSelectedItemPosition();
                if (gradeVal1 == AdapterView.INVALID_POSITION)  gradeVal1 = 2;

        int gradeVal2 = mGrade2.getSelectedItemPosition();
                if (gradeVal2 == AdapterView.INVALID_POSITION)  gradeVal2 = 2;

        int gradeVal3 = mGrade3.getSelectedItemPosition();
        if (gradeVal3 == AdapterView.INVALID_POSITION)  gradeVal3 = 2;

        if (!checkEditData(mStudentName_1, accBuilder, null)) {
            mStudentName_1.requestFocus();
            return printLangStr("Please specify Student's Name", "Пожалуйста введите имя ученика");
        }
                        // The grade sent is the spinner position plus 2, so position 0 is sent as
                        // 2.
                        accBuilder.append("#" + (gradeVal1 + 2));
                // A later student is read only when every earlier one was accepted, so a blank
                // second name drops the third even if it is filled.
                if (checkEditData(mStudentName_2, accBuilder, null)) {
                        accBuilder.append("#" + (gradeVal2 + 2));
                    if (checkEditData(mStudentName_3, accBuilder, null)) {
                        accBuilder.append("#" + (gradeVal3 + 2));
                    }
                }

        // A closing '#' ends the string in every case that returns null.
        accBuilder.append("#");
        return null;
    }

    private void sendDataRequest(String accData) {
        // With no engine no request can be made, so the user is asked to check the connection and
        // restart.
        if (msbStatus.mEngine == null) {
            String msg = printLangStr("Please check your internet connection and restart Math Skill Builder.",
                    "Пожалуйста проверьте ваше интернет сединение и перезагрузите приложение.");
            Utils.showOKDialog(context, printLangStr("Info", "Внимание"),  msg, null);
            return;
        }
        // The engine reports through this callback with an error code and, on success, the new
        // account id.
        msbStatus.mEngine.createAccountAnon(accData, new msbEngCallBackWithErrorAccountId() {
            @Override
            public void callback(msbEngineErrorCodes err, String accountId) {
                switch (err) {
                    case msbOK:
                        // success
                        msbStatus.mAccountID = accountId;
                        // Marks the stored id as needing to be saved before this screen closes.
                        msbStatus.mNeedToSaveAccountID = true;
                        setResult(Utils.MSB_DONE_CODE);
                        finish();
                        return;
                    case msbNoConnection: {
                        // The engine's own error text is preferred, and the built-in message is
                        // used only when it gives null.
                        String msg = msbStatus.mEngine.getErrorMessage();
                        if (msg == null) {
                            msg = printLangStr("Unable to connect to the Internet. Please check your internet connection.",
                                    "Нет доступа к интернету. Пожалуйста проверьте ваше интернет сединение.");
                        }
                        Utils.showOKDialog(context, printLangStr("Info", "Внимание"),  msg, null);
                        return;
                    }
                    // Any code other than success or no connection is shown as an out-of-date
                    // version unless the engine supplies text.
                    default: {
                        String msg = msbStatus.mEngine.getErrorMessage();
                        if (msg == null) {
                            msg = printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version.",
                                    "Ваша версия устарела. Пожалуйста обновите версию CalbeVel.");
                        }
                        Utils.showOKDialog(context, printLangStr("Info", "Внимание"),  msg, null);
                        return;
                    }
                }
            }
        });
    }
}
