/*
 * Drives a training flow as a hub screen that launches each step with startActivityForResult and
 * routes its result in onActivityResult: registration, then class selection, student selection,
 * activity choice and the chosen activity, which returns to activity choice when it ends. On
 * creation it derives a default font size from the physical screen size and loads saved credits
 * and account ID. All steps pass their state through static fields on msbStatus, which each step
 * fills before launching the next screen. Connection and data errors from the engine show an error
 * frame and schedule requestClass to run again after a delay.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class msbTraining extends Activity {
    /**
     * Static, so it survives a recreated instance: it is set when registration is launched and
     * cleared on the next result, which stops onPostCreate from launching a second registration
     * meanwhile.
     */
    private static volatile boolean mSkipOnCreateStep;
  /**
   * Evaluated once when the class loads, so a later change of device language is not seen until
   * the process restarts.
   */
  private static final boolean mRusLanguage =  Locale.getDefault().getLanguage().equals("ru");
  final Context context = this;
    /**
     * Records whether the error frame is shown, so showError and hideError change visibility only
     * on a real change.
     */
    private boolean mErrorState = false;
  /**
   * Retry delay in milliseconds for data errors, shared by all instances; each use grows it by
   * half, capped at 10000: 1000, 1500, 2250, 3375, 5062, 7593, then 10000.
   */
  private static int errDatTimeOut = 1000;
  protected volatile View mErrorFrame;  //error_layout
  protected volatile TextView mErrorHdr;  //error_hdr
  protected volatile TextView mErrorMsg;  //error_msg

  /**
   * Returns the Russian text when the default locale's language is "ru", otherwise the English
   * one.
   */
  private static String printLangStr(String EngStr, String RusStr) {
      if (mRusLanguage == true) {
          return RusStr;
      } else {
          return EngStr;
      }
  }

  /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);

        // The engine lives in a static and is created only once, so a recreated activity reuses it
        // and the data it has loaded.
        if (msbStatus.mEngine == null) {
            msbStatus.mEngine = new msbEngineServer();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        msbStatus.displayDpi = dm.densityDpi;
        //Compute device size
        double height, width;
        // Converts pixels to inches with the per-axis dpi; in landscape the axes are swapped so
        // height is always the portrait height.
        if( msbStatus.isVerticalOrientation(this) ){
            height = dm.heightPixels / dm.ydpi;
            width = dm.widthPixels / dm.xdpi;
        }else {
            height = dm.widthPixels / dm.xdpi;
            width = dm.heightPixels / dm.ydpi;
        }
        // Allows 40 font units per 8.5 inches of height and per 5.5 inches of width, and the
        // smaller wins; a 5.0 by 2.8 inch screen gives 23.5 and 20.4, so 20, then it is clamped to
        // 8..72.
        double fontSizeHeight = height  /  8.5  * 40;
        double fontSizeWidth = width / 5.5 * 40;
        if( fontSizeHeight < fontSizeWidth ){
            msbStatus.defaultExplanationWindowFontSize = (int)(fontSizeHeight);
        }else{
            msbStatus.defaultExplanationWindowFontSize = (int)(fontSizeWidth);
        }
        if( msbStatus.defaultExplanationWindowFontSize > 72 ){
            msbStatus.defaultExplanationWindowFontSize = 72;
        }
        if( msbStatus.defaultExplanationWindowFontSize < 8 ){
            msbStatus.defaultExplanationWindowFontSize = 8;
        }
        
        setContentView(R.layout.msb_main);

        mErrorFrame = findViewById(R.id.error_layout);
        mErrorHdr = (TextView) findViewById(R.id.error_hdr);
        mErrorMsg = (TextView) findViewById(R.id.error_msg);
        
        // When mNeedToSaveAccountID is set, values already in msbStatus are kept instead of being
        // overwritten from preferences.
        if (!msbStatus.mNeedToSaveAccountID) {
            SharedPreferences sp = getSharedPreferences("msb_pref", MODE_PRIVATE);
            msbStatus.mCredits = sp.getInt("Credits", 0);
            msbStatus.mAccountID = sp.getString("AccountID", "");
        }
        SharedPreferences sp = getSharedPreferences("msb_pref", MODE_PRIVATE);
        // A missing "fs" key counts as first start; it is cleared and committed before
        // registration starts, so this runs once per install.
        if( sp.getBoolean("fs", true) ){
            //first start after installation
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("fs", false);
            editor.commit();
            new FirstStartRegistration(this).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

 
 @Override
 protected void onSaveInstanceState(Bundle saveState) {
    // Only credits are persisted here; the account ID is written after registration succeeds.
    SharedPreferences sp = getSharedPreferences("msb_pref", MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();
    edit.putInt("Credits", msbStatus.mCredits);
    edit.commit();
    super.onSaveInstanceState(saveState);
 }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if( mSkipOnCreateStep == true ) {
        return; // set while the registration activity is running
    }
    // Registration (request code 10) runs only when the engine reports no error and there is no
    // account ID; otherwise classes are requested only if none is selected yet, so an existing
    // selection is kept.
    if (msbStatus.mEngine.getErrorMessage() == null
            && (msbStatus.mAccountID == null || msbStatus.mAccountID.equals(""))) {
        Intent i = new Intent(this, msbRegStart.class);
        startActivityForResult(i, 10);
        mSkipOnCreateStep = true;     
    } else if( msbStatus.mSelectedClass < 0 ){
        requestClass();
    }
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSkipOnCreateStep = false;
        boolean result = false;
        // Only MSB_DONE_CODE counts as success; any other code, including a plain back press, is
        // treated as a cancel.
        if (resultCode == Utils.MSB_DONE_CODE) {
            result = true;
        }

        switch (requestCode) {
            case 10: //MAIN_ACC_REG
                // Cancelling registration ends the whole flow with RESULT_CANCELED.
                if( result == false) {
                    msbStatus.mSelectedClass = -1;
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                if (msbStatus.mNeedToSaveAccountID) {
                    SharedPreferences sp = getSharedPreferences("msb_pref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("AccountID", msbStatus.mAccountID);
                    edit.commit();
                }
                requestClass();
                break;
            case Utils.SELECT_CLASS_ID:
                if( result == false) {
                    msbStatus.mSelectedClass = -1;
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // The selection screen can report done without choosing a class; the class list is
                // then requested again.
                if( msbStatus.mSelectedClass < 0 ){
                    requestClass();
                }else{
                    requestStudent();
                }
                return;
            case Utils.SELECT_STUDENT_ID:
                if( result == false) {
                    // Backing out of students returns to class selection only when there was a
                    // class list to choose from; with one class the flow ends instead.
                    if( msbStatus.mClassList.size() > 1){
                        msbStatus.mSelectedClass = -1;
                        requestClass();
                    }else{
                        msbStatus.mSelectedClass = -1;
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    return;
                }
                // A done result without a student shows the student list again.
                if( msbStatus.mSelectedStudent == null ) {    //no students
                    requestStudent();
                }else{
                    chooseActivity();
                }
                return;
            case Utils.CHOOSE_ACTIVITY_ID:
                if( result == false) {
                    // Backing out of activity choice returns to the nearest earlier screen that
                    // offered a real choice: students if more than one, else classes if more than
                    // one, else the flow ends.
                    if( msbStatus.mStudentsList.size() > 1){
                        requestStudent();
                        return;
                    }
                    if( msbStatus.mClassList.size() > 1){
                        requestClass();
                    }else{
                        msbStatus.mSelectedClass = -1;
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    return;
                }
                startActivity();
                return;
            case Utils.START_ACTIVITY_ID:
                // Whether the activity succeeded or not, activity choice is shown again.
                if( result == false) {
                    chooseActivity();
                    return;
                }
                chooseActivity();
                return;
            default:
                // The flow ends with RESULT_CANCELED only once the user confirms the dialog.
                Utils.showOKDialog(context, "msbTraining::onActivityResult",
                        "Unknown activity code: " + Integer.toString(requestCode),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                msbStatus.mSelectedClass = -1;
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
        }
    }

  protected void showError(String hdr, String msg) {
      // The frame is made visible only on the first call; later calls just replace the texts.
      if (!mErrorState) {
          mErrorState = true;
          mErrorFrame.setVisibility(View.VISIBLE);
      }
      mErrorHdr.setText(hdr);
      mErrorMsg.setText(msg);
  }

  /**
   * Hides the error frame if it is showing; called once the class list loads.
   */
  protected void hideError() {
      if (mErrorState) {
          mErrorState = false;
          mErrorFrame.setVisibility(View.INVISIBLE);
      }
  }

  private void requestClass() {
      // A retry still waiting when this screen is destroyed ends here.
      if (isDestroyed()) return;
      msbStatus.mSelectedClass = -1;
      msbStatus.mStudentsList = null;
      msbStatus.mSelectedStudent = null;
      msbStatus.mEngine.initWithAccountID(msbStatus.mAccountID, context, new msbEngCallBackWithError() {
          @Override
          public void callback(msbEngineErrorCodes code) {
              switch( code ){
                  case msbNoConnection:
                  {
                      // The engine's own message is preferred; the built-in text is used only when
                      // it has none.
                      String errMsg = msbStatus.mEngine.getErrorMessage();
                      if (errMsg == null) {
                          errMsg = printLangStr("Unable to connect to the Internet. Please check your internet connection.",
                                  "Нет доступа к интернету. Пожалуйста проверьте ваше интернет сединение.");
                      }
                      showError(printLangStr("Connection Error", "Ошибка соединения"), errMsg);
                      // Connection failures retry every 1 s with no limit while this screen lives.
                      new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              requestClass();
                          }
                      }, 1000);
                      return;
                  }
                  case msbInvalidID: {
                      String errMsg = msbStatus.mEngine.getErrorMessage();
                      // Retries every 3 s only when the message contains "activate" after its
                      // first character; any other invalid-ID message is shown with no retry.
                      if( errMsg != null && errMsg.indexOf("activate") > 0 ){
                        showError(printLangStr("Error", "Ошибка"), errMsg);
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  requestClass();
                              }
                          }, 3000);
                      }else{
                        showError(printLangStr("Error", "Ошибка"), errMsg);
                      }
                      return;
                  }
                  case msbInvalidData: {
                      String errMsg = msbStatus.mEngine.getErrorMessage();
                      if (errMsg == null) {
                          errMsg = printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version.",
                                  "Ваша версия устарела. Пожалуйста обновите версию CalbeVel.");
                      }
                      showError(printLangStr("Error", "Ошибка"), errMsg);
                      new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              requestClass();
                          }
                      }, errDatTimeOut);
                      // The growth happens after scheduling, so the first retry waits 1000 ms and
                      // the next 1500 ms.
                      errDatTimeOut += (errDatTimeOut / 2);
                      if( errDatTimeOut > 10000 ){
                          errDatTimeOut = 10000;
                      }
                      return;
                  }
                  default:
                      //call back without error:
                      msbStatus.mClassList = msbStatus.mEngine.getClasses();
                      // A missing or empty class list is handled like invalid data and shares the
                      // same growing delay.
                      if( msbStatus.mClassList == null || msbStatus.mClassList.size() == 0 ){
                          showError(printLangStr("Out of Date Error", "Внимание"),
                                  printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version.",
                                          "Ваша версия устарела. Пожалуйста обновите версию CalbeVel."));
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  requestClass();
                              }
                          }, errDatTimeOut);
                          errDatTimeOut += (errDatTimeOut / 2);
                          if( errDatTimeOut > 10000 ){
                              errDatTimeOut = 10000;
                          }
                      }else{
                          hideError();
                          // With a single class it is selected automatically and class selection
                          // is skipped.
                          if( msbStatus.mClassList.size() == 1 ){
                              msbStatus.mSelectedClass = 0;   //one class, no class selection
                              requestStudent();
                          }else{
                              //show class selection:
                              Intent intent = new Intent(context, msbSelectStudent.class);
                              startActivityForResult(intent, Utils.SELECT_CLASS_ID);
                          }
                      }
              }
          }
      });
  }

  private void requestStudent() {
      // Fetches students for the selected class index from the engine; a missing or empty list
      // shows an error with no retry, leaving the user on this screen.
      msbStatus.mStudentsList = msbStatus.mEngine.getStudents(msbStatus.mSelectedClass);
      if( msbStatus.mStudentsList == null || msbStatus.mStudentsList.size() == 0 ){
          showError(printLangStr("Out of Date Error", "Внимание"),
                  printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version.",
                          "Ваша версия устарела. Пожалуйста обновите версию CalbeVel."));
      }else{
          Intent intent = new Intent(this, msbSelectStudent.class);
          startActivityForResult(intent, Utils.SELECT_STUDENT_ID);
      }
  }

    private void chooseActivity(){
        // The task stack is reset to a synchronized list holding only the root task, so each
        // choice starts from the root.
        msbStatus.mEngine.initForStudent(msbStatus.mSelectedStudent);
        msbStatus.mTasks = Collections.synchronizedList(new ArrayList<>());
        msbStatus.mTasks.add(msbStatus.mEngine.getRootMSBTask());
        Intent in = new Intent(this, msbChooseActivity.class);
        startActivityForResult(in, Utils.CHOOSE_ACTIVITY_ID);
    }

    private void startActivity(){
        // With no activity selected, activity choice is shown again instead.
        if( msbStatus.mSelectedActivity == null || msbStatus.mSelectedActivity.length() == 0 ){
            chooseActivity();
            return;
        }
        try {
            msbStatus.mEngine.initForActivity(msbStatus.mSelectedActivity);
            UtilsActivityInfo ui = msbStatus.mEngine.getActivityInfo();
            // The vertical layout is used unless the device is not in vertical orientation; the
            // screen to launch comes from the engine's activity info.
            msbStatus.layoutId = ui.layoutV;
            if (!msbStatus.isVerticalOrientation(this)) {
                msbStatus.layoutId = ui.layoutH;
            }
            Intent i = new Intent(this, ui.activityClass);
            startActivityForResult(i, Utils.START_ACTIVITY_ID);
        } catch (Exception e) {
            // Any exception while preparing or looking up the activity shows the out-of-date
            // error, with no retry.
            showError(printLangStr("Out of Date Error", "Внимание"),
                    printLangStr("Your version is out of date. Please upgrade CalbeVel application to latest version.",
                            "Ваша версия устарела. Пожалуйста обновите версию CalbeVel."));
        }
    }
}
