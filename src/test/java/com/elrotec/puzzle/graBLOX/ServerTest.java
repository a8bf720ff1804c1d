/*
 * Sends nicknames and built levels through the game's dialogs to a PuzzleServer that each test
 * starts in-process on PuzzleServer.PORT with a keystore file, then stops after closing the
 * harness. Dialog views are found by the ids the game gives them: 1001 for the message text, 1002
 * and 1004 for the nickname and e-mail fields, 1003 for Send and 1005 for OK. Because answers
 * arrive asynchronously, each step polls with GameHarness.idleUntil under a deadline. Results are
 * then checked on both sides: ServerUtil's stored alias and e-mail, and the server's aliases map
 * and levels list.
 */
package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.click;
import static com.elrotec.puzzle.graBLOX.GameHarness.dialog;
import static com.elrotec.puzzle.graBLOX.GameHarness.string;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import puzzleserver.PuzzleServer;

/**
 * Nickname, e-mail and built levels sent through the game's dialogs to the stand-in puzzle server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class ServerTest {
	private GameHarness game;
	private PuzzleServer server;

	@Before
	public void start() throws Exception {
		// The server is started before the harness, so it is listening before the game can send
		// anything.
		server = new PuzzleServer(PuzzleServer.PORT, "stubs/server/server.p12");
		game = new GameHarness();
	}

	@After
	public void stop() {
		game.close();
		// The server is stopped after the game is closed, so the port is free for the next test.
		server.stop();
	}

	/** Builds level one's plus in slot 1, solves it in solve mode and waits for the send dialog. */
	private static Dialog solvedLevelSendDialog() {
		// Custom slot 1 gets the plus of level one in solve mode. Tapping 3,5 then solves it,
		// which leads to the send dialog within 10 seconds.
		GameHarness.openEditor(1);
		GameHarness.buildPlusAndSolveMode();
		tapGrid(GameHarness.cell(3, 5));
		GameHarness.idleUntil(() -> Grid.DialogUtility.showingDialog, 10000);
		Dialog d = dialog();
		assertEquals(string(R.string.sendDialog), GameHarness.text(d, 1001));
		return d;
	}

	/** The first text of the dialog on top, if it has one. */
	private static String message() {
		// Returns null when no dialog is open or the top one has no TextView with id 1001. That
		// lets it serve directly as a polling condition.
		Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.View text = d == null ? null : d.findViewById(1001);
		return text instanceof android.widget.TextView ? ((android.widget.TextView) text).getText().toString() : null;
	}

	/** Types into the nickname dialog and presses its OK button, then waits for the answer. */
	private static void submitNickname(Dialog d, String nickname, String email) {
		((EditText) d.findViewById(1002)).setText(nickname);
		((EditText) d.findViewById(1004)).setText(email);
		((Button) d.findViewById(1005)).performClick();
		// The answer either stores the nickname or shows a message.
		GameHarness.idleUntil(() -> !ServerUtil.getAlias().isEmpty() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != d, 20000);
		// The extra 200 ms lets work queued after the condition first holds, such as the next
		// dialog, finish.
		GameHarness.idle(200);
	}

	@Test
	public void aNicknameAndThenABuiltLevelAreSentAndStored() {
		Dialog send = solvedLevelSendDialog();
		Button sendButton = (Button) send.findViewById(1003);
		// Send stays grey until the terms checkbox is ticked, then turns black.
		assertEquals(Color.GRAY, sendButton.getCurrentTextColor());
		GameHarness.findCheckBox(send).performClick();
		assertEquals(Color.BLACK, sendButton.getCurrentTextColor());
		sendButton.performClick();
		// No alias is stored yet, so Send opens the nickname dialog first.
		Dialog nickname = dialog();
		submitNickname(nickname, "Builder", "builder@example.com");

		assertEquals("Builder", ServerUtil.getAlias());
		assertEquals("builder@example.com", ServerUtil.getEmail());
		// The server keys aliases by the device UUID that ServerUtil reports.
		assertEquals("Builder", server.aliases.get(ServerUtil.getUUID()));
		// The level upload follows the alias. The test waits until the server holds a level and
		// the spinner is gone.
		GameHarness.idleUntil(() -> !server.levels.isEmpty() && !Grid.displaySpinner, 20000);
		GameHarness.idle(200);
		// The stored solution is the one recorded from the single solving tap.
		assertEquals("F4", server.levels.get(0).get("solution"));
		assertTrue(MenuZoneCustom.getCustomLevelUploaded(1));
		assertEquals(string(R.string.sentDialog), GameHarness.text(dialog(), 1001));
		assertTrue(PopActivity.settings.getBoolean("BUILDER_EULA_ACCEPTED", false));
	}

	@Test
	public void sendingWithoutTheTermsAsksForThemAndMarksTheBoxRed() {
		click(solvedLevelSendDialog(), string(R.string.send));
		Dialog please = dialog();
		// The message is eulaPlease formatted with the eula string.
		assertEquals(string(R.string.eulaPlease, string(R.string.eula)), GameHarness.text(please, 1001));
		click(please, string(R.string.ok));
		Dialog again = dialog();
		assertEquals(string(R.string.sendDialog), GameHarness.text(again, 1001));
		CheckBox box = GameHarness.findCheckBox(again);
		// this$0 is the enclosing handler instance that the checkbox's inner class keeps. Its
		// redCheckbox flag shows the box is marked red.
		Object handler = GameHarness.field(box.getClass(), box, "this$0");
		assertTrue((Boolean) GameHarness.field(EulaDialogHandler.class, handler, "redCheckbox"));
	}

	@Test
	public void nicknameAndEmailAreCheckedBeforeAnyRequest() {
		// Passing null for both arguments opens an empty nickname dialog.
		MenuSystem.showAliasDialog(null, null);
		submitNickname(dialog(), "ab", "builder@example.com");
		// "ab" has 2 characters, under the allowed 3 to 30.
		assertEquals(string(R.string.toastBadAliasLength, 3, 30), GameHarness.text(dialog(), 1001));
		MenuSystem.showAliasDialog(null, null);
		submitNickname(dialog(), "Builder", "not-an-address");
		assertEquals(string(R.string.toastInvalidEmail), GameHarness.text(dialog(), 1001));
		// Both bad inputs were rejected on the device, so the server never saw a request.
		assertTrue(server.aliases.isEmpty());
	}

	@Test
	public void theServersRefusalShowsItsMessageAndRetryReopensTheDialogWithWhatWasTyped() {
		// Another device already holds "Builder", so the server refuses it as a duplicate.
		server.aliases.put("another device", "Builder");
		MenuSystem.showAliasDialog(null, null);
		submitNickname(dialog(), "Builder", "builder@example.com");
		Dialog refused = dialog();
		assertEquals(string(R.string.toastDupeAlias), GameHarness.text(refused, 1001));
		click(refused, string(R.string.ok));
		Dialog retry = dialog();
		assertEquals("Builder", ((EditText) retry.findViewById(1002)).getText().toString());
		// The refused alias is not stored locally, yet the retry dialog keeps what was typed.
		assertEquals("", ServerUtil.getAlias());
	}

	@Test
	public void withoutANetworkNothingIsSent() {
		ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the game shows toastNoConnection and sends nothing.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		MenuSystem.showAliasDialog(null, null);
		submitNickname(dialog(), "Builder", "builder@example.com");
		assertEquals(string(R.string.toastNoConnection), GameHarness.text(dialog(), 1001));
		assertTrue(server.aliases.isEmpty());
	}

	@Test
	public void aLevelTheServerRefusesShowsTheServerError() {
		// With the terms accepted and an alias and e-mail already stored, Send uploads the level
		// straight away without any intermediate dialog.
		PopActivity.settings.edit().putBoolean("BUILDER_EULA_ACCEPTED", true).commit();
		game.activity.getSharedPreferences("MWALIAS_PREFS", 0).edit().putString("MWALIAS_ALIAS", "Builder")
				.putString("MWALIAS_EMAIL", "builder@example.com").commit();
		click(solvedLevelSendDialog(), string(R.string.send));
		// Polls up to 20 seconds for the top dialog's text to become the server error. The
		// server's level list stays empty.
		GameHarness.idleUntil(() -> string(R.string.toastServerError).equals(message()), 20000);
		assertTrue(server.levels.isEmpty());
	}
}
