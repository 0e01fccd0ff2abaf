/*
 * Tests the collectible puzzle from the download at app start, through collecting a tile offered
 * on a module screen, to the game at module position 7. In the game, tiles are dragged from a
 * strip onto a three-by-three board. Tests set state directly through the DAO session: found
 * order, current and target cells, solved date and the own contact. They then drive the UI with
 * touch events sent through the activity, idling the main looper so posted work and animations
 * finish. startWithPuzzle clears the download dialog so that later dialog lookups see only new
 * dialogs. Tile edits are made before openGame so the game opens on them.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.Puzzle;
import com.siemens.industry.comos.data.PuzzleTile;
import com.siemens.industry.comos.data.PuzzleTileDao;
import com.siemens.industry.comos.ui.fragment.PuzzleFragment;
import com.siemens.industry.comos.ui.widget.PuzzleTileView;
import com.siemens.industry.comos.util.PuzzleManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class PuzzleTest extends AppTestBase {

	private List<PuzzleTile> tiles() {
		return MainActivity.daoSession().getPuzzleTileDao().loadAll();
	}

	private String latestTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown since the last ShadowAlertDialog.reset.
		// That is how a test detects that no new dialog appeared.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	/** Starts the app with the served puzzle downloaded and its dialog closed. */
	private MainActivity startWithPuzzle() throws Exception {
		MainActivity main = startApp();
		// The start shows the new-puzzle dialog. Dismissing it and resetting the shadow's record
		// leaves the next lookup empty until the app shows another dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		return main;
	}

	@Test
	public void freshStartDownloadsNewerPuzzleOnlyOnce() throws Exception {
		MainActivity main = startApp();
		assertEquals(main.getString(R.string.newPuzzleLoadedTitle), latestTitle());
		List<PuzzleTile> tiles = tiles();
		// Nine tiles, one per cell of the three-by-three board, and the first tile's stored bytes
		// must decode to a bitmap.
		assertEquals(9, tiles.size());
		assertNotNull(BitmapFactory.decodeByteArray(tiles.get(0).getTileImage(), 0, tiles.get(0).getTileImage().length));
		assertEquals(1, (int) MainActivity.daoSession().getPuzzleDao().loadAll().get(0).getVersion());

		// progress that a new download would delete
		tiles.get(0).setFound(1);
		MainActivity.daoSession().getPuzzleTileDao().update(tiles.get(0));
		ShadowAlertDialog.reset();
		// A second start against the same served version must not download again. So no dialog
		// appears, and the found mark set above survives.
		startApp();
		assertNull(latestTitle());
		assertEquals(1, (int) MainActivity.daoSession().getPuzzleTileDao().load(tiles.get(0).getId()).getFound());
	}

	@Test
	public void tileShownOnModuleScreenIsCollectedByTap() throws Exception {
		startWithPuzzle();
		openModule(controller.get(), 1);
		// a screen offers a tile about every third time it is resumed, after 1 to 60 seconds
		for (int i = 0; i < 100 && PuzzleManager.mRunnable == null; i++) {
			Thread.sleep(2);
			controller.pause().resume();
		}
		// The main looper is advanced one second at a time for up to 61 seconds, covering the
		// longest delay, until the tile dialog exists.
		for (int s = 0; s <= 60 && PuzzleManager.mPuzzleTileDialog == null; s++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(PuzzleManager.mPuzzleTileDialog.isShowing());
		PuzzleManager.mPuzzleTileDialog.findViewById(R.id.imageViewPuzzleTile).performClick();
		// Tapping the tile image clears the static dialog reference before the click returns.
		assertNull(PuzzleManager.mPuzzleTileDialog);
		// the tile flies off the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one tile has a found order above 0, and that order is 1, the first tile
		// collected.
		List<PuzzleTile> found = MainActivity.daoSession().getPuzzleTileDao().queryBuilder()
				.where(PuzzleTileDao.Properties.Found.gt(0)).list();
		assertEquals(1, found.size());
		assertEquals(1, (int) found.get(0).getFound());
	}

	/** Marks every tile found, in the order of their places, and opens the game. */
	private PuzzleFragment openGame() throws Exception {
		int n = 0;
		for (PuzzleTile t : tiles()) {
			// found is an order number starting at 1, so the pre-increment numbers the tiles 1 to
			// 9 in load order.
			t.setFound(++n);
			MainActivity.daoSession().getPuzzleTileDao().update(t);
		}
		PuzzleFragment game = (PuzzleFragment) openModule(controller.get(), 7);
		// idle lets the fragment build its strip and board before the test reads their views.
		idle();
		return game;
	}

	/** A touch at a point of the window: it reaches the views through the activity, as a finger's does. */
	private void touch(int action, int[] at) {
		// Both event times are 0. Sending the event through the activity lets normal hit testing
		// choose the view that receives it.
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
	}

	/** The point of the window at x, y in the view. */
	private int[] at(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Example: a view at window location (40, 200) maps the point (10, 5) to (50, 205).
		return new int[] { at[0] + x, at[1] + y };
	}

	/** Pulls a tile out of the strip in one drag, as a finger does, and drops its centre on the board's cell. */
	private void drag(View tile, int cell) {
		View board = tile.getRootView().findViewById(R.id.puzzleMainView);
		// Each cell is a third of the board's width, and cells are numbered 1 to 9 row by row.
		int size = board.getWidth() / 3;
		touch(MotionEvent.ACTION_DOWN, at(tile, tile.getWidth() / 2, tile.getHeight() / 2));
		// The gesture first moves 100 px up from the tile's centre, then jumps to the target
		// cell's centre and lifts there.
		touch(MotionEvent.ACTION_MOVE, at(tile, tile.getWidth() / 2, tile.getHeight() / 2 - 100));
		// Example: cell 5 with a size of 100 gives x = (4 % 3) * 100 + 50 = 150 and y = (4 / 3) *
		// 100 + 50 = 150, the centre cell.
		int[] target = at(board, (cell - 1) % 3 * size + size / 2, (cell - 1) / 3 * size + size / 2);
		touch(MotionEvent.ACTION_MOVE, target);
		touch(MotionEvent.ACTION_UP, target);
		idle();
	}

	@Test
	public void draggedTilesKeepTheirPlaces() throws Exception {
		startWithPuzzle();
		PuzzleFragment game = openGame();
		ViewGroup strip = (ViewGroup) game.getView().findViewById(R.id.puzzleTileStripContent);
		PuzzleTileView tile = (PuzzleTileView) strip.getChildAt(0);
		drag(tile, 5);
		// The strip drops from 9 tiles to 8, the tile is moved into the playground, and its stored
		// currentIndex is 5.
		assertEquals(8, strip.getChildCount());
		assertSame(game.getView().findViewById(R.id.puzzlePlayground), tile.getParent());
		assertEquals(5, (int) MainActivity.daoSession().getPuzzleTileDao().load(tile.getPuzzleTile().getId()).getCurrentIndex());
		// The margins are kept to compare with the view rebuilt after the game is left and
		// reopened.
		RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) tile.getLayoutParams();

		// Opening module 1 leaves the game, so reopening module 7 builds new views from the stored
		// tiles.
		openModule(controller.get(), 1);
		game = (PuzzleFragment) openModule(controller.get(), 7);
		idle();
		strip = (ViewGroup) game.getView().findViewById(R.id.puzzleTileStripContent);
		assertEquals(8, strip.getChildCount());
		ViewGroup playground = (ViewGroup) game.getView().findViewById(R.id.puzzlePlayground);
		// The restored tile is expected as the playground's last child, at the same margins as
		// before.
		PuzzleTileView back = (PuzzleTileView) playground.getChildAt(playground.getChildCount() - 1);
		assertEquals(tile.getPuzzleTile().getId(), back.getPuzzleTile().getId());
		RelativeLayout.LayoutParams restored = (RelativeLayout.LayoutParams) back.getLayoutParams();
		assertEquals(placed.leftMargin, restored.leftMargin);
		assertEquals(placed.topMargin, restored.topMargin);
	}

	/** Puts every tile but the last on its place; the last stays in the strip. */
	private PuzzleTile placeAllButLast() {
		List<PuzzleTile> tiles = tiles();
		// Tiles 0 to 7 get currentIndex equal to targetIndex. Tile 8 keeps its stored currentIndex
		// and stays in the strip.
		for (PuzzleTile t : tiles.subList(0, 8)) {
			t.setCurrentIndex(t.getTargetIndex());
			MainActivity.daoSession().getPuzzleTileDao().update(t);
		}
		return tiles.get(8);
	}

	private Puzzle puzzle() {
		return MainActivity.daoSession().getPuzzleDao().loadAll().get(0);
	}

	private void assertDialog(int title, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(controller.get().getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(controller.get().getString(message), shadowOf(dialog).getMessage().toString());
	}

	private void tapDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void placingLastTileRightSolvesPuzzle() throws Exception {
		startWithPuzzle();
		Puzzle puzzle = puzzle();
		// With competition off, the solved dialog shows the no-competition text.
		puzzle.setCompetition(false);
		MainActivity.daoSession().getPuzzleDao().update(puzzle);
		PuzzleTile last = placeAllButLast();
		PuzzleFragment game = openGame();
		// a later start's check answers 'no update' while the game is open
		MainActivity.getPuzzleManager(controller.get()).checkAndLoadPuzzleUpdate(controller.get());
		settle();
		ViewGroup strip = (ViewGroup) game.getView().findViewById(R.id.puzzleTileStripContent);
		// The check must leave the open game as it was, with only the last tile in the strip.
		assertEquals(1, strip.getChildCount());
		// Dropping the last tile on its target cell completes the board, and a solved date is
		// stored.
		drag(strip.getChildAt(0), last.getTargetIndex());
		assertNotNull(puzzle().getSolveddate());
		assertDialog(R.string.puzzleSolvedTitle, R.string.puzzleSolvedNoCompetitionText);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		TextView banner = (TextView) game.getView().findViewById(R.id.puzzleSolvedBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(controller.get().getString(R.string.puzzleSolvedBanner), banner.getText().toString());
		assertEquals(View.GONE, game.getView().findViewById(R.id.puzzleTileStrip).getVisibility());
		// the solved board is not rearranged: a tile pulled off it stays in its place
		ViewGroup playground = (ViewGroup) game.getView().findViewById(R.id.puzzlePlayground);
		View tile = playground.getChildAt(playground.getChildCount() - 1);
		// off lies a full playground height above the playground, well away from the board.
		int[] off = at(playground, playground.getWidth() / 2, -playground.getHeight());
		touch(MotionEvent.ACTION_DOWN, at(tile, tile.getWidth() / 2, tile.getHeight() / 2));
		touch(MotionEvent.ACTION_MOVE, off);
		touch(MotionEvent.ACTION_UP, off);
		// One second lets any return animation finish. No tile may then have currentIndex 0, so
		// none went back to the strip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, MainActivity.daoSession().getPuzzleTileDao().queryBuilder()
				.where(PuzzleTileDao.Properties.CurrentIndex.eq(0)).count());
	}

	/**
	 * NATIVE graphics mode makes the decoded and drawn bitmaps hold real pixels, which the
	 * comparison below needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the mailed picture is looked at
	public void competitionEntryGoesThroughContactEditorToMail() throws Exception {
		startWithPuzzle();
		PuzzleTile last = placeAllButLast();
		PuzzleFragment game = openGame();
		ViewGroup strip = (ViewGroup) game.getView().findViewById(R.id.puzzleTileStripContent);
		drag(strip.getChildAt(0), last.getTargetIndex());
		assertDialog(R.string.puzzleSolvedTitle, R.string.puzzleSolvedCompetitionText);
		tapDialog(DialogInterface.BUTTON_POSITIVE);

		// no own contact yet: the editor comes first
		game.getView().findViewById(R.id.puzzleButton).performClick();
		// With no own contact stored, the button first asks for one to be entered.
		assertDialog(R.string.enterContact, R.string.enterPuzzleContactConfirmation);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		MainActivity main = controller.get();
		// The editor is started for a result, so its request is taken here and answered by hand
		// later.
		Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ContactEntryActivity.class.getName(), editor.getComponent().getClassName());
		// the editor saves the own contact as the app stores it
		Contact me = new Contact();
		me.setMycontact(true);
		me.setContactid("C-4711");
		me.setFirstname("Ada");
		me.setLastname("Lovelace");
		// The contact is inserted before RESULT_OK is delivered, so it already exists when the
		// result is handled.
		MainActivity.daoSession().getContactDao().insert(me);
		shadowOf(main).receiveResult(editor, Activity.RESULT_OK, null);
		idle();
		// With a contact present, the legal confirmation follows. Confirming it sends the mail.
		assertDialog(R.string.enterContact, R.string.puzzleLegalContactConfirmation);
		tapDialog(DialogInterface.BUTTON_POSITIVE);

		// The SEND_MULTIPLE intent is wrapped in EXTRA_INTENT, so it is unwrapped first.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Lovelace"));
		Uri picture = (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		// The first stream is a file URI, and its path is read from disk as PNG bytes.
		byte[] png = Files.readAllBytes(Paths.get(picture.getPath()));
		Bitmap board = BitmapFactory.decodeByteArray(png, 0, png.length);
		View mainView = game.getView().findViewById(R.id.puzzleMainView);
		// The picture has the board view's width, so it is a capture of that view.
		assertEquals(mainView.getWidth(), board.getWidth());
		TextView id = (TextView) game.getView().findViewById(R.id.textContactId);
		assertEquals("C-4711", id.getText().toString());
		// the id is drawn over the board's bottom: the board drawn now, without it, differs there
		View playground = game.getView().findViewById(R.id.puzzlePlayground);
		Bitmap now = Bitmap.createBitmap(playground.getWidth(), playground.getHeight(), Bitmap.Config.ARGB_8888);
		playground.draw(new Canvas(now));
		int differing = 0;
		// The label's bounds are taken as playground coordinates. The mailed picture is shifted by
		// the board's offset: playground pixel (x, y) is board pixel (x - left, y - top).
		for (int y = id.getTop(); y < id.getBottom(); y++)
			for (int x = id.getLeft(); x < id.getRight(); x++)
				if (board.getPixel(x - mainView.getLeft(), y - mainView.getTop()) != now.getPixel(x, y))
					differing++;
		assertTrue(differing > 0);
		// Sending stores a sent date, hides the button and switches the banner to the competition
		// text.
		assertNotNull(puzzle().getSentdate());
		assertEquals(View.GONE, game.getView().findViewById(R.id.puzzleButton).getVisibility());
		TextView banner = (TextView) game.getView().findViewById(R.id.puzzleSolvedBanner);
		assertEquals(main.getString(R.string.puzzleSolvedBannerCompetition), banner.getText().toString());
	}

	@Test
	public void gameBeforeAnyDownloadShowsEmptyBoard() throws Exception {
		// With the server stopped no puzzle is downloaded, and the game must still open with an
		// empty strip.
		server.stop();
		startApp();
		PuzzleFragment game = (PuzzleFragment) openModule(controller.get(), 7);
		idle();
		assertEquals(0, ((ViewGroup) game.getView().findViewById(R.id.puzzleTileStripContent)).getChildCount());
	}

	@Test
	public void solvedUnsentCompetitionPuzzleOffersSendingAgain() throws Exception {
		startWithPuzzle();
		// All nine tiles on their targets and a solved date without a sent date make up a
		// competition entry that was solved but never sent.
		for (PuzzleTile t : tiles()) {
			t.setCurrentIndex(t.getTargetIndex());
			MainActivity.daoSession().getPuzzleTileDao().update(t);
		}
		Puzzle puzzle = puzzle();
		puzzle.setSolveddate(new Date());
		MainActivity.daoSession().getPuzzleDao().update(puzzle);
		Contact me = new Contact();
		me.setMycontact(true);
		me.setContactid("C-4711");
		// An own contact already exists, so the button goes straight to the legal confirmation
		// instead of the editor.
		MainActivity.daoSession().getContactDao().insert(me);
		PuzzleFragment game = openGame();
		View send = game.getView().findViewById(R.id.puzzleButton);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		assertDialog(R.string.enterContact, R.string.puzzleLegalContactConfirmation);
	}

	@Test
	public void dropOnOccupiedCellOrOffBoardSendsTileBack() throws Exception {
		startWithPuzzle();
		PuzzleFragment game = openGame();
		ViewGroup strip = (ViewGroup) game.getView().findViewById(R.id.puzzleTileStripContent);
		PuzzleTileView first = (PuzzleTileView) strip.getChildAt(0);
		PuzzleTileView second = (PuzzleTileView) strip.getChildAt(1);
		drag(first, 1);
		// first takes cell 1 and second takes cell 2. second's left edge is recorded to check its
		// return.
		drag(second, 2);
		int left = second.getLeft();
		// from the board: back to its cell, drawn and laid out there
		touch(MotionEvent.ACTION_DOWN, at(second, 0, 0));
		// The move is the horizontal distance from second to first, so second is dropped on the
		// occupied cell 1. With 100 px cells that distance is -100.
		touch(MotionEvent.ACTION_MOVE, at(second, first.getLeft() - left, 0));
		touch(MotionEvent.ACTION_UP, at(second, first.getLeft() - left, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the one-second return, second is back at the same left edge, and its stored cell
		// is still 2.
		assertEquals(left, second.getLeft());
		assertEquals(2, (int) MainActivity.daoSession().getPuzzleTileDao().load(second.getPuzzleTile().getId()).getCurrentIndex());
		// from the strip: back to the strip
		PuzzleTileView third = (PuzzleTileView) strip.getChildAt(0);
		// third comes from the strip at index 0, since first and second have left it. Dropped on
		// the occupied cell 1, it returns to the strip with currentIndex 0.
		drag(third, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(strip, third.getParent());
		assertEquals(0, (int) MainActivity.daoSession().getPuzzleTileDao().load(third.getPuzzleTile().getId()).getCurrentIndex());
		// off the board, two tiles one right after the other: both back to the strip
		PuzzleTileView fourth = (PuzzleTileView) strip.getChildAt(1);
		PuzzleTileView fifth = (PuzzleTileView) strip.getChildAt(2);
		// Each tile goes up and comes back down onto its own start point, where it is released
		// outside the board. The second gesture starts before the first tile's return has been
		// idled.
		for (PuzzleTileView tile : new PuzzleTileView[] { fourth, fifth }) {
			int[] down = at(tile, tile.getWidth() / 2, tile.getHeight() / 2);
			touch(MotionEvent.ACTION_DOWN, down);
			touch(MotionEvent.ACTION_MOVE, at(tile, tile.getWidth() / 2, tile.getHeight() / 2 - 100));
			touch(MotionEvent.ACTION_MOVE, down);
			touch(MotionEvent.ACTION_UP, down);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(strip, fourth.getParent());
		assertSame(strip, fifth.getParent());
		// Two tiles are on the board, so seven stay in the strip.
		assertEquals(7, strip.getChildCount());
	}
}
