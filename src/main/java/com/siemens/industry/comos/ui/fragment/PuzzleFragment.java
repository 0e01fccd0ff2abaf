/*
 * Shows a puzzle whose collected tiles sit either in a horizontal strip or on a grid of cells. The
 * user drags tiles between the two, and once every tile is on its target cell the puzzle is marked
 * solved; for competition puzzles the user is then offered a mailed snapshot. After the first
 * layout, buildPuzzleTiles reads the found tiles from the database and places each one by its
 * stored cell index: 0 means the strip, and n greater than 0 means cell n, counted row by row from
 * 1. onTouch drives each drag and saves the new index on drop. The down position, the reparenting
 * flag and the animated tile are fields shared by the touch events and the animation callbacks.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.Puzzle;
import com.siemens.industry.comos.data.PuzzleTile;
import com.siemens.industry.comos.data.PuzzleTileDao;
import com.siemens.industry.comos.ui.ContactEntryActivity;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.widget.PuzzleHorizontalScrollView;
import com.siemens.industry.comos.ui.widget.PuzzleTileView;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ContactLoader;
import com.siemens.industry.comos.util.MailHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance is the touch listener of every movable tile view, so the drag state below belongs
 * to a single gesture at a time.
 */
public class PuzzleFragment extends SherlockFragment implements View.OnTouchListener {

	protected LayoutInflater mInflater;
	protected PuzzleHorizontalScrollView mTileStrip;
	protected RelativeLayout mMainView;
	protected RelativeLayout mPlayground;
	protected LinearLayout mTileStripContent;
	protected TextView mPuzzleSolvedBanner;
	protected Button mPuzzleButton;
	protected Puzzle mPuzzle;
	protected List<PuzzleTile> mFoundTiles;
	protected int[] mDownpos = new int[2];
	/**
	 * Touch position inside the tile at ACTION_DOWN, in the tile's own coordinates.
	 */
	protected int mDownX;
	protected int mDownY;
	/**
	 * Tile position in its parent at ACTION_DOWN; moveToPreviousPosition returns the tile here.
	 */
	protected int mDownTop;
	protected int mDownLeft;
	/**
	 * Screen position of the previous move event, kept only for a tile reparented from the strip
	 * during the current gesture.
	 */
	protected int rawX;
	protected int rawY;
	/**
	 * Set when the current gesture pulled the tile out of the strip and reset on ACTION_DOWN; on a
	 * refused drop it sends the tile back to the strip instead of to its previous cell.
	 */
	protected boolean mPuzzleParentChanged = false;
	/**
	 * The tile that addToTileStrip appends; it is cleared again once that tile is added.
	 */
	protected PuzzleTileView mAnimatedTile = null;
	/**
	 * These are scaled pixel values set in buildPuzzleTiles: the padding around a tile image, the
	 * full side of a tile view including both paddings, and the pitch of one grid cell.
	 */
	protected float mPadding;
	protected int mWidth;
	protected int mTileSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		final View fragView = mInflater.inflate(R.layout.fragment_puzzle, container, false);

		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPlayground = (RelativeLayout) getView().findViewById(R.id.puzzlePlayground);
		mMainView = (RelativeLayout) getView().findViewById(R.id.puzzleMainView);
		mTileStrip = (PuzzleHorizontalScrollView) getView().findViewById(R.id.puzzleTileStrip);
		mTileStripContent = (LinearLayout) getView().findViewById(R.id.puzzleTileStripContent);
		mPuzzleSolvedBanner = (TextView) getView().findViewById(R.id.puzzleSolvedBanner);
		mPuzzleButton = (Button) getView().findViewById(R.id.puzzleButton);

		// tiles can only be placed once the layout has been measured
		mPlayground.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.d("Comos", "ObsMain h:" + mMainView.getTop());
				Log.d("Comos", "ObsMain l:" + mMainView.getLeft());
				ViewTreeObserver obs = mPlayground.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				buildPuzzleTiles();
			}
		});

		// All later positions are computed from that one measurement, and the screen is kept in
		// portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void buildPuzzleTiles() {
		PuzzleTileDao puzzleTileDao = MainActivity.daoSession().getPuzzleTileDao();
		// Only tiles with Found above 0 take part here, so a tile view exists only for collected
		// tiles.
		mFoundTiles = puzzleTileDao.queryBuilder().where(PuzzleTileDao.Properties.Found.gt(0)).list();
		// nothing collected yet, or no puzzle downloaded at all: the board stays empty
		if (mFoundTiles.isEmpty()) {
			return;
		}
		mPuzzle = MainActivity.getPuzzleManager(getActivity()).getPuzzle();
		// Handles a puzzle that is already solved. The strip is hidden, a competition puzzle shows
		// the send button until a sent date exists and shows the banner only after that, and a
		// plain puzzle shows its banner at once.
		if (mPuzzle.getSolveddate() != null) {
			mTileStrip.setVisibility(mPuzzle.getSolveddate() == null ? View.VISIBLE : View.GONE);
			if (mPuzzle.getCompetition()) {
				if (mPuzzle.getSentdate() == null) {
					enableSendButton();
				}
				mPuzzleSolvedBanner.setVisibility(mPuzzle.getSentdate() == null ? View.GONE : View.VISIBLE);
				mPuzzleSolvedBanner.setText(R.string.puzzleSolvedBannerCompetition);
			} else {
				mPuzzleSolvedBanner.setVisibility(View.VISIBLE);
				mPuzzleSolvedBanner.setText(R.string.puzzleSolvedBanner);
			}
		}
		if (mPuzzle.getSentdate() != null) {
			mPuzzleSolvedBanner.bringToFront();
		}

		int viewWidth = mMainView.getWidth();
		int viewHeight = mMainView.getHeight();

		// Puzzle sizes are given for a 300 px wide board. A main view 600 px wide gives a scale of
		// 2, so a tile size of 50 with a padding of 5 gives mTileSize 100 and mWidth 120.
		float displayScale = viewWidth / 300f;

		// The strip's touch slop is scaled the same way and rounded to the nearest pixel by adding
		// 0.5 before truncation.
		mTileStrip.setTouchSlop((int) (PuzzleHorizontalScrollView.TOUCH_SLOP * displayScale + 0.5f));

		mPadding = Comos.PUZZLE_TILE_PADDING * displayScale;
		mWidth = (int) ((mPuzzle.getTilesize().intValue() + 2 * Comos.PUZZLE_TILE_PADDING) * displayScale);
		mTileSize = (int) (mPuzzle.getTilesize().intValue() * displayScale);

		int parentLeft = mMainView.getLeft();
		int parentTop = mMainView.getTop();

		for (PuzzleTile t : mFoundTiles) {
			PuzzleTileView ptv = new PuzzleTileView(getActivity(), null);
			ptv.setPuzzleTile(t);

			int side = (int) (t.getInnerWidth().intValue() * displayScale);
			// A positive index is a grid cell. Index 7 on a 4-column puzzle gives idx 6, row 1 and
			// column 2. The tile view is placed by its scaled inner width and shifted up and left
			// by the padding, so the image inside lines up with the cell.
			if (t.getCurrentIndex().intValue() > 0) {
				int idx = t.getCurrentIndex().intValue() - 1;
				int y = idx / mPuzzle.getColumns().intValue();
				int x = idx % mPuzzle.getColumns().intValue();
				int px = side * x - (int) mPadding + parentLeft;
				int py = side * y - (int) mPadding + parentTop;
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
						new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				lparams.setMargins(px, py, 0, 0);
				lparams.height = mWidth;
				lparams.width = mWidth;
				mPlayground.addView(ptv, lparams);
				// Tiles of a solved puzzle get no touch listener and cannot be moved.
				if (mPuzzle.getSolveddate() == null) {
					ptv.setOnTouchListener(this);
				}
			} else {
				mTileStripContent.addView(ptv);
				// The strip is a LinearLayout, so after addView the tile has params that can be
				// resized in place.
				ViewGroup.LayoutParams lparams = ptv.getLayoutParams();
				lparams.height = mWidth;
				lparams.width = mWidth;
				if (mPuzzle.getSolveddate() == null) {
					ptv.setOnTouchListener(this);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Comos.DEBUG) {
			Log.d("Comos", "tile.onTouch event:" + event.getActionMasked());
		}
		switch (event.getActionMasked()) {
		// Records where the drag started and raises the tile above its siblings so it is drawn on
		// top while moving.
		case MotionEvent.ACTION_DOWN:
			mPuzzleParentChanged = false;
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			mDownTop = v.getTop();
			mDownLeft = v.getLeft();
			if (Comos.DEBUG) {
				Log.d("Comos", "tile.onTouch ACTION_DOWN x:" + mDownX + ", y:" + mDownY);
			}
			convertViewLocation(v, mPlayground, mDownpos);
			if (Comos.DEBUG) {
				Log.d("Comos", "tile.onTouch ACTION_DOWN margin x:" + mDownpos[0] + ", margin y:" + mDownpos[1]);
			}
			v.getParent().bringChildToFront(v);
			break;
		case MotionEvent.ACTION_UP:
			if (Comos.DEBUG) {
				Log.d("Comos", "tile.onTouch ACTION_UP");
			}
			PuzzleTileView puzzleTileView = (PuzzleTileView) v;
			// Ends the drag state of the strip, whatever happens to the tile.
			mTileStrip.setPuzzleIsDragging(false);
			ViewGroup.LayoutParams lpars = v.getLayoutParams();
			// Only a tile with RelativeLayout params, that is one on the playground, can be
			// dropped; a tile still in the strip is ignored here.
			if (lpars instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// The drop is judged by the tile view's centre, from its margins and its size
				// mWidth.
				int mx = lp.leftMargin + lp.width / 2;
				int my = lp.topMargin + lp.height / 2;
				int top = mMainView.getTop();
				int left = mMainView.getLeft();
				int bottom = mMainView.getBottom();
				int right = mMainView.getRight();
				if (v.getParent() == mPlayground) {
					if (left < mx && right > mx && top < my && bottom > my) {
						// drop hit mainview
						int px = (mx - mMainView.getLeft()) / mTileSize;
						int py = (my - mMainView.getTop()) / mTileSize;
						if (px >= 0 && px < mPuzzle.getColumns().intValue() && py >= 0 &&
							py < mPuzzle.getRows().intValue()) {
							// within puzzle
							int occupantIndex = targetIndexAt(px, py);
							// targetIndexAt returns the occupant's target index. A match
							// with this tile's own target lets a tile be dropped back onto the
							// cell it already holds.
							if (occupantIndex == 0
									|| occupantIndex == puzzleTileView.getPuzzleTile().getTargetIndex()
											.intValue()) {
								// The stored index is 1-based and counted row by row, matching
								// buildPuzzleTiles; column 2 of row 1 on 4 columns gives 7.
								puzzleTileView.getPuzzleTile()
										.setCurrentIndex(
												px + py * mPuzzle.getColumns().intValue() + 1);
								MainActivity.daoSession().getPuzzleTileDao().update(puzzleTileView.getPuzzleTile());
							} else {
								// position is already occupied by another tile
								// move to initial position
								if (mPuzzleParentChanged) {
									moveToTileStrip(puzzleTileView);
								} else {
									moveToPreviousPosition(puzzleTileView);
								}
								// The tile has already been sent back, so the snap and
								// completeness check below are skipped.
								break;
							}
							// Snaps the tile to the cell, using the same padding shift as
							// buildPuzzleTiles.
							int px1 = px * mTileSize - (int) mPadding + mMainView.getLeft();
							int py1 = py * mTileSize - (int) mPadding + mMainView.getTop();
							lp.leftMargin = px1;
							lp.topMargin = py1;
							v.setLayoutParams(lp);
							// Completeness is only checked after a tile is accepted onto a cell.
							if (checkPuzzleComplete()) {
								Log.d("Comos", "Puzzle komplett!");
								puzzleCompleted();
							} else {
								Log.d("Comos", "Puzzle noch nicht komplett!");
							}
						}
					} else {
						// drop outside of mainview
						moveToTileStrip(puzzleTileView);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// This is the movement since ACTION_DOWN in the tile's own coordinates.
			int mx = (int) event.getX() - mDownX;
			int my = (int) event.getY() - mDownY;
			if (Comos.DEBUG) {
				Log.d("Comos", "tile.onTouch ACTION_MOVE x:" + (int) event.getX() + ", y:" + (int) event.getY() + " p:"
						+ v.getParent());
			}
			int[] posPlayground = new int[2];
			convertViewLocation(v, mPlayground, posPlayground);
			// A strip tile leaves the strip only after a vertical pull of more than 40 px. Smaller
			// or sideways moves are left to the strip itself, which is assumed to scroll.
			if (v.getParent() != mPlayground && Math.abs(my) > 40) {
				if (v.getParent() != mPlayground) {
					// drag operation started
					if (Comos.DEBUG) {
						Log.d("Comos", "Begin Drag!");
					}
					mTileStripContent.removeView(v);
					mTileStrip.setPuzzleIsDragging(true);
					// Removing the tile cancels its touch, so the rest of the gesture goes to the
					// strip's content, which hands it on to the dragged tile.
					final View tile = v;
					mTileStripContent.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View content, MotionEvent e) {
							return mTileStrip.getPuzzleIsDragging() && PuzzleFragment.this.onTouch(tile, e);
						}
					});
					// The tile keeps its on-screen spot. Its offset to the playground, plus the
					// pull so far, becomes its margin in the playground.
					int posX = posPlayground[0] + mx;
					int posY = posPlayground[1] + my;
					RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
							new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					lparams.setMargins(posX, posY, 0, 0);
					lparams.width = mWidth;
					lparams.height = mWidth;
					mPlayground.addView(v, lparams);
					mPuzzleParentChanged = true;
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
				}
			} else if (v.getParent() == mPlayground) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				int newX;
				int newY;
				// A reparented tile gets its events through the strip content, in that view's
				// coordinates. Those coordinates do not follow the tile, so the screen delta since
				// the previous event is added instead. Otherwise the event position inside the
				// tile, minus the down position, gives how far the finger moved since the last
				// layout.
				if (mPuzzleParentChanged) {
					newX = lp.leftMargin - (rawX - (int) event.getRawX());
					newY = lp.topMargin - (rawY - (int) event.getRawY());
				} else {
					newX = lp.leftMargin + (int) event.getX() - mDownX;
					newY = lp.topMargin + (int) event.getY() - mDownY;
				}
				lp.setMargins(newX, newY, 0, 0);
				v.setLayoutParams(lp);
				rawX = (int) event.getRawX();
				rawY = (int) event.getRawY();
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so the strip does not also act on a touch that starts on a
		// tile.
		return true;
	}

	public void moveToTileStrip(final PuzzleTileView puzzleTileView) {
		// The slide ends at the strip's horizontal centre and top edge, measured from the tile's
		// current position, and the tile keeps its place in the layout while it slides.
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mTileStrip
				.getLeft()
				+ mTileStrip.getWidth() / 2 - puzzleTileView.getLeft(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				mTileStrip.getTop() - puzzleTileView.getTop());
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is removed only after the slide finishes. It is re-added 200 ms later
				// as the tile of this slide, also when another tile was dropped meanwhile.
				mPlayground.removeView(puzzleTileView);
				mPlayground.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAnimatedTile = puzzleTileView;
						mTileStripAdder.run();
					}
				}, 200);
			}
		});
		// The field is set both now and again in the delayed runnable, because another drop may
		// reuse it in between.
		mAnimatedTile = puzzleTileView;
		puzzleTileView.startAnimation(animation);
	}

	protected Runnable mTileStripAdder = new Runnable() {
		@Override
		public void run() {
			addToTileStrip();
		}
	};

	public void addToTileStrip() {
		// The tile is appended at the end of the strip, not at its former position there.
		mTileStripContent.addView(mAnimatedTile);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mAnimatedTile.getLayoutParams();
		lparams.height = mWidth;
		lparams.width = mWidth;
		// Index 0 marks the tile as being in the strip, so it is built there again next time.
		mAnimatedTile.getPuzzleTile().setCurrentIndex(0);
		MainActivity.daoSession().getPuzzleTileDao().update(mAnimatedTile.getPuzzleTile());
		mAnimatedTile = null;
	}

	public void moveToPreviousPosition(final PuzzleTileView puzzleTileView) {
		// The layout jumps back at once, so the animation starts at the offset between drop and
		// origin. A drop at left 300 with mDownLeft 100 starts at +200 and slides to 0.
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, puzzleTileView.getLeft() - mDownLeft,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, puzzleTileView.getTop() - mDownTop, Animation.ABSOLUTE, 0);
		animation.setDuration(250);
		// The tile is laid out at the position recorded on ACTION_DOWN again and slides there from
		// the drop.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) puzzleTileView.getLayoutParams();
		lp.setMargins(mDownLeft, mDownTop, 0, 0);
		puzzleTileView.setLayoutParams(lp);
		puzzleTileView.startAnimation(animation);
	}

	/**
	 * Gives the position of one view relative to another by subtracting window coordinates, so it
	 * works across different parents. A tile at (120, 500) and a playground at (0, 80) give (120,
	 * 420).
	 */
	public void convertViewLocation(View from, View to, int[] res) {
		int[] p1 = new int[2];
		int[] p2 = new int[2];
		from.getLocationInWindow(p1);
		to.getLocationInWindow(p2);
		res[0] = p1[0] - p2[0];
		res[1] = p1[1] - p2[1];
	}

	// returns the target index of the tile at the given position, 0 if the position is free
	public int targetIndexAt(int px, int py) {
		int idx = py * mPuzzle.getColumns().intValue() + px + 1;
		// The first tile whose current index matches wins. The list may be the found tiles or,
		// after a completeness check, all tiles.
		for (PuzzleTile t : mFoundTiles) {
			if (t.getCurrentIndex() != null && t.getCurrentIndex().intValue() == idx) {
				return t.getTargetIndex();
			}
		}
		return 0;
	}

	public boolean checkPuzzleComplete() {
		PuzzleTileDao puzzleTileDao = MainActivity.daoSession().getPuzzleTileDao();
		// All tiles are loaded, not only found ones, so any tile not yet collected or with no
		// index yet makes the result false. The list replaces mFoundTiles, which targetIndexAt
		// then scans.
		mFoundTiles = puzzleTileDao.queryBuilder().list();
		for (PuzzleTile tile : mFoundTiles) {
			if (tile.getCurrentIndex() == null || tile.getCurrentIndex().intValue() != tile.getTargetIndex().intValue()) {
				return false;
			}
		}
		return true;
	}

	public void puzzleCompleted() {
		// The solved state is stored through the puzzle manager, so buildPuzzleTiles sees a solve
		// date next time.
		MainActivity.getPuzzleManager(getActivity()).setPuzzleCompleted();
		// a solved puzzle cannot be rearranged
		for (int i = 0; i < mPlayground.getChildCount(); i++) {
			mPlayground.getChildAt(i).setOnTouchListener(null);
		}
		// Competition puzzles lead to the send button; plain ones only show the banner after the
		// dialog is confirmed.
		if (mPuzzle.getCompetition()) {
			displaySuccessDialog(true);
		} else {
			displaySuccessDialog(false);
		}
		mTileStrip.setVisibility(View.GONE);
	}

	public void displaySuccessDialog(boolean comp) {
		if (comp) {
			AlertDialog successMessage = new AlertDialog.Builder(getActivity()).setTitle(R.string.puzzleSolvedTitle)
					.setMessage(R.string.puzzleSolvedCompetitionText).setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									enableSendButton();
								}
							}).create();
			successMessage.show();
		} else {
			AlertDialog successMessage = new AlertDialog.Builder(getActivity()).setTitle(R.string.puzzleSolvedTitle)
					.setMessage(R.string.puzzleSolvedNoCompetitionText).setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									mPuzzleSolvedBanner.setText(R.string.puzzleSolvedBanner);
									mPuzzleSolvedBanner.setVisibility(View.VISIBLE);
								}
							}).create();
			successMessage.show();
		}
	}

	public void enableSendButton() {
		mPuzzleButton.setVisibility(View.VISIBLE);
		// The button asks for the user's own contact data first when none is stored; otherwise it
		// goes straight to the confirmation.
		mPuzzleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContactLoader.getMyContact() != null) {
					confirmAddContact();
				} else {
					enterMyContact();
				}
			}
		});
	}

	public void confirmAddContact() {
		AlertDialog confirmContactDataDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.enterContact)
				.setMessage(R.string.puzzleLegalContactConfirmation).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only a yes sends; no just closes the dialog and the button stays
								// available.
								sendPuzzleSuccessMail();
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		confirmContactDataDialog.show();
	}

	public void sendPuzzleSuccessMail() {
		Contact contact = ContactLoader.getMyContact();
		// The contact id is shown on top only while the snapshot is drawn, and hidden again right
		// after, so it appears in the picture but not on screen.
		TextView textView = (TextView) getView().findViewById(R.id.textContactId);
		textView.setText(contact.getContactid());
		textView.setVisibility(View.VISIBLE);
		textView.bringToFront();

		Bitmap bitmap = Bitmap
				.createBitmap(mPlayground.getWidth(), mPlayground.getHeight(), Bitmap.Config.ARGB_8888);
		// The whole playground is drawn, then cropped to the main view's rectangle, taking its
		// left and top as coordinates in the playground bitmap.
		mPlayground.draw(new Canvas(bitmap));
		Bitmap puzzlePicture = Bitmap.createBitmap(bitmap, mMainView.getLeft(), mMainView.getTop(), mMainView
				.getWidth(), mMainView.getHeight());
		textView.setVisibility(View.GONE);
		// The file is written to the app's external files directory and overwritten on each send.
		File file = new File(getActivity().getExternalFilesDir(null), "Puzzle.png");
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			try {
				puzzlePicture.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			// If the picture cannot be written, nothing is mailed and the puzzle is not recorded
			// as sent.
			e.printStackTrace();
			// without the picture there is nothing to send
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getString(R.string.newsdateformat), getActivity()
				.getResources().getConfiguration().locale);

		String body = String.format(getActivity().getString(R.string.puzzle_message_body), sdf.format(new Date()),
				contact.getTitle() != null ? contact.getTitle() : "", contact.getFirstname(), contact.getLastname());
		String subject = getActivity().getString(R.string.puzzle_message_subject);
		String recepient = getActivity().getString(R.string.puzzle_message_recepient);

		// SEND_MULTIPLE with a stream list is used to attach the single picture.
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recepient });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		Uri u = Uri.fromFile(new File(getActivity().getExternalFilesDir(null), "Puzzle.png"));
		uris.add(u);
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		MailHelper.sendMailIntent(this, sendIntent, getActivity().getString(R.string.send_puzzle_mail));

		// The puzzle counts as sent as soon as the intent is handed on. This date hides the send
		// button and shows the banner, here and in later calls to buildPuzzleTiles.
		mPuzzle.setSentdate(new Date());
		MainActivity.daoSession().getPuzzleDao().update(mPuzzle);
		mPuzzleButton.setVisibility(View.GONE);
		mPuzzleSolvedBanner.setText(R.string.puzzleSolvedBannerCompetition);
		mPuzzleSolvedBanner.setVisibility(View.VISIBLE);
	}

	public void enterMyContact() {
		AlertDialog enterContactDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.enterContact)
				.setMessage(R.string.enterPuzzleContactConfirmation)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The contact form is opened for a result; when it is saved,
						// onActivityResult continues with the confirmation.
						Intent itemintent = new Intent(getActivity(), ContactEntryActivity.class);
						Bundle b = new Bundle();
						b.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_contact));
						itemintent.putExtras(b);
						// CONTACT_SAVED must match the request code checked in onActivityResult.
						startActivityForResult(itemintent, Comos.CONTACT_SAVED);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		enterContactDialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled entry does nothing, and the send button can be pressed again.
		if (resultCode == Activity.RESULT_OK && requestCode == Comos.CONTACT_SAVED) {
			// contact entry finished --> confirm sending the puzzle result
			confirmAddContact();
		}
	}
}
