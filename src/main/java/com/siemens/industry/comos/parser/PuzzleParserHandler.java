/*
 * Reads a puzzle description from SAX events. The "GetPuzzle" element creates the Puzzle, scalar
 * elements fill its rows, columns, piece size, version and flags, and each "Piece" element decodes
 * Base64 image bytes into a new tile. Status text sets the success and no-update flags. After
 * parsing, getPuzzle derives the overall size and turnability, and getPuzzleTiles finishes the
 * tiles from the puzzle. getPuzzle should therefore be called first if the tiles are to carry the
 * derived turnable value.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.siemens.industry.comos.data.Puzzle;
import com.siemens.industry.comos.data.PuzzleTile;
import com.siemens.industry.comos.util.Comos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PuzzleParserHandler extends DefaultHandler {

	protected StringBuilder builder;

	protected ArrayList<PuzzleTile> mTiles;
	protected Puzzle mPuzzle;
	/**
	 * True only if a Status element had exactly the text "success".
	 */
	protected boolean mSuccess;
	protected boolean mNoUpdate;
	protected Context mContext;
	protected String mLanguage;
	protected SimpleDateFormat dateFormat;

	public PuzzleParserHandler(Context context) {
		builder = new StringBuilder();
		mTiles = new ArrayList<PuzzleTile>();
		mPuzzle = null;
		mSuccess = false;
		mNoUpdate = false;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss",
				Locale.UK);
		mContext = context;
	}

	/**
	 * Requires a parsed GetPuzzle element, because each tile copies the puzzle's turnable flag and
	 * tile size.
	 */
	public ArrayList<PuzzleTile> getPuzzleTiles() {

		for (int i = 0; i < mTiles.size(); i++) {
			PuzzleTile tile = mTiles.get(i);
			// The target index is the 1-based document order of the Piece elements, so the third
			// Piece gets 3.
			tile.setTargetIndex(i + 1);
			tile.setTurnable(mPuzzle.getTurnable());
			tile.setInnerHeight(mPuzzle.getTilesize());
			tile.setInnerWidth(mPuzzle.getTilesize());
		}

		return mTiles;
	}

	public Puzzle getPuzzle() {
		// For example, 4 columns and 3 rows of size 100 give 400 by 300. Turnable is overwritten
		// below and is true only when both columns and rows exceed 6: 7 by 7 is turnable, while 6
		// by 8 is not, whatever the Turnable element said.
		mPuzzle.setWidth(mPuzzle.getColumns() * mPuzzle.getTilesize());
		mPuzzle.setHeight(mPuzzle.getRows() * mPuzzle.getTilesize());
		mPuzzle.setTurnable(mPuzzle.getColumns() > 6 && mPuzzle.getRows() > 6);
		return mPuzzle;
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (builder != null) {
			builder.append(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("GetPuzzle")) {
			mPuzzle = new Puzzle();
		} else if (localName.equals("Status") || localName.equals("Piece")
				|| localName.equals("Competition") || localName.equals("Rows")
				|| localName.equals("Columns") || localName.equals("Turnable")
				|| localName.equals("Version")
				|| localName.equals("PieceSize")) {

			builder = new StringBuilder();

		} else {
			builder = null;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// theString stays null when the element's text was not collected; the branches below use
		// it unchecked, so they rely on startElement having opened a buffer for these elements.
		String theString = null;

		if (builder != null) {
			theString = builder.toString();
		}

		if (localName.equals("Status")) {
			if (theString.equals("success")) {
				mSuccess = true;
			}
			if (theString.equals("no-update")) {
				mNoUpdate = true;
			}
		} else if (localName.equals("Version")) {
			mPuzzle.setVersion(Integer.valueOf(theString));
		} else if (localName.equals("Competition")) {
			// Boolean.valueOf yields true only for "true" in any letter case; any other text gives
			// false.
			mPuzzle.setCompetition(Boolean.valueOf(theString));
		} else if (localName.equals("Rows")) {
			mPuzzle.setRows(Integer.valueOf(theString));
		} else if (localName.equals("Columns")) {
			mPuzzle.setColumns(Integer.valueOf(theString));
		} else if (localName.equals("PieceSize")) {
			mPuzzle.setTilesize(Integer.valueOf(theString));
		} else if (localName.equals("Turnable")) {
			mPuzzle.setTurnable(Boolean.valueOf(theString));
		} else if (localName.equals("Piece")) {

			// The tile size is read when each tile is created, so PieceSize must appear before the
			// Piece elements.
			byte[] pictureData = Base64.decode(theString, Base64.DEFAULT);
			PuzzleTile puzzleTile = createPuzzleTile();
			puzzleTile.setTileImage(pictureData);
			mTiles.add(puzzleTile);

		} else {
			builder = null;
		}
	}

	protected PuzzleTile createPuzzleTile() {
		PuzzleTile tile = new PuzzleTile();
		tile.setFound(0);
		tile.setCurrentDirection(1);
		tile.setPaddingBottom(Comos.PUZZLE_TILE_PADDING);
		tile.setPaddingTop(Comos.PUZZLE_TILE_PADDING);
		tile.setPaddingLeft(Comos.PUZZLE_TILE_PADDING);
		tile.setPaddingRight(Comos.PUZZLE_TILE_PADDING);
		// Each side adds the padding twice: with tile size 100 and padding p, width and height are
		// both 100 + 2p.
		tile.setWidth(mPuzzle.getTilesize() + 2 * Comos.PUZZLE_TILE_PADDING);
		tile.setHeight(mPuzzle.getTilesize() + 2 * Comos.PUZZLE_TILE_PADDING);
		return tile;
	}

	/**
	 * Returns null for null, empty or unparseable text; the pattern uses hh, an hour from 1 to 12,
	 * with no AM/PM field.
	 */
	protected Date parseDate(String dateString) {

		Date date = null;

		if (dateString != null) {

			try {
				if (dateString.length() > 0) {
					date = dateFormat.parse(dateString);
				}
			} catch (Exception e) {
				Log.e("Comos", "Fehler beim Parsen", e);
			}
		}

		return date;
	}
}
