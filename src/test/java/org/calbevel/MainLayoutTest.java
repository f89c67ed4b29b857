/*
 * Checks that, after layout, MainLayout gives the header and message views of msbShowOKStatus one
 * shared text size. size recomputes each view's candidate from its measured width and height, and
 * the group should take the smaller of the two.
 */
package org.calbevel;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MainLayout: after layout every view of a group has the one size TextSizeMrg computes. */
public class MainLayoutTest extends AppTestBase {

    @Test
    public void groupGetsOneCommonFontSize() {
        msbShowOKStatus.setShowMessages("Congratulations!", "Your account has been created.");
        Activity ok = Robolectric.buildActivity(msbShowOKStatus.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView hdr = ok.findViewById(R.id.error_hdr), msg = ok.findViewById(R.id.error_msg);
        // hdr: factor 0.7, its text length; msg: factor 1, length fixed at 10
        int expected = Math.min(size(hdr, 0.7, hdr.getText().length()), size(msg, 1, 10));
        assertTrue(expected > 0);
        assertEquals(expected, hdr.getTextSize(), 0.01);
        assertEquals(expected, msg.getTextSize(), 0.01);
    }

    private static int size(TextView v, double factor, int len) {
        // Adding 0.5 rounds to the nearest pixel, and w / len is integer division. For width 300,
        // factor 1 and length 10, w is 240 and 240 / 10 * 2 = 48, then capped by h.
        int w = (int) (v.getWidth() * .8 * factor + 0.5), h = (int) (v.getHeight() * .8 * factor + 0.5);
        return Math.min(w / len * 2, h);
    }
}
