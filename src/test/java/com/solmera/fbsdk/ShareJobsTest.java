/*
 * Drives FbShareUtil from a small host activity under Robolectric and idles the main looper after
 * each step, so posted callbacks have run before anything is asserted. A share with no open
 * session starts the login activity for a result. The test builds that activity, then passes its
 * result back through Game.onActivityResult to the util. An invite gives the request id to the
 * invite callback. The recipient check then reads that id from the launch intent, and a later
 * Graph GET on it is expected to return an error.
 */
package com.solmera.fbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.StandInGraph;
import com.solmera.fbsdk.activity.SDKFbLoginActivity;
import com.solmera.fbsdk.utils.FbShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Facebook share, invite and recipient as the game runs them: FbShareUtil with its callbacks, results passed to it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/**
	 * Host activity that only forwards activity results to share, so the login screen's answer
	 * reaches FbShareUtil.
	 */
	public static class Game extends Activity {
		FbShareUtil share;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			share.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each callback appends one line here in call order, and the tests compare the whole list, so
	 * an extra or missing call fails.
	 */
	private final List<String> got = new ArrayList<String>();
	private Game game;

	@Before
	public void startGame() {
		// Stops Robolectric from echoing log lines to standard output.
		ShadowLog.stream = null;
		// Clears the static active session so every test starts logged out; an open session left
		// by another test would let the share skip the login screen.
		Session.setActiveSession(null);
		game = Robolectric.buildActivity(Game.class).setup().get();
		game.share = new FbShareUtil(game);
	}

	@Test
	public void shareLogsInFirstThenPostsAtOnce() {
		game.share.setOnFbShareCallBackInterface((completed, error) -> got.add(completed + " " + error));
		// First try: the session is closed before it opens, so login answers RESULT_CANCELED and
		// the share callback never fires.
		assertEquals(Activity.RESULT_CANCELED, shareThroughLogin(true));
		assertEquals(List.of(), got);
		assertEquals(Activity.RESULT_OK, shareThroughLogin(false));
		assertEquals(List.of("true false"), got);

		// The session is now open, so the share posts without starting any activity and reports
		// again.
		share();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertEquals(List.of("true false", "true false"), got);
	}

	/** Shares without an open session: the login screen runs (closed before it opens when asked) and its result goes back to the game. */
	private int shareThroughLogin(boolean closed) {
		share();
		ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(FbShareUtil.FB_LOGIN_REQUEST_CODE, login.requestCode);
		if (closed) { // runs right after the screen asks to open the session, before it opens
			new Handler(Looper.getMainLooper()).post(() -> Session.getActiveSession().closeAndClearTokenInformation());
		}
		// setup runs the login activity's lifecycle from the game's intent; the idle that follows
		// runs posted work, including the close queued above.
		SDKFbLoginActivity fb = Robolectric.buildActivity(SDKFbLoginActivity.class, login.intent).setup().get();
		idle();
		assertTrue(fb.isFinishing());
		// Returns the login activity's code and data to the game, which hands them to
		// share.onActivityResult.
		shadowOf(game).receiveResult(login.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		idle();
		return shadowOf(fb).getResultCode();
	}

	private void share() {
		game.share.doFbShare("Gems", "caption", "https://game.example", "description", "https://game.example/p.png");
		idle();
	}

	@Test
	public void inviteThenTheRecipientReadsAndDeletesTheRequest() {
		// Opens the session with the login UI allowed, so the invite below needs no login round
		// trip.
		Session.openActiveSession(game, true, null);
		idle();
		String[] request = new String[1];
		game.share.setFbInviteCallbackInterface((id, to, complete, error) -> {
			request[0] = id;
			got.add(to + " " + complete + " " + error);
		});
		game.share.doFbInvite("Join", "gift-60", "Come play");
		idle();
		// The recipients print as a list, for example "[" + FRIEND_ID + "]", followed by completed
		// true and error false.
		assertEquals(List.of("[" + StandInGraph.FRIEND_ID + "] true false"), got);

		// request_ids holds "1," followed by the invite's id, so the id under test is not the
		// first entry.
		game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/pos/?request_ids=1," + request[0])));
		game.share.detectRecipient((data, toId, toName, fromId, fromName) -> got.add(data + "|" + toId + "|" + toName + "|" + fromId + "|" + fromName));
		idle();
		// Index 1, because index 0 holds the invite callback's line.
		assertEquals("gift-60|" + StandInGraph.FRIEND_ID + "|Stand-in Friend|" + StandInGraph.USER_ID + "|" + StandInGraph.USER_NAME, got.get(1));

		Response[] after = new Response[1];
		// Fetches the request again after detectRecipient has handled it; the response must carry
		// an error.
		new Request(Session.getActiveSession(), request[0], null, HttpMethod.GET, r -> after[0] = r).executeAsync();
		idle();
		assertNotNull(after[0].getError());
	}

	/**
	 * Runs only the tasks already due on the main looper; the clock is not moved forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
