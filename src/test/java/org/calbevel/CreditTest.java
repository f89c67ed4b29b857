/*
 * Opens the add/sub drill screen on the offline msbEngineTest with drill code "p" and checks its
 * two points controls. The question button starts msbCreditExplanation, whose web view loads a
 * fixed page and whose OK finishes with result 1. The joke button is enabled only while
 * msbStatus.mCredits is at least 25; a click takes 25 points, disables the button again and starts
 * msbShowJoke.
 */
package org.calbevel;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 22 and 23: the points explanation and the joke bought with 25 points, from a drill screen. */
public class CreditTest extends AppTestBase {

    private Activity openDrill() {
        // No server or pupil is involved; initForActivity alone prepares the engine this screen
        // reads.
        msbStatus.mEngine = new msbEngineTest();
        msbStatus.mEngine.initForActivity("p");
        return Robolectric.buildActivity(msbTrainingActivityAddSubMulDiv.class).setup().get();
    }

    @Test
    public void pointsExplanationLoadsItsPageAndOkClosesWithResult1() {
        Activity drill = openDrill();
        drill.findViewById(R.id.credit_question).performClick();
        Activity explanation = openNext(drill);
        assertEquals(msbCreditExplanation.class, explanation.getClass());
        WebView web = explanation.findViewById(R.id.webView);
        assertEquals("http://numberdrills.example/credit_explanation.html", Shadows.shadowOf(web).getLastLoadedUrl());
        explanation.findViewById(R.id.btOK).performClick();
        assertTrue(explanation.isFinishing());
        assertEquals(1, Shadows.shadowOf(explanation).getResultCode());
    }

    @Test
    public void jokeIsEnabledAt25PointsAndTakesThem() {
        // 24 is one short of the joke's price, so the button stays disabled; with 27 it is
        // enabled.
        msbStatus.mCredits = 24;
        assertFalse(openDrill().findViewById(R.id.credit_get_a_joke).isEnabled());
        msbStatus.mCredits = 27;
        Activity drill = openDrill();
        assertTrue(drill.findViewById(R.id.credit_get_a_joke).isEnabled());
        drill.findViewById(R.id.credit_get_a_joke).performClick();
        // 27 − 25 = 2: the price is taken on the click, and 2 is below 25, so the button disables.
        assertEquals(2, msbStatus.mCredits);
        assertFalse(drill.findViewById(R.id.credit_get_a_joke).isEnabled());
        Activity joke = openNext(drill);
        assertEquals(msbShowJoke.class, joke.getClass());
        assertEquals("http://jokes-host.example/cgi-bin/joke.cgi",
                Shadows.shadowOf((WebView) joke.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
