package com.siemens.industry.comos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Puzzle;
import com.siemens.industry.comos.data.PuzzleDao;
import com.siemens.industry.comos.data.PuzzleTile;
import com.siemens.industry.comos.data.PuzzleTileDao;
import com.siemens.industry.comos.parser.PuzzleParserHandler;
import com.siemens.industry.comos.ui.MainActivity;

import de.greenrobot.dao.query.WhereCondition;

import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PuzzleManager {

	protected Puzzle mPuzzle;
	public Context mContext;

	public int currentPuzzleVersion = 0;

	public PuzzleManager(Context context) {
		this.mContext = context;
	}

	public void checkAndLoadPuzzleUpdate(Context context) {
		PuzzleLoaderTask loader = new PuzzleLoaderTask(context);
		loader.execute("");
	}

	/**
	 * 
	 * @return The new puzzle object if any update is available, else it
	 *         returns null
	 */
	public Puzzle loadPuzzleUpdate() {

		PuzzleDao puzzleDao = MainActivity.daoSession().getPuzzleDao();
		// load the current puzzle version to transmit it to server
		List<Puzzle> loadedPuzzles = puzzleDao.loadAll();
		int storedPuzzleVersion = 0;
		if (loadedPuzzles != null && loadedPuzzles.size() > 0) {
			for (Puzzle puzzle : loadedPuzzles) {
				if (puzzle.getVersion() > storedPuzzleVersion) {
					storedPuzzleVersion = puzzle.getVersion();
				}
			}
		}

		String getPuzzleUrl = mContext.getString(R.string.getpuzzleurl)
				+ storedPuzzleVersion;
		Puzzle fetchedPuzzle = fetchPuzzle(mContext, getPuzzleUrl);

		if (Comos.DEBUG)
			Log.d("Comos", "PuzzleManager.loadPuzzleUpdate(" + getPuzzleUrl
					+ "):" + fetchedPuzzle);
		return fetchedPuzzle;

	}

	/**
	 * Fetches the puzzle XML data from the parameter url, parses the data and
	 * stores the data in the DB
	 * 
	 * @param context
	 * @param url
	 * @return The new Puzzle or null
	 */
	public Puzzle fetchPuzzle(Context context, String url) {
		if (Comos.DEBUG)
			Log.d("Comos", "PuzzleLoader.getPuzzle(" + url + ")");

		Puzzle puzzle = null;
		URL puzzleServiceUrl;

		try {
			// The classes needed to parse the xml file
			puzzleServiceUrl = new URL(url);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			PuzzleParserHandler puzzleParserHandler = new PuzzleParserHandler(
					context);
			xr.setContentHandler(puzzleParserHandler);
			// do not resolve external entities
			xr.setEntityResolver(new EntityResolver() {

				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			URLConnection connection = puzzleServiceUrl.openConnection();
			connection.setUseCaches(false);
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Cache-Control", "no-cache");
			// get the username and password for this service from userService:
			String username = URLHandler.serviceUsername();
			String password = URLHandler.servicePassword();

			if (username != null)
				connection.setRequestProperty(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(username + ":" + password).getBytes(),
										Base64.NO_WRAP));

			// Set the input stream encoding to utf-8
			InputSource is = new InputSource(connection.getInputStream());
			is.setEncoding("utf-8");

			// Parse the xml data from our stream
			xr.parse(is);

			if (puzzleParserHandler.getSuccess()) {
				ArrayList<PuzzleTile> tilesList = puzzleParserHandler
						.getPuzzleTiles();
				puzzle = puzzleParserHandler.getPuzzle();
				savePuzzle(puzzle, tilesList);
			}
		} catch (Exception ee) {
			if (Comos.DEBUG)
				Log.e("Comos", ee.getMessage(), ee);

			ee.printStackTrace();
			puzzle = null;
		}

		// return the puzzle object or null
		return puzzle;

	}

	/**
	 * Stores the parsed puzzle and puzzletiles from xml into the DB.
	 * 
	 * @param puzzle
	 * @param puzzlePieces
	 */
	public void savePuzzle(Puzzle puzzle, ArrayList<PuzzleTile> puzzlePieces) {

		Random generator = new Random(new Date().getTime());
		// delete old ones and store new ones
		PuzzleDao puzzleDao = MainActivity.daoSession().getPuzzleDao();
		puzzleDao.deleteAll();
		puzzleDao.insert(puzzle);

		PuzzleTileDao puzzleTileDao = MainActivity.daoSession()
				.getPuzzleTileDao();
		puzzleTileDao.deleteAll();
		for (PuzzleTile t : puzzlePieces) {
			t.setVersion(puzzle.getVersion());
			t.setCurrentIndex(0);
			t.setFound(0);

			if (puzzle.getTurnable()) {
				int nextidx = generator.nextInt(4) + 1;
				t.setCurrentDirection(nextidx);
			} else {
				t.setCurrentDirection(1);
			}
			puzzleTileDao.insert(t);
		}

	}

	/**
	 * Sets the found counter on the tile.
	 * 
	 * @param pTile
	 */
	public void tileFound(PuzzleTile pTile) {
		PuzzleTileDao puzzleTileDao = MainActivity.daoSession()
				.getPuzzleTileDao();
		// get all found tiles
		String whereFound = PuzzleTileDao.Properties.Found.columnName + " > 0";
		List<PuzzleTile> found = puzzleTileDao.queryBuilder()
				.where(new WhereCondition.StringCondition(whereFound)).list();

		pTile.setFound(found.size() + 1);
	}

	/**
	 * Set the Solved date on the puzzle and stores it in the db
	 */
	public void setPuzzleCompleted() {
		mPuzzle.setSolveddate(new Date());
		MainActivity.daoSession().getPuzzleDao().update(mPuzzle);
	}

	/**
	 * Returns the Puzzle object from the db.
	 * 
	 * @return
	 */
	public Puzzle getPuzzle() {
		mPuzzle = MainActivity.daoSession().getPuzzleDao().loadAll().get(0);
		return mPuzzle;
	}

	public static Dialog mPuzzleTileDialog = null;
	public static Runnable mRunnable = null;

	/**
	 * Take a random tile that has not been found yet. With a likelihood of
	 * about two thirds, or if all tiles are found, no tile is returned.
	 * 
	 * @return
	 */
	public static PuzzleTile getRandomPuzzleTile() {
		PuzzleTileDao puzzleTileDao = MainActivity.daoSession()
				.getPuzzleTileDao();

		final List<PuzzleTile> notFoundTiles = puzzleTileDao
				.queryBuilder()
				.where(PuzzleTileDao.Properties.Found.eq(0))
				.list();

		// check if there are any tiles to show. If there aren't any, return
		// null so that no Tile pops up.
		if (notFoundTiles != null && notFoundTiles.size() > 0) {
			// generate the random number; only an index below the number of
			// unfound tiles returns a tile
			int n = (int) (notFoundTiles.size() * Comos.PUZZLE_RANDOMIZATION_FACTOR + 0.5);

			Random generator = new Random(new Date().getTime());
			int nextidx = generator.nextInt(n);
			if (Comos.DEBUG)
				Log.d("Comos", "getRandomPuzzleTile notFoundTiles:"
						+ notFoundTiles.size() + ", index:" + nextidx + ", n:" + n);
			if (nextidx < notFoundTiles.size()) {
				return notFoundTiles.get(nextidx);
			}
		}
		return null;
	}

	/**
	 * This method decides whether or not to show a PuzzleTile, depending on the
	 * settings. It delays the appearance and also decides how long the
	 * PuzzleTile is shown.
	 * 
	 * @param context
	 * @param parent
	 */
	public static void showPuzzleTile(Context context, final View parent) {
		boolean allowPuzzleTiles = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"pref_show_puzzle_tiles", true);
		if (allowPuzzleTiles) {
			final Context theContext = context;
			final PuzzleTile t = getRandomPuzzleTile();
			if (Comos.DEBUG)
				Log.d("Comos", "showPuzzleTile:" + t);
			if (t != null) {
				mRunnable = new Runnable() {

					@Override
					public void run() {
						PuzzleManager.doShowPuzzleTile(theContext, t, parent);
					}
				};
				// shown between a delay of 1 to 60 seconds
				long delay = new Random().nextInt(Comos.MAX_PUZZLE_DELAY) + 1;
				// and for a duration of 3-8 seconds
				long duration = new Random().nextInt(Comos.MAX_PUZZLE_DURATION) + 3;
				parent.postDelayed(mRunnable, delay * 1000);
				// hide the tile after the delay and after the duration
				parent.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (Comos.DEBUG)
							Log.d("Comos", "hiding PuzzleTile");
						hidePuzzleTile(theContext, parent);
					}
				}, delay * 1000 + duration * 1000);
				if (Comos.DEBUG)
					Log.d("Comos", "Delay:" + delay);
				if (Comos.DEBUG)
					Log.d("Comos", "Duration:" + duration);
			}
		}
	}

	/**
	 * Removes a PuzzleTile that is still waiting to be shown and cancels a
	 * PuzzleTile dialog that is still on screen.
	 * 
	 * @param context
	 * @param parent
	 */
	public static void hidePuzzleTile(Context context, final View parent) {
		if (Comos.DEBUG)
			Log.d("Comos", "hidePuzzleTile dialog:" + mPuzzleTileDialog);

		if (mRunnable != null) {
			parent.removeCallbacks(mRunnable);
			mRunnable = null;
		}
		// if dialog is still on screen, remove it
		if (mPuzzleTileDialog != null) {
			mPuzzleTileDialog.cancel();
			mPuzzleTileDialog = null;
		}
	}

	/**
	 * Shows a dialog with a PuzzleTile to click on. Acts as a help method for
	 * showPuzzleTile.
	 * 
	 * @param context
	 * @param t
	 * @param parent
	 */
	public static void doShowPuzzleTile(Context context, final PuzzleTile t,
			final View parent) {
		Activity a = (Activity) context;
		if (a.isFinishing() == false) {
			if (Comos.DEBUG)
				Log.d("Comos", "doShowPuzzleTile");
			final Context ctx = context;
			mRunnable = null;
			mPuzzleTileDialog = new Dialog(context);

			mPuzzleTileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPuzzleTileDialog.setContentView(R.layout.dialog_puzzle);
			final ImageView puzzle = (ImageView) mPuzzleTileDialog
					.findViewById(R.id.imageViewPuzzleTile);
			Bitmap bmImg = BitmapFactory.decodeByteArray(t.getTileImage(), 0,
					t.getTileImage().length);
			puzzle.setImageBitmap(bmImg);

			puzzle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPuzzleTileDialog != null) {

						mPuzzleTileDialog.findViewById(R.id.puzzleDialog)
								.setBackgroundColor(
										ctx.getResources().getColor(
												R.color.siemens_grey));
						TextView tv = (TextView) mPuzzleTileDialog
								.findViewById(R.id.puzzleButtonText);
						tv.setTextColor(ctx.getResources().getColor(
								R.color.siemens_red));
						// scale down and move the puzzleTile
						final ImageView imageViewPuzzleOnAnimation = (ImageView) mPuzzleTileDialog
								.findViewById(R.id.imageViewPuzzleTile);
						// get the root view
						if (parent != null && parent instanceof ViewGroup) {
							final View rootView = parent.getRootView();
							int[] fromLocation = new int[2];
							// calculate the position of the puzzle tile
							// relative to the root view
							int[] pos = new int[2];
							imageViewPuzzleOnAnimation
									.getLocationOnScreen(pos);
							int[] toLocation = new int[2];
							rootView.getLocationOnScreen(toLocation);
							int[] diffLocation = new int[2];
							diffLocation[0] = pos[0] - toLocation[0];
							diffLocation[1] = pos[1] - toLocation[1];

							imageViewPuzzleOnAnimation.getLayoutParams();

							ViewGroup.MarginLayoutParams lay = new ViewGroup.MarginLayoutParams(
									imageViewPuzzleOnAnimation.getLayoutParams());
							lay.setMargins(100, 10, 0, 0);

							Utils.convertViewLocation(
									(View) (imageViewPuzzleOnAnimation
											.getParent()), parent, fromLocation);
							// move the puzzle tile from the dialog to the root
							// view
							((ViewGroup) imageViewPuzzleOnAnimation.getParent())
									.removeView(imageViewPuzzleOnAnimation);
							((ViewGroup) rootView).addView(
									imageViewPuzzleOnAnimation, lay);

							((ViewGroup.MarginLayoutParams) imageViewPuzzleOnAnimation
									.getLayoutParams())
									.setMargins(diffLocation[0],
											diffLocation[1], 0, 0);
							float scale = 0.5f;
							ScaleAnimation scaleAnim = new ScaleAnimation(1,
									scale, 1, scale, imageViewPuzzleOnAnimation
											.getWidth() / 2,
									imageViewPuzzleOnAnimation.getHeight() / 2);
							scaleAnim.setDuration(800);
							scaleAnim.setFillAfter(true);

							int puzzleSquareHalf = 20;
							Path shrinkAndRelocateAnimationPath = new Path();
							shrinkAndRelocateAnimationPath.moveTo(0, 0);
							shrinkAndRelocateAnimationPath.quadTo(0,
									puzzleSquareHalf - diffLocation[1],
									10 - diffLocation[0],
									puzzleSquareHalf - diffLocation[1]);

							PathAnimation pha = new PathAnimation(
									shrinkAndRelocateAnimationPath);
							pha.setDuration(800);
							pha.setFillAfter(true);

							AnimationSet a = new AnimationSet(false);
							a.addAnimation(scaleAnim);
							a.addAnimation(pha);
							a.setDuration(800);
							a.setFillAfter(true);
							a.setAnimationListener(new PuzzleAnimationListener(
									imageViewPuzzleOnAnimation));
							imageViewPuzzleOnAnimation.startAnimation(a);
						}
						puzzleTileClicked(t);

						mPuzzleTileDialog.cancel();
						mPuzzleTileDialog = null;
					}
				}
			});

			Window window = mPuzzleTileDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setGravity(Gravity.BOTTOM);

			mPuzzleTileDialog.show();

		}

	}

	/**
	 * Update the PuzzleTile list with the currently clicked PuzzleTile and
	 * updated the found parameter.
	 * 
	 * @param t
	 */
	public static void puzzleTileClicked(PuzzleTile t) {

		PuzzleTileDao puzzleTileDao = MainActivity.daoSession()
				.getPuzzleTileDao();
		final List<PuzzleTile> foundTiles = puzzleTileDao
				.queryBuilder()
				.where(PuzzleTileDao.Properties.Found.gt(0))
				.list();
		// set the found value
		t.setFound(foundTiles != null ? foundTiles.size() + 1 : 1);
		// mark the tile as found
		puzzleTileDao.update(t);
	}

	private class PuzzleLoaderTask extends AsyncTask<String, Void, Puzzle> {

		Context context = null;

		public PuzzleLoaderTask(Context context) {
			this.context = context;
		}

		protected Puzzle doInBackground(String... url) {
			return loadPuzzleUpdate();
		}

		protected void onPostExecute(Puzzle fetchedPuzzle) {
			if (fetchedPuzzle != null) {
				mPuzzle = fetchedPuzzle;

				// show a dialog to the user so that he knows a new puzzle is
				// here
				AlertDialog alert = new AlertDialog.Builder(context)
						.setTitle(R.string.newPuzzleLoadedTitle)
						.setMessage(R.string.newPuzzleLoaded)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// do nothing - it's only an
										// information
									}
								}).create();
				alert.show();
			}
			if (Comos.DEBUG)
				Log.d("Comos",
						"PuzzleLoaderTask fetchedPuzzle("
								+ (mPuzzle != null ? mPuzzle.getVersion()
										: "No version)"));
		}

	}

}
