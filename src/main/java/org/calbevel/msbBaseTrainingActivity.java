/*
 * Drives a timed practice screen: it takes a fact from the engine in msbStatus, lets a subclass
 * lay it out, collects digits from an on-screen keypad into a chain of answer fields, then checks,
 * times, grades and rewards each answer. Control runs from onCreate into doNextFact, which hands
 * the fact to applyCurData. The OK button runs applyResult, which calls checkAnswer and showAnswer
 * and then moves on to doNextFact, either after a delay or through the got-it button after a
 * mistake. The counters, mCurTimeMs and msbStatus.mCredits are the state these methods share. A
 * single Handler runs the clock tick and every delayed retry or next fact, and onDestroy clears
 * them all.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

////////////////////////////////////////////////////////////////////////////////////

abstract class msbBaseTrainingActivity extends Activity
{
    /**
     * Indices into m_MessagesFF. showMessageView makes the entry at one index visible and hides
     * the rest; MsgFF_SIZE is the array length.
     */
    static final int MsgFF_Answer_Simple = 0;
    static final int MsgFF_Answer_SimpFr = 1;
    static final int MsgFF_Answer_AddSubFr = 2;
    static final int MsgFF_Status = 3;
    static final int MsgFF_SIZE = 4;

    /**
     * Indices into m_ButtonsFF. They form a separate index space from the MsgFF values.
     * mOKImagesIds, mSlowImagesIds and getAnswerPanelID return these indices, not resource ids.
     */
    static final int BtnFF_OK1 = 0;
    static final int BtnFF_OK2 = 1;
    static final int BtnFF_OK3 = 2;
    static final int BtnFF_OK4 = 3;
    static final int BtnFF_Slow = 4;
    static final int BtnFF_Explanation = 5;
    static final int BtnFF_Btns = 6;
    static final int BtnFF_Btns2 = 7;
    static final int BtnFF_SIZE = 8;

    protected volatile WebView mWebView;
    protected volatile ImageButton jokeBtn;
    protected volatile TextViewTextAutosize creditTextView;
	
    /**
     * Pairs a view with the visibility that showView last gave it, so showView calls setVisibility
     * only when that state changes.
     */
    class FlipFlopView 
    {
        FlipFlopView(View view, boolean visible) 
        { 
            mView = view; 
            mVisible = visible; 
        }

        /**
         * May be null when the layout lacks the id; showView then updates only mVisible.
         */
        volatile View    mView;
        volatile boolean mVisible;
    }
    
    /**
     * Filled in onCreate, with every entry marked visible at first, so the first showView call on
     * each array hides all other entries.
     */
    protected volatile FlipFlopView[] m_MessagesFF;
    protected volatile FlipFlopView[] m_ButtonsFF;

    protected volatile TextViewTextAutosize welcomeName;
    protected volatile TextViewTextAutosize welcomePractice;

    protected volatile TextViewTextAutosize mMessage;
    protected volatile TextViewTextAutosize factsTextView;
    protected volatile TextViewTextAutosize scoreTextView;
    protected volatile TextViewTextAutosize timeTextView;
    protected volatile TextViewTextAutosize focusedEdit;
    protected volatile View  mScoreAreaView; 

    //Layout related
    protected volatile MainLayout mMainL;

    //Credit engine support
    protected volatile int[] mOKCredits;
    /**
     * Solve-time limits as multiples of mCurData.zeroLat, checked in order. The index of the first
     * limit reached picks both the OK image and the credit; passing all three limits gives index
     * 3.
     */
    protected volatile double[] mOKImagesTimeLims;
    /**
     * Four entries, one more than the limits, so any index the ratio loop in applyResult ends on
     * is valid here and in mOKCredits.
     */
    protected volatile int[] mOKImagesIds;
    protected volatile int[] mSlowImagesIds;
    
    ////////////////////////////////////////////////////////////////////////////////////
    
    final Context context = this;

    /**
     * Copied from msbStatus in onCreate. When it is null, the screen still builds, but doNextFact
     * returns before it asks for a fact.
     */
    protected volatile msbEngineAbstract mEngine=null;
    
    //Layout ids for MainLayout
    protected static final int welcomeGroup1[] = { R.id.welcome_name };
    /**
     * Each id array here is passed to mMainL.addGroup in onCreate, one call per array.
     */
    protected static final int welcomeGroup2[] = { R.id.welcome_practice };

    protected static final int commentsTitle[] = { R.id.facts, R.id.score, R.id.time };
    protected static final int commentsVal[]   = { R.id.facts_val, R.id.score_val, R.id.time_val };

    protected static final int messageVal[]    = { R.id.message };

    protected static final int creditVal[] = { R.id.credit_txt };

    /**
     * Read once, when the class loads, from the default locale; printLangStr uses it to pick
     * between each English and Russian string pair.
     */
    protected static final boolean mRusLanguage = Locale.getDefault().getLanguage().equals("ru");

    /**
     * One answer field in the order the keypad fills them, with the most characters it accepts.
     */
    class editsRow
    {
        editsRow(TextViewTextAutosize edit, int textLen)
        {
            this.edit=edit;
            this.textLen=textLen;
        }
        volatile TextViewTextAutosize edit;
        volatile int textLen;
    }
    /**
     * Ordered input chain that gotoNextElement and the C button walk. While it is null, focus
     * never moves between fields and the typing limit falls back to the field's own length.
     */
    protected volatile editsRow[] mEditRow=null;

    //Score related
    protected volatile long mCurTimeMs   = -1;
    /**
     * Finished problems, slow correct answers and wrong answers. updateStatus grades from these
     * counts, and onSaveInstanceState carries them across recreation.
     */
    protected volatile int mPrTotal      = 0;
    protected volatile int mPrSlow       = 0; 
    protected volatile int mPrErr        = 0; 
    /**
     * Base of the clock shown in timeTextView. updateTimer shifts it forward while the screen
     * counts as paused, and onCreate shifts it back by the saved elapsed time.
     */
    protected volatile long mStartTime   = 0;
    /**
     * Number of answer panels already answered for the current fact. doNextFact resets it to 0,
     * and applyResult raises it before it asks getAnswerPanelID for the next panel.
     */
    protected volatile int  mAnswerNum   = 0;

    //Layouts for Error handling.
    protected volatile View mErrorFrame;
    protected volatile View mMainFrame;
    protected volatile TextView mErrorHdr;
    protected volatile TextView mErrorMsg;

    /**
     * Fact currently shown. applyResult writes the answer and its time into it, and it supplies
     * zeroLat, the reference time for the slow and credit rules.
     */
    protected volatile RespondData mCurData;

    /**
     * Lets showError and hideError switch the two frames only on a real change, while the texts
     * are updated on every showError call.
     */
    private volatile boolean mErrorState = false;

    ////////////////////////////////////////////////////////////////////////////////////

    final Handler mHandler = new Handler();

    ////////////////////////////////////////////////////////////////////////////////////
    // Utils

    private static final int scoresForJoke = 25;

    /**
     * Chooses by mRusLanguage; an empty Russian string, as in one call in doNextFact, shows
     * nothing in that locale.
     */
    private static String printLangStr(String eng, String rus)
    {
        if(mRusLanguage)
            return rus;
        return eng;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Generic flow

    //Non abstract
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The layout id has to be settled before setContentView. When the engine gives activity
        // info, the vertical or horizontal layout is picked by the current orientation; otherwise
        // the id already stored in msbStatus is used.
        super.onCreate(savedInstanceState);

        mEngine=msbStatus.mEngine;

        if(mEngine!=null)
        {
            UtilsActivityInfo info=mEngine.getActivityInfo();
            if(info!=null)
            {
                msbStatus.layoutId=info.layoutV;
                if(!msbStatus.isVerticalOrientation(this))
                    msbStatus.layoutId=info.layoutH;
            }
        }

        // Every findViewById below needs the content view set first.
        setContentView(msbStatus.layoutId);

        //Configuration
        mErrorFrame=findViewById(R.id.error_layout);
        mMainFrame=findViewById(R.id.main_layout);
        mErrorHdr=(TextView)findViewById(R.id.error_hdr);
        mErrorMsg=(TextView)findViewById(R.id.error_msg);

        mMainL = (MainLayout) findViewById(R.id.main_layout);

        welcomeName = (TextViewTextAutosize) findViewById(R.id.welcome_name);
        welcomePractice = (TextViewTextAutosize) findViewById(R.id.welcome_practice);

        mMessage   = (TextViewTextAutosize) findViewById(R.id.message);

        mScoreAreaView = findViewById(R.id.score_area);
		
        factsTextView = (TextViewTextAutosize) findViewById(R.id.facts_val);
        scoreTextView = (TextViewTextAutosize) findViewById(R.id.score_val);
        timeTextView  = (TextViewTextAutosize) findViewById(R.id.time_val);
		
        creditTextView = (TextViewTextAutosize) findViewById(R.id.credit_txt);
        jokeBtn = (ImageButton) findViewById(R.id.credit_get_a_joke);
		
        mWebView = (WebView) findViewById(R.id.webView);
	
        // Character lengths the fields are sized for: 45 for the message, 3 for facts and score, 7
        // for the clock text.
        mMessage.setTextLen(45);
        mWebView.getSettings().setDefaultFontSize(msbStatus.defaultExplanationWindowFontSize);
	mWebView.getSettings().setLoadWithOverviewMode(true);
	mWebView.getSettings().setUseWideViewPort(true);
	mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
	updateTextLenWebView();
	
        factsTextView.setTextLen(3);
        scoreTextView.setTextLen(3);
        timeTextView.setTextLen(7);

        if(mEngine!=null)
        {
            welcomeName.setText(mEngine.getWelcomeNameString());
            welcomePractice.setText(mEngine.getWelcomePracticeString(mRusLanguage));
        }

        // Credits for each speed index from fastest limit missed to all limits passed: 1, 2, 3 and
        // 5 points.
        mOKCredits=new int[4];
        mOKCredits[0]=1; mOKCredits[1]=2; mOKCredits[2]=3; mOKCredits[3]=5; 

        mOKImagesTimeLims=new double[3];
        mOKImagesTimeLims[0]=1.2; mOKImagesTimeLims[1]=0.9; mOKImagesTimeLims[2]=0.6; 

        // Keypad listeners are wired before the flip-flop arrays exist; their clicks can only
        // arrive once onCreate has returned.
        setButtonCallbacks();

        mMainL.addGroup(welcomeGroup1);
        mMainL.addGroup(welcomeGroup2);
        mMainL.addGroup(commentsTitle);
        mMainL.addGroup(commentsVal);
        mMainL.addGroup(messageVal);
        mMainL.addGroup(creditVal);

        // These arrays must exist before doNextFact, because it calls showBtnView.
        m_MessagesFF = new FlipFlopView[MsgFF_SIZE];
        m_MessagesFF[MsgFF_Answer_Simple]   = new FlipFlopView(findViewById(R.id.answer_simple), true);
        m_MessagesFF[MsgFF_Answer_SimpFr]   = new FlipFlopView(findViewById(R.id.answer_comp_simp_fr), true);
        m_MessagesFF[MsgFF_Answer_AddSubFr] = new FlipFlopView(findViewById(R.id.answer_addsub_fr), true);
        m_MessagesFF[MsgFF_Status]          = new FlipFlopView(findViewById(R.id.status), true);

        m_ButtonsFF = new FlipFlopView[BtnFF_SIZE];
        m_ButtonsFF[BtnFF_OK1]         = new FlipFlopView(findViewById(R.id.ImgOk1), true);
        m_ButtonsFF[BtnFF_OK2]         = new FlipFlopView(findViewById(R.id.ImgOk2), true);
        m_ButtonsFF[BtnFF_OK3]         = new FlipFlopView(findViewById(R.id.ImgOk3), true);
        m_ButtonsFF[BtnFF_OK4]         = new FlipFlopView(findViewById(R.id.ImgOk4), true);
        m_ButtonsFF[BtnFF_Slow]        = new FlipFlopView(findViewById(R.id.ImgSlow), true);
        m_ButtonsFF[BtnFF_Explanation] = new FlipFlopView(findViewById(R.id.Explanation), true);
        m_ButtonsFF[BtnFF_Btns]        = new FlipFlopView(findViewById(R.id.Buttons), true);
        m_ButtonsFF[BtnFF_Btns2]       = new FlipFlopView(findViewById(R.id.Buttons2), true);

        // Holds BtnFF indices into m_ButtonsFF, not view ids.
        mOKImagesIds = new int[4];
        mOKImagesIds[0] = BtnFF_OK1; mOKImagesIds[1] = BtnFF_OK2; mOKImagesIds[2] = BtnFF_OK3; mOKImagesIds[3] = BtnFF_OK4;

        mSlowImagesIds = new int[1];
        mSlowImagesIds[0] = BtnFF_Slow;

        // Both clocks start now: mStartTime for the session display and mCurTimeMs for the time
        // spent on one problem.
        mStartTime = System.currentTimeMillis();
        mCurTimeMs = System.currentTimeMillis();

        if (null != savedInstanceState) 
        {
            // The elapsed time is stored rather than the start instant, so the clock resumes
            // correctly. For example, a session 90 s old saves 90000, and the restored mStartTime
            // becomes the new now minus 90000.
            final long preservedElapsed = savedInstanceState.getLong("StartTimeDelta");

            mStartTime = mStartTime - preservedElapsed;
            mPrTotal   = savedInstanceState.getInt("PrTotal");
            mPrSlow    = savedInstanceState.getInt("PrSlow");
            mPrErr     = savedInstanceState.getInt("PrErr");
            mAnswerNum = savedInstanceState.getInt("AnswerNum");
        }

        // Runs after any restore, so the restored counts appear before the first fact is shown.
        updateStatus();
        updateCredit();
        doNextFact();

        // The tick reposts itself each time, so the clock runs every interval until onDestroy
        // removes it.
        mHandler.postDelayed(new Runnable() 
        {
            public void run() 
            {
                updateTimer();
                mHandler.postDelayed(this, Utils.MSB_UPDATE_TIME_INTERVAL_MS);
            }
        }, Utils.MSB_UPDATE_TIME_INTERVAL_MS);
    }

    //Non abstract
    @Override
    protected void onDestroy()
    {
        // Ends the clock and every retry or next fact still waiting on this screen's handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //Non abstract
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        if (null != outState) 
        {
            // Saved as a duration for the reason given in onCreate.
            long timeDelta = System.currentTimeMillis() - mStartTime;
            outState.putLong("StartTimeDelta", timeDelta);
            outState.putInt("PrTotal",   mPrTotal);
            outState.putInt("PrSlow",    mPrSlow); 
            outState.putInt("PrErr",     mPrErr);
            outState.putInt("AnswerNum", mAnswerNum);
        }

        super.onSaveInstanceState(outState);
    }

    ////////////////////////////////////////////////////////////////////////////////////

    private void gotoNextElement()
    {
        // With no chain, focus stays on the current field.
        if(mEditRow==null)
            return;

        // The loop stops one short of the end, so a full last field keeps focus. A focused field
        // that is not in the chain also leaves focus where it is.
        for(int i=0; i<mEditRow.length-1; i++)
            if(mEditRow[i].edit==focusedEdit)
            {
                focusedEdit.setBackgroundColor(Color.WHITE);
                focusedEdit=mEditRow[i+1].edit;
                focusedEdit.setBackgroundColor(Utils.ACTIVITY_ASK_COLOR);
                break;
            }
    }
	
    /**
     * Matches the row that holds focusedEdit; the only caller passes focusedEdit, so this is that
     * field's limit. A field outside the chain uses its own text length.
     */
    private int calcEditTextLimit(TextViewTextAutosize edit)
    {
        if(edit==null)
            return 0;
        if(mEditRow==null)
            return edit.getTextLength(false);
        // Returns the first matching row, so a field listed twice takes its first limit.
        for(editsRow row : mEditRow)
            if(row.edit==focusedEdit)
                return row.textLen;
        return edit.getTextLength(false);
    }

    /**
     * A symbol is dropped once the field is full. For example, with a limit of 2, "1" plus "5"
     * becomes "15" and focus moves to the next field, while a third press on a full field adds
     * nothing and only tries to advance again.
     */
    private void setSymbolToFocused(String sym)
    {
        if(focusedEdit!=null)
        {
            CharSequence ed=focusedEdit.getText();
            int textLen=calcEditTextLimit(focusedEdit);

            if(ed==null)
                ed="";

            if(ed.length()<textLen)
                focusedEdit.setText(ed+sym);

            ed=focusedEdit.getText();

            // Checked again after the append, so the keypress that fills a field also moves focus
            // on.
            if(ed.length()>=textLen)
                gotoNextElement();
        }
    }

    // Button configuration
    protected void setButtonCallbacks() 
    {
        setBtnCb(R.id.bt0, "0");
        setBtnCb(R.id.bt1, "1");
        setBtnCb(R.id.bt2, "2");
        setBtnCb(R.id.bt3, "3");
        setBtnCb(R.id.bt4, "4");
        setBtnCb(R.id.bt5, "5");
        setBtnCb(R.id.bt6, "6");
        setBtnCb(R.id.bt7, "7");
        setBtnCb(R.id.bt8, "8");
        setBtnCb(R.id.bt9, "9");
	setBtnCb(R.id.btPoint, ".");
	
        View btn;

        // Buttons missing from the current layout are skipped, so layouts can leave any of them
        // out.
        if( (btn = findViewById(R.id.btC)) != null )
            btn.setOnClickListener(new View.OnClickListener() 
                                   {
                                       public void onClick(View v) 
                                       {
                                           if(focusedEdit==null)
                                               return;

                                           CharSequence ed=focusedEdit.getText();

                                           if(ed==null)
                                               ed="";

                                           // Backspace removes the last character of the focused
                                           // field.
                                           if(ed.length()>0)
                                               focusedEdit.setText(ed.subSequence(0, ed.length()-1));
                                           else
                                           {
                                               if(mEditRow==null)
                                                   return;

                                               // Empty field: step back to the previous one and erase there
                                               for(int i=0; i<mEditRow.length; i++)
                                                   if(mEditRow[i].edit==focusedEdit)
                                                   {
                                                       // In the first field of the chain there is nothing
                                                       // to step back to, so the press does nothing.
                                                       if(i>0)
                                                       {
                                                           focusedEdit.setBackgroundColor(Color.WHITE);
                                                           focusedEdit=mEditRow[i-1].edit;
                                                           focusedEdit.setBackgroundColor(Utils.ACTIVITY_ASK_COLOR);
                                                           // The recursive call erases in the previous field.
                                                           // If that field is empty too, the call steps back
                                                           // again until it finds text or reaches the first
                                                           // field.
                                                           onClick(v);
                                                       }
                                                       break;
                                                   }
                                           }
                                       }
                                   } );
    
        if( (btn = findViewById(R.id.btOK)) != null )
            btn.setOnClickListener(new View.OnClickListener() 
                                   {
                                       public void onClick(View v)
                                       {
                                           applyResult();
                                       }
                                   } );

        // After a wrong answer nothing schedules the next fact, so this button is the way to move
        // on.
        if( (btn = findViewById(R.id.gotItBtn)) != null )
            btn.setOnClickListener(new View.OnClickListener() 
                                   {
                                       public void onClick(View v)
                                       {
                                           doNextFact();
                                       }
                                   } );
	
	if( (btn = findViewById(R.id.credit_question)) != null )
            btn.setOnClickListener(new View.OnClickListener() 
                                   {
                                       public void onClick(View v)
                                       {
                                           showCreditExplanation();
                                       }
                                   } );
	if( (btn = findViewById(R.id.credit_get_a_joke)) != null )
            btn.setOnClickListener(new View.OnClickListener() 
                                   {
                                       public void onClick(View v)
                                       {
                                           showGetJoke();
                                       }
                                   } );

	// Called last so that a subclass can replace any listener set above on the same view.
	setButtonCallbacksAdditional();
    }
	
    /**
     * Every keypad symbol goes through setSymbolToFocused, so length limits and focus moves are
     * handled the same way for digits and the point.
     */
    private void setBtnCb(int id, String symbol)
    {
        View btn;

        if( (btn = findViewById(id)) != null )
            btn.setOnClickListener(new View.OnClickListener() 
                                   {
                                       public void onClick(View v)
                                       {
                                           setSymbolToFocused(symbol);
                                       }
                                   } );
    }

    //Non abstract: hook for extra buttons
    protected void setButtonCallbacksAdditional()
    {}

    //Non abstract
    protected long getTimeout()
    {
        // Delay in ms between showing a correct result and loading the next fact.
        return 2000;
    }
	
    //Non abstract
    protected void applyResult()
    {
        // Bit 0 of resp means the answer was correct.
        int resp=checkAnswer();
        boolean isProblemOK = true;

        // Raised before the lookup, so the count now names the panel that would follow the one
        // just answered. The base getAnswerPanelID returns -1 for any count but 0, so in the base
        // class each fact has one panel.
        mAnswerNum++;
        int nextAnsViewID=getAnswerPanelID(mAnswerNum);
        boolean hasNextPanel = nextAnsViewID >= 0;

        //A correct answer with another answer panel to follow doesn't finish the problem yet.
        if( ((resp&1)!=0) && hasNextPanel==true )
            isProblemOK = false;

        // Measured from mCurTimeMs, which doNextFact and onActivityResult reset. The time is
        // stored on every answer, including the partial ones that do not finish the problem.
        long solutionTime = System.currentTimeMillis()-mCurTimeMs;
        mCurData.setRespondData(resp, (int)solutionTime);

        // A wrong answer also finishes the problem, even with panels left; only then are the
        // total, the engine report and showAnswer run.
        if( isProblemOK )
        {
            ++mPrTotal;	
            if(mEngine!=null)
                mEngine.setRespond(mCurData);
            showAnswer();
        }

        if((resp & 1)==1)
        {
            // A correct answer with a panel left shows that panel and does not grade speed yet.
            if(getAnswerPanelID(mAnswerNum)>=0)
            {
                showBtnView(getAnswerPanelID(mAnswerNum));
            }
            else
            {
                // Slow means more than twice the reference time. With zeroLat 1000, 2001 ms counts
                // as slow and earns no credit, while 2000 ms is graded by the ratio below.
                boolean slow = (solutionTime) > (mCurData.zeroLat * 2);

                if(slow)
                    ++mPrSlow;	
 
                //////////////
                if(slow)
                    showBtnView(mSlowImagesIds[0]);
                else
                {
                    // With zeroLat 1000: 1500 ms gives 1.5, which is at least 1.2, so index 0 and 1
                    // credit. 1000 ms gives 1.0, so index 1 and 2 credits. 500 ms passes every
                    // limit, so index 3 and 5 credits.
                    double solutionTimeRatio = (double)solutionTime / mCurData.zeroLat;
                    int i=0;
                    for(; i<mOKImagesTimeLims.length; i++)
                        if(solutionTimeRatio >= mOKImagesTimeLims[i])
                            break;

                    // Credit goes to the static msbStatus.mCredits, so points outlast this screen.
                    showBtnView(mOKImagesIds[i]);
                    msbStatus.mCredits += mOKCredits[i];
                }

                // Posted on mHandler, so onDestroy cancels it if the screen closes during the
                // delay.
                mHandler.postDelayed(new Runnable() 
                                     {
                                         public void run()
                                         {
                                             doNextFact();
                                         }
                                     }, getTimeout());
            }
        }
        else
        {
            // A wrong answer shows the explanation panel and waits for the got-it button; nothing
            // is scheduled.
            ++mPrErr;
            updateExplanation(mCurData);
            showBtnView(BtnFF_Explanation);

            //Each error costs a point while any are left
            if(msbStatus.mCredits>0)
                --msbStatus.mCredits;
        }

        // Partial answers leave the score and credit displays unchanged.
        if( isProblemOK )
        {
            updateCredit();
            updateStatus();
        }
    }

    //Non abstract
    void updateExplanation(RespondData data)
    {
        // Builds the HTML from mCurData and the current orientation; the data argument is not
        // read.
        String cont=ExplanationBuilder.BuildExplanation(mCurData, msbStatus.isVerticalOrientation(this));
        mWebView.loadDataWithBaseURL(null, cont, "text/html", "utf-8", null);
    }
	
    //Non abstract: Override to tweak
    int getActivityMaxProblemTime()
    {
        // In ms; once a problem stays open longer than this, updateTimer treats the session as
        // paused.
        return 10000;
    }
	
    //Non abstract
    void updateTimer()
    {
        long curr = System.currentTimeMillis();
        // While paused, each tick moves mStartTime forward by one tick interval, so the shown
        // elapsed time stops growing until the next answer or fact resets mCurTimeMs.
        boolean paused=(curr-mCurTimeMs) > getActivityMaxProblemTime();
        if(paused)
            mStartTime+=Utils.MSB_UPDATE_TIME_INTERVAL_MS;

        if (!paused) 
        {
            // Minutes are not wrapped: 125 s shows as "2:05".
            int sec = (int)((curr - mStartTime) / 1000);

            int min = sec / 60;
            sec = sec % 60;
            String sSec = Integer.toString(sec);
            if (sSec.length() < 2) 
                sSec = "0" + sSec;

            String sTime = Integer.toString(min) + ":" + sSec;

            timeTextView.setText(sTime);	    	    
        } 
        else 
            timeTextView.setText(printLangStr("Paused", "Пауза"));
    }

    //Non abstract
    private void updateCredit()
    {
        /*Credit stuff*/
        boolean enoughForJoke=msbStatus.mCredits>=scoresForJoke;
        // The joke button is enabled only at 25 points or more, which keeps showGetJoke from being
        // reached with fewer.
        if(enoughForJoke)
        {
            jokeBtn.setEnabled(true);
            jokeBtn.setImageResource(R.drawable.btn_get_a_joke);
        }
        else
        {
            jokeBtn.setEnabled(false);
            jokeBtn.setImageResource(R.drawable.btn_get_a_joke_dis);
        }
        creditTextView.setText(printLangStr("Points: ", "Очки: ")+Integer.toString(msbStatus.mCredits));
    }

    //Non abstract
    private void updateStatus() 
    {
        // A grade appears only after more than five finished problems; before that the score shows
        // "-".
        String score="-";

        if(mPrTotal>5)
        {
            // Three slow answers weigh the same as one error. For example, 10 problems with 2
            // errors and 3 slow give 3.0, which is not above 3.0 (the 0.3 limit) but is above 2.0,
            // so the grade is B or 4.
            final double errCount = mPrErr + mPrSlow/3.0;
            if(errCount > mPrTotal * 0.6)
                score=printLangStr("F", "2");
            else if(errCount > mPrTotal * 0.4)
                score=printLangStr("D", "3-");
            else if(errCount > mPrTotal * 0.3)
                score=printLangStr("C", "3");
            else if(errCount > mPrTotal * 0.2)
                score=printLangStr("B", "4");
            else if(errCount > mPrTotal * 0.1)
                score=printLangStr("A", "5");
            else
                score=printLangStr("A+", "5+");
        }

        scoreTextView.setText(score);
        factsTextView.setText(Integer.toString(mPrTotal));
    }

    //Non abstract
    protected int getAnswerPanelID(int number)
    {
        // Only the first panel exists here; subclasses with several answer steps return further
        // BtnFF indices for higher counts and -1 when none is left.
        if(number==0)
            return BtnFF_Btns;

        return -1;
    }
	
    //Non abstract
    void showBtnView(int viewID)
    {
        // Any index outside the array, such as -1, hides every button view.
        showView(viewID, m_ButtonsFF);
    }

    //Non abstract
    protected void showError(String hdr, String msg)
    {
        // The first call hides the main frame behind the error frame; later calls only replace the
        // texts.
        if(!mErrorState)
        {
            mErrorState=true;
            mErrorFrame.setVisibility(View.VISIBLE);
            mMainFrame.setVisibility(View.INVISIBLE);
        }
        mErrorHdr.setText(hdr);
        mErrorMsg.setText(msg);
    }

    //Non abstract
    protected void hideError()
    {
        // Does nothing unless showError ran before it.
        if(mErrorState)
        {
            mErrorState=false;
            mErrorFrame.setVisibility(View.INVISIBLE);
            mMainFrame.setVisibility(View.VISIBLE);
        }
    }
	
    //Non abstract
    protected void showMessageView(int viewID)
    {
        showView(viewID, m_MessagesFF);
    }

    //Non abstract
    private void showView(int viewID, FlipFlopView[] viewFF)
    {
        // Exactly one entry, the one at viewID, ends up visible; all others are hidden.
        for (int i = 0; i < viewFF.length; ++i) 
        {
            if (viewID == i) 
            {
                if (!viewFF[i].mVisible) 
                {
                    viewFF[i].mVisible = true;
                    // A missing view still has its flag updated, so the bookkeeping stays
                    // consistent.
                    if (viewFF[i].mView != null)
                        viewFF[i].mView.setVisibility(View.VISIBLE);
                }
            } 
            else 
            {
                if (viewFF[i].mVisible) 
                {
                    viewFF[i].mVisible = false;
                    if (viewFF[i].mView != null)
                        viewFF[i].mView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
	
    //Non abstract
    void doNextFact()
    {
        // The reset has to come before getAnswerPanelID, so every fact starts on its first panel.
        mAnswerNum=0;
        mMessage.setText("");
        showBtnView(getAnswerPanelID(mAnswerNum));

        // Without an engine, the panel is shown but no fact is loaded, and mCurData keeps its old
        // value.
        if(mEngine==null)
            return;

        // A null result means no fact is ready yet; the engine's error message tells whether it is
        // still connecting or has failed.
        mCurData = mEngine.getNextFact();

        if(mCurData==null)
        {
            String msg=mEngine.getErrorMessage();

            final int timeout;

            // With no message, an info notice is shown and a retry uses the status timeout; with a
            // message, the error is shown and a retry uses the error timeout.
            if(msg==null)
            {
                showError(printLangStr("Info", ""),
                          printLangStr("Connecting to server. Please wait...","Соединяемся с trainer.example. Пожалуйста подождите..."));
                timeout=Utils.MSB_CONNECTION_STATUS_UPDATE_TIMEOUT;
            }
            else
            {
                showError(printLangStr("Connection Error", "Ошибка соединения"),msg);
                timeout=Utils.MSB_CONNECTION_ERROR_UPDATE_TIMEOUT;
            }

            // Retries repeat until a fact arrives or onDestroy clears the handler.
            mHandler.postDelayed(new Runnable() 
                                {
                                    public void run() 
                                    {
                                        doNextFact();
                                    }
                                }, timeout);
            return;
        }

        // Clears any error from earlier retries before the fact is shown.
        hideError();
        showMessageView(MsgFF_Status);

        // Starts the per-problem clock just before the subclass fills in the fact, so layout time
        // before this point is not counted.
        mCurTimeMs = System.currentTimeMillis();

        applyCurData(mCurData);
    }
	
    ////////////////////////////////////////////////////////////////////////////////////
    // Utility methods
  
    protected void initEdit(boolean learn, boolean focus, TextViewTextAutosize edit, String val, boolean resetTextLen)
    {
        // Every field is first reset to normal text on a transparent background, then recoloured
        // by mode below.
        edit.setTextColor(Utils.ACTIVITY_NORMAL_TEXT_COLOR);
        edit.setBackgroundColor(Utils.ACTIVITY_TRANSPARENT_COLOR);
		
	// Sizes the field to the value; for example, "123" gives a text length of 3.
	if(resetTextLen)
            edit.setTextLen(val.length());
	
        // Learn mode shows the value; otherwise the field is cleared for input.
        if(learn)
	{
            edit.setText(val);
	}
        else
        {
            // The field passed with focus becomes focusedEdit and gets the highlight, so keypad
            // input goes there first.
            if(focus)
            {
                edit.setText("");
		edit.setBackgroundColor(Utils.ACTIVITY_ASK_COLOR);
		focusedEdit=edit;
            }
            else
            {
                edit.setText("");
                edit.setBackgroundColor(Color.WHITE);
            }
	}
    }

    /**
     * Subclass contract: applyCurData lays out a fact, checkAnswer returns the result bits that
     * applyResult reads, showAnswer reveals the solution, and updateTextLenWebView adjusts the
     * explanation view, which onCreate calls once.
     */
    abstract void applyCurData(RespondData rd);
    abstract int checkAnswer();
    abstract void showAnswer();
    abstract void updateTextLenWebView();

    protected int getIntFromView(TextView edit, int defaultVal)
    {
        int val=defaultVal;
        try
        {
            // Text that is empty or not a number gives defaultVal. For example, "12a" yields the
            // default, and an empty field is also marked with "?".
            val=Integer.parseInt(getEditAnswerValue(edit));
        }catch (NumberFormatException e) { }

        return val;
    }

    protected double getDoubleFromView(TextView edit, double defaultVal)
    {
        double val=defaultVal;
        try
        {
            val=Double.parseDouble(getEditAnswerValue(edit));
        }catch (NumberFormatException e) { }

        return val;
    }

    protected void updateEditBkColor(TextView edit, boolean state)
    {
        edit.setBackgroundColor(Color.WHITE);
        if(state)
            edit.setTextColor(Utils.ACTIVITY_NORMAL_TEXT_COLOR);
        else
            edit.setTextColor(Utils.ACTIVITY_ERROR_TEXT_COLOR);
    }

    protected String getEditAnswerValue(TextView edit)
    {
        // Returns the field text, or "" for an empty field after putting "?" in it, so an
        // unanswered field is visibly marked.
        String val = "";
        if(edit==null || edit.getText()==null)
            val = "";
        else
            val = edit.getText().toString();

        // This branch writes "?" into the field itself, so the mark appears even when the caller
        // only needed the number.
        if(val==null || val.length()==0)
        {
            edit.setText("?");
            val = "";
        }

        return val;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Credit Engine Support
	
    private void showCreditExplanation()
    {
        // Only resets the problem clock when it returns; see onActivityResult.
        Intent i = new Intent(this, msbCreditExplanation.class);
        startActivityForResult(i, 0);
    }
    
    private void showGetJoke()
    {
        // Points are taken as soon as the joke screen is started, and the joke button is refreshed
        // at once.
        msbStatus.mShowJoke=true;
        Intent i = new Intent(this, msbShowJoke.class);
        startActivityForResult(i, 0);
        //Take away score!
        msbStatus.mCredits-=scoresForJoke;
        // Refreshes the label and disables the button if fewer than 25 points remain.
        updateCredit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Restarts the problem clock on return from the credit or joke screens, so time spent
        // there does not add to the solve time or trigger the pause.
        mCurTimeMs = System.currentTimeMillis();
    }
	
    ////////////////////////////////////////////////////////////////////////////////////
}
