/*
 * Exercises the forum account page of the main activity: its account and forum cards, sign-in
 * through a separately built sign-in activity, sign-out through a confirmation dialog, and the
 * screens each card row starts. open polls until the page fragment's account card is visible, tap
 * clicks a card row by its label, and signIn chains both to reach the sign-in screen and submit
 * credentials. Sign-in and sign-out replace the page fragment, so later steps fetch it again
 * through page() instead of keeping an old reference.
 */
package app.forum.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.table.tennis.news.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.gmariotti.cardslib.library.view.CardViewNative;

public class ForumAccountTest extends AppTest {
    private MainActivity activity;

    private ForumAccountFragment page() {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentByTag("page");
    }

    /** Waits for the account page's cards. */
    private ForumAccountFragment open() {
        waitFor(() -> page() != null && page().accountCard != null && page().accountCard.getVisibility() == View.VISIBLE);
        return page();
    }

    /** Taps the card's row with the label. */
    private void tap(CardViewNative card, String label) {
        // Child 0 of the card is the layout holding its rows; the loop starts at 1 to skip the
        // heading that texts lists first, and the test fails if no row contains the label.
        ViewGroup rows = (ViewGroup) card.getChildAt(0);
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(label)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private ForumSignInActivity signIn(String password) {
        tap(open().accountCard, "Sign in");
        // The sign-in screen is started for a result, so its intent is taken from the main
        // activity's queue and the activity is built from it by hand; the click does not wait for
        // the reply.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        return signIn;
    }

    @Test
    public void signsInListsTheUsersItemsAndSignsOut() {
        activity = launch(1);
        ForumAccountFragment signedOut = open();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(signedOut.accountCard));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(signedOut.forumCard));

        ForumSignInActivity signIn = signIn("alice-pass");
        // A correct password makes the sign-in activity finish with RESULT_OK.
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The result is handed to the main activity manually because the sign-in activity was not
        // started through it.
        shadowOf(activity).receiveResult(signIn.getIntent(), Activity.RESULT_OK, null);
        // Polling for a different fragment instance checks that the page is rebuilt after sign-in,
        // not updated in place.
        waitFor(() -> page() != signedOut && page().accountCard.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(page().accountCard));

        tap(page().accountCard, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens for the signed-in user, with the id passed as the string "1".
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));

        ForumAccountFragment signedIn = page();
        tap(signedIn.accountCard, "Sign out");
        // Sign-out asks for confirmation; the positive button must rebuild the page in its
        // signed-out form and leave no stored session.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> page() != signedIn && page().accountCard.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(page().accountCard));
        assertEquals(null, app.preferences.getForumSession(page().sessionData));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        activity = launch(1);
        ForumSignInActivity signIn = signIn("wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        // A rejected sign-in shows the server's message and keeps the screen open.
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void theServersConfigDecidesWhichItemsShow() throws Exception {
        JSONObject forum = forumData();
        // The flags are written before launch so the page is built from them; turning off sign_up
        // and people removes exactly those two rows.
        forum.getJSONObject("config").put("sign_up", false).put("people", false);
        writeForumData(forum);
        activity = launch(1);
        assertEquals(Arrays.asList("Account", "Sign in"), texts(open().accountCard));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(page().forumCard));
    }

    @Test
    public void eachItemStartsItsScreenWithTheModule() {
        activity = launch(1);
        tap(open().forumCard, "People");
        Intent people = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumPeopleActivity.class.getName(), people.getComponent().getClassName());
        // The default 0 makes a missing module id fail the check.
        assertEquals(1L, people.getLongExtra("ARG_MODULE_ID", 0));
        tap(page().accountCard, "Sign up");
        org.robolectric.shadows.ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(signUp.intent.getComponent().getClassName().endsWith("ForumSignUpActivity"));
        // Sign-up is started for a result with request code 7.
        assertEquals(7, signUp.requestCode);
    }
}
