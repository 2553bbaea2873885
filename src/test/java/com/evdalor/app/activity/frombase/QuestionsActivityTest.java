/*
 * Tests the help screen, which needs no login. Tapping a question row shows or hides its answer,
 * and one toggle view opens or closes every answer while its label follows the state. Video links
 * either start the player with the link's URL and a toolbar flag, or, when a video has no link,
 * start nothing and show a toast. The help-page link opens the web screen at the web server
 * prefix, which here points at the test server.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionsActivityTest extends AppWithServer {

    private static QuestionsActivity open() {
        return Robolectric.buildActivity(QuestionsActivity.class).setup().get();
    }

    @Test
    public void answersExpandAndCollapseOneByOneAndAllAtOnce() {
        QuestionsActivity help = open();
        View answer3 = help.findViewById(R.id.layout_answer3);
        TextView toggle = help.findViewById(R.id.toggle);
        assertEquals(View.GONE, answer3.getVisibility());
        // One tap opens answer 3 and switches the toggle label to its close text; a second tap on
        // the same row hides it and sets the open text again.
        help.findViewById(R.id.layout_question3).performClick();
        assertEquals(View.VISIBLE, answer3.getVisibility());
        assertEquals(help.getString(R.string.toggle_close), toggle.getText().toString());
        help.findViewById(R.id.layout_question3).performClick();
        assertEquals(View.GONE, answer3.getVisibility());
        assertEquals(help.getString(R.string.toggle_open), toggle.getText().toString());

        // The first and the tenth answers are checked as the ends of the set that the toggle opens
        // together.
        toggle.performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_answer1).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_answer10).getVisibility());
        // A second toggle click closes all answers and resets the label.
        toggle.performClick();
        assertEquals(View.GONE, help.findViewById(R.id.layout_answer10).getVisibility());
        assertEquals(help.getString(R.string.toggle_open), toggle.getText().toString());
    }

    @Test
    public void videoLinksOpenThePlayerAndTheHelpPageOpensInTheWebScreen() {
        QuestionsActivity help = open();
        help.findViewById(R.id.layout_question1).performClick();
        help.findViewById(R.id.answer_video1).performClick();
        Intent video = shadowOf(help).getNextStartedActivity();
        assertEquals(NetVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").startsWith("http://v.youku.com/v_show/id_XMzU2Njg0NTY0OA=="));
        assertTrue(video.getBooleanExtra("showToolbar", false));

        // Video 7 has no link: no activity is started and only the toast appears.
        help.findViewById(R.id.answer_video7).performClick();
        assertNull(shadowOf(help).getNextStartedActivity());
        assertEquals("This video is not available yet", ShadowToast.getTextOfLatestToast());

        help.findViewById(R.id.plus_five).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(LoadWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HuaJieApplition.WEB_SERVER_PREFIX + "/helpdoc/index.html", page.getStringExtra("url"));
        // The web server prefix starts with the test server's root, so the help page is loaded
        // from the test server.
        assertTrue(page.getStringExtra("url").startsWith(server.rootUrl()));
    }
}
