/*
 * Holds a context and a current font name. Every setter loads fonts/<name>.ttf from that context's
 * assets into the shared _font field, then passes that Typeface to one view or to each view of an
 * array. The name starts as Roboto-Black and changes only through useCustomTypeFace. All later
 * calls use the last name given until another one is set.
 */
package com.obmetra.nepalfmradio.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Loads a font from assets/fonts/<name>.ttf and applies it to text views, buttons and edit texts.
 */
public class TypeFaceUtility {

	/**
	 * Used only to reach getAssets, and held for the life of this object.
	 */
	private Context _activity;
	/**
	 * The last Typeface loaded. Every setter applies whatever this holds after setUpFont, which
	 * can be a value left over from an earlier call.
	 */
	private Typeface _font;
	private boolean _usingCustomFont = false;
	private String _customFontName = "Roboto-Black";

	/**
	 * Bare names in the form useCustomTypeFace expects; for example, passing LATO_REG loads
	 * fonts/Lato-Reg.ttf.
	 */
	public static String MONTSERRAT_REGULAR = "Montserrat-Regular";

	public static String LATO_REG = "Lato-Reg";
	/**
	 * Style codes 0 to 16 passed as typefaceStyle.
	 */
	public final static int BLACK = 0;
	public  final static int BLACK_ITALIC = 1;
	public  final static int BOLD = 2;
	public  final static int BOLD_CONDENSED = 3;
	public  final static int BOLD_CONDENSED_ITALIC = 4;
	public  final static int BOLD_ITALIC = 5;
	public  final static int CONDENSED = 6;
	public  final static int CONDENSED_ITALIC = 7;
	public  final static int ITALIC = 8;
	public  final static int LIGHT = 9;
	public  final static int LIGHT_ITALIC = 10;
	public  final static int MEDIUM = 11;
	public  final static int MEDIUM_ITALIC = 12;
	public  final static int REGULAR = 13;
	public  final static int THIN = 14;
	public  final static int THIN_ITALIC = 15;
	public final static  int CUSTOM = 16;

	/**
	 * The context must still allow asset access for as long as setters are called on this object.
	 */
	public TypeFaceUtility(Context activity) {
		setActivity(activity);
	}

	/**
	 * Give a bare font name; setUpFont adds the "fonts/" prefix and ".ttf" suffix.
	 */
	public void useCustomTypeFace(String fontPathName) {
		// Neither call loads anything; the font is read by the next setter that runs.
		customFontOn();
		setCustomFontName(fontPathName);
	}

	/**
	 * Only clears the flag; _customFontName keeps its value.
	 */
	public void turnOffCustomTypeFace() {
		_usingCustomFont = false;
	}

	public void setTextTypeFace(TextView textview, int typefaceStyle) {
		setUpFont(typefaceStyle);
		// If the load failed and nothing was ever loaded, null is what goes to setTypeface.
		textview.setTypeface(getTypeFace());
	}

	/**
	 * Every view in the array gets the same Typeface, loaded once for the call.
	 */
	public void setGroupOfTextTypeFace(TextView[] textviews, int typefaceStyle) {
		setUpFont(typefaceStyle);
		// An empty array still triggers a load but changes no view; a null array throws
		// NullPointerException at the loop.
		for (TextView text : textviews) {
			text.setTypeface(getTypeFace());
		}
	}

	public void setButtonTypeFace(Button button, int typefaceStyle) {
		setUpFont(typefaceStyle);
		button.setTypeface(getTypeFace());
	}

	public void setGroupOfButtonsTypeFace(Button[] buttons, int typefaceStyle) {
		setUpFont(typefaceStyle);
		for (Button button : buttons) {
			button.setTypeface(getTypeFace());
		}
	}

	public void setEditTextTypeFace(EditText edit, int typefaceStyle) {
		setUpFont(typefaceStyle);
		edit.setTypeface(getTypeFace());
	}

	public void setGroupOfEditTextTypeFace(EditText[] edits, int typefaceStyle) {
		setUpFont(typefaceStyle);
		for (EditText edit : edits) {
			edit.setTypeface(getTypeFace());
		}
	}

	private void setUpFont(int typefaceStyle) {

			// The file depends only on the current font name, e.g. "Roboto-Black" gives
			// fonts/Roboto-Black.ttf.
			String font = "fonts/" + getCustomFontName() + ".ttf";
			try {
				// Reloaded from assets on every call.
				_font = Typeface.createFromAsset(getActivity().getAssets(), font);
			} catch (Exception e) {
				// After a failure _font keeps its previous value, null if nothing has loaded yet.
				Log.e("TypeFaceUtility", e.getMessage());
			}
		
	}

	private void setCustomFontName(String path) {
		// Stored as given, with setUpFont adding the folder and extension, so a name that already
		// ends in .ttf gives fonts/x.ttf.ttf.
		_customFontName = path;
	}

	private String getCustomFontName() {
		return _customFontName;
	}

	private void setActivity(Context activity) {
		_activity = activity;
	}

	private Context getActivity() {
		return _activity;
	}

	private Typeface getTypeFace() {
		return _font;
	}

	private void customFontOn() {
		_usingCustomFont = true;
	}

	private boolean usingCustomFont() {
		return _usingCustomFont;
	}

}
