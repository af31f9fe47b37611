/*
 * Supplies Android resource IDs for the widget's grid, buttons and backgrounds, with lookups by
 * background choice and opacity level. The view IDs of a grid of four rows and seven columns are
 * grouped into one array per row and per kind of view, so a caller picks a row's array and indexes
 * it by column. A static block fills two read-only maps of labels, keyed by the same background
 * codes that WIDGET_BACKGROUNDS lists. getWidgetBackgroundDrawable picks one of five opacity
 * arrays by background code and indexes it by opacity. All values are fixed when the class loads,
 * and nothing changes afterwards.
 */
package net.norsano.android.launchx.pro.widget;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.norsano.android.launchx.pro.R;

/**
 * Final, so it cannot be subclassed; callers read everything through static members and never need
 * an instance.
 */
public final class LXWidgetResources {

	// ADJUSTABLE BACKGROUND
	public static final int WIDGET_BG_OLD_BACKGROUND = -1;

	/**
	 * Codes 0 to 4 each select their own opacity array in getWidgetBackgroundDrawable. The
	 * old-background code -1 has no array of its own and is handled by the switch default.
	 */
	public static final int WIDGET_BG_BLACK = 0;
	public static final int WIDGET_BG_BLACK_GRAD = 1;
	public static final int WIDGET_BG_DARK_BLUE = 2;
	public static final int WIDGET_BG_DARK_BLUE_GRAD = 3;
	public static final int WIDGET_BG_DARK_RED_GRAD = 4;


	// LAYOUT

	public static final int LAYOUT_WIDGET_LOADING = R.layout.widget_loading;

	/**
	 * Each row has four arrays (cell, item, icon, name), each with seven entries in column order.
	 * Index c in any of them refers to column c+1 of that row, so W_ROW_2_ICON_IDS[0] is the icon
	 * view of row 2, column 1.
	 */
	public static final int[] W_ROW_1_CELL_IDS = 
	{ R.id.w_row_1_cell_1, R.id.w_row_1_cell_2, R.id.w_row_1_cell_3, R.id.w_row_1_cell_4, R.id.w_row_1_cell_5, R.id.w_row_1_cell_6, R.id.w_row_1_cell_7 };

	public static final int[] W_ROW_1_ITEM_IDS = 
	{ R.id.w_row_1_item_1, R.id.w_row_1_item_2, R.id.w_row_1_item_3, R.id.w_row_1_item_4, R.id.w_row_1_item_5, R.id.w_row_1_item_6, R.id.w_row_1_item_7 };

	public static final int[] W_ROW_1_ICON_IDS = 
	{ R.id.w_row_1_icon_1, R.id.w_row_1_icon_2, R.id.w_row_1_icon_3, R.id.w_row_1_icon_4, R.id.w_row_1_icon_5, R.id.w_row_1_icon_6, R.id.w_row_1_icon_7 };

	public static final int[] W_ROW_1_NAME_IDS = 
	{ R.id.w_row_1_name_1, R.id.w_row_1_name_2, R.id.w_row_1_name_3, R.id.w_row_1_name_4, R.id.w_row_1_name_5, R.id.w_row_1_name_6, R.id.w_row_1_name_7 };

	public static final int[] W_ROW_2_CELL_IDS = 
	{ R.id.w_row_2_cell_1, R.id.w_row_2_cell_2, R.id.w_row_2_cell_3, R.id.w_row_2_cell_4, R.id.w_row_2_cell_5, R.id.w_row_2_cell_6, R.id.w_row_2_cell_7 };

	public static final int[] W_ROW_2_ITEM_IDS = 
	{ R.id.w_row_2_item_1, R.id.w_row_2_item_2, R.id.w_row_2_item_3, R.id.w_row_2_item_4, R.id.w_row_2_item_5, R.id.w_row_2_item_6, R.id.w_row_2_item_7 };

	public static final int[] W_ROW_2_ICON_IDS = 
	{ R.id.w_row_2_icon_1, R.id.w_row_2_icon_2, R.id.w_row_2_icon_3, R.id.w_row_2_icon_4, R.id.w_row_2_icon_5, R.id.w_row_2_icon_6, R.id.w_row_2_icon_7 };

	public static final int[] W_ROW_2_NAME_IDS = 
	{ R.id.w_row_2_name_1, R.id.w_row_2_name_2, R.id.w_row_2_name_3, R.id.w_row_2_name_4, R.id.w_row_2_name_5, R.id.w_row_2_name_6, R.id.w_row_2_name_7 };

	public static final int[] W_ROW_3_CELL_IDS = 
	{ R.id.w_row_3_cell_1, R.id.w_row_3_cell_2, R.id.w_row_3_cell_3, R.id.w_row_3_cell_4, R.id.w_row_3_cell_5, R.id.w_row_3_cell_6, R.id.w_row_3_cell_7 };

	public static final int[] W_ROW_3_ITEM_IDS = 
	{ R.id.w_row_3_item_1, R.id.w_row_3_item_2, R.id.w_row_3_item_3, R.id.w_row_3_item_4, R.id.w_row_3_item_5, R.id.w_row_3_item_6, R.id.w_row_3_item_7 };

	public static final int[] W_ROW_3_ICON_IDS = 
	{ R.id.w_row_3_icon_1, R.id.w_row_3_icon_2, R.id.w_row_3_icon_3, R.id.w_row_3_icon_4, R.id.w_row_3_icon_5, R.id.w_row_3_icon_6, R.id.w_row_3_icon_7 };

	public static final int[] W_ROW_3_NAME_IDS = 
	{ R.id.w_row_3_name_1, R.id.w_row_3_name_2, R.id.w_row_3_name_3, R.id.w_row_3_name_4, R.id.w_row_3_name_5, R.id.w_row_3_name_6, R.id.w_row_3_name_7 };

	public static final int[] W_ROW_4_CELL_IDS = 
	{ R.id.w_row_4_cell_1, R.id.w_row_4_cell_2, R.id.w_row_4_cell_3, R.id.w_row_4_cell_4, R.id.w_row_4_cell_5, R.id.w_row_4_cell_6, R.id.w_row_4_cell_7 };

	public static final int[] W_ROW_4_ITEM_IDS =
	{ R.id.w_row_4_item_1, R.id.w_row_4_item_2, R.id.w_row_4_item_3, R.id.w_row_4_item_4, R.id.w_row_4_item_5, R.id.w_row_4_item_6, R.id.w_row_4_item_7 };

	public static final int[] W_ROW_4_ICON_IDS = 
	{ R.id.w_row_4_icon_1, R.id.w_row_4_icon_2, R.id.w_row_4_icon_3, R.id.w_row_4_icon_4, R.id.w_row_4_icon_5, R.id.w_row_4_icon_6, R.id.w_row_4_icon_7 };

	public static final int[] W_ROW_4_NAME_IDS = 
	{ R.id.w_row_4_name_1, R.id.w_row_4_name_2, R.id.w_row_4_name_3, R.id.w_row_4_name_4, R.id.w_row_4_name_5, R.id.w_row_4_name_6, R.id.w_row_4_name_7 };

	/**
	 * Seven dot view IDs in position order; the direct and ordinary dot sets are separate arrays
	 * of equal length, so the same index can address both.
	 */
	public static final int[] LAYOUT_DIRECT_SCREEN_DOTS_IDS = 
	{ R.id.widget_direct_screen_dot_1, R.id.widget_direct_screen_dot_2, R.id.widget_direct_screen_dot_3, R.id.widget_direct_screen_dot_4, R.id.widget_direct_screen_dot_5, R.id.widget_direct_screen_dot_6, R.id.widget_direct_screen_dot_7 };

	public static final int[] LAYOUT_SCREEN_DOTS_IDS = 
	{ R.id.widget_screen_dot_1, R.id.widget_screen_dot_2, R.id.widget_screen_dot_3, R.id.widget_screen_dot_4, R.id.widget_screen_dot_5, R.id.widget_screen_dot_6, R.id.widget_screen_dot_7 };

	/**
	 * The button drawable arrays hold ten entries and have no zero slot. Index 0 is the op10
	 * drawable, index 8 is op90 and index 9 is the plain drawable, so valid indexes run 0 to 9,
	 * one fewer than in the background arrays below.
	 */
	public static final int[] DRAWABLE_IDS_SCREEN_DOT_LARGE_BTN = 
	{ R.drawable.widget_screen_dot_large_btn_op10, R.drawable.widget_screen_dot_large_btn_op20, R.drawable.widget_screen_dot_large_btn_op30, R.drawable.widget_screen_dot_large_btn_op40, R.drawable.widget_screen_dot_large_btn_op50, R.drawable.widget_screen_dot_large_btn_op60, R.drawable.widget_screen_dot_large_btn_op70, R.drawable.widget_screen_dot_large_btn_op80, R.drawable.widget_screen_dot_large_btn_op90, R.drawable.widget_screen_dot_large_btn };

	public static final int[] DRAWABLE_IDS_LEFT_BTN = 
	{ R.drawable.widget_left_button_op10, R.drawable.widget_left_button_op20, R.drawable.widget_left_button_op30, R.drawable.widget_left_button_op40, R.drawable.widget_left_button_op50, R.drawable.widget_left_button_op60, R.drawable.widget_left_button_op70, R.drawable.widget_left_button_op80, R.drawable.widget_left_button_op90, R.drawable.widget_left_button };

	public static final int[] DRAWABLE_IDS_RIGHT_BTN = 
	{ R.drawable.widget_right_button_op10, R.drawable.widget_right_button_op20, R.drawable.widget_right_button_op30, R.drawable.widget_right_button_op40, R.drawable.widget_right_button_op50, R.drawable.widget_right_button_op60, R.drawable.widget_right_button_op70, R.drawable.widget_right_button_op80, R.drawable.widget_right_button_op90, R.drawable.widget_right_button };

	public static final int[] DRAWABLE_IDS_SETTINGS_BTN =
	{ R.drawable.widget_settings_button_op10, R.drawable.widget_settings_button_op20, R.drawable.widget_settings_button_op30, R.drawable.widget_settings_button_op40, R.drawable.widget_settings_button_op50, R.drawable.widget_settings_button_op60, R.drawable.widget_settings_button_op70, R.drawable.widget_settings_button_op80, R.drawable.widget_settings_button_op90, R.drawable.widget_settings_button };

	/**
	 * Holds rows 2 to 4 only, so index r maps to row r+2; row 1 has no entry here.
	 */
	public static final int[] LAYOUT_ROWS_IDS = { R.id.widget_row_2_layout, R.id.widget_row_3_layout, R.id.widget_row_4_layout }; 

	/**
	 * Lists each background code once, with -1 last, and every code in it is also a key in both
	 * label maps.
	 */
	public static final int[] WIDGET_BACKGROUNDS = { WIDGET_BG_BLACK, WIDGET_BG_BLACK_GRAD, WIDGET_BG_DARK_BLUE, WIDGET_BG_DARK_BLUE_GRAD, WIDGET_BG_DARK_RED_GRAD, WIDGET_BG_OLD_BACKGROUND };

	/**
	 * Keyed by background code, filled in the static block and wrapped as unmodifiable, so a put
	 * on it throws UnsupportedOperationException.
	 */
	public static final Map<Integer, String> WIDGET_BG_DESCRIPTIONS_MAP;
	public static final Map<Integer, String> WIDGET_BG_SUBTITLES_MAP;

	/**
	 * Each background array has eleven entries. Index 0 holds 0 rather than a drawable (Android
	 * never assigns 0 as a resource ID), indexes 1 to 9 hold the op10 to op90 drawables and index
	 * 10 the plain one. An opacity of 3 therefore yields the op30 drawable.
	 */
	public static final int[] WIDGET_BG_BLACK_GRAD_IDS = { 
	0, 
	R.drawable.widget_bg_black_grad_op10, 
	R.drawable.widget_bg_black_grad_op20, 
	R.drawable.widget_bg_black_grad_op30, 
	R.drawable.widget_bg_black_grad_op40, 
	R.drawable.widget_bg_black_grad_op50, 
	R.drawable.widget_bg_black_grad_op60, 
	R.drawable.widget_bg_black_grad_op70, 
	R.drawable.widget_bg_black_grad_op80, 
	R.drawable.widget_bg_black_grad_op90, 
	R.drawable.widget_bg_black_grad 
	};

	public static final int[] WIDGET_BG_BLACK_IDS = { 
	0, 
	R.drawable.widget_bg_black_op10, 
	R.drawable.widget_bg_black_op20, 
	R.drawable.widget_bg_black_op30, 
	R.drawable.widget_bg_black_op40, 
	R.drawable.widget_bg_black_op50, 
	R.drawable.widget_bg_black_op60, 
	R.drawable.widget_bg_black_op70, 
	R.drawable.widget_bg_black_op80, 
	R.drawable.widget_bg_black_op90, 
	R.drawable.widget_bg_black 
	};

	public static final int[] WIDGET_BG_DARK_BLUE_IDS = { 
	0, 
	R.drawable.widget_bg_dark_blue_op10, 
	R.drawable.widget_bg_dark_blue_op20, 
	R.drawable.widget_bg_dark_blue_op30, 
	R.drawable.widget_bg_dark_blue_op40, 
	R.drawable.widget_bg_dark_blue_op50, 
	R.drawable.widget_bg_dark_blue_op60, 
	R.drawable.widget_bg_dark_blue_op70, 
	R.drawable.widget_bg_dark_blue_op80, 
	R.drawable.widget_bg_dark_blue_op90, 
	R.drawable.widget_bg_dark_blue 
	};

	public static final int[] WIDGET_BG_DARK_BLUE_GRAD_IDS = { 
	0, 
	R.drawable.widget_bg_dark_blue_grad_op10, 
	R.drawable.widget_bg_dark_blue_grad_op20, 
	R.drawable.widget_bg_dark_blue_grad_op30, 
	R.drawable.widget_bg_dark_blue_grad_op40, 
	R.drawable.widget_bg_dark_blue_grad_op50, 
	R.drawable.widget_bg_dark_blue_grad_op60, 
	R.drawable.widget_bg_dark_blue_grad_op70, 
	R.drawable.widget_bg_dark_blue_grad_op80, 
	R.drawable.widget_bg_dark_blue_grad_op90, 
	R.drawable.widget_bg_dark_blue_grad 
	};

	public static final int[] WIDGET_BG_DARK_RED_GRAD_IDS = { 
	0, 
	R.drawable.widget_bg_dark_red_grad_op10, 
	R.drawable.widget_bg_dark_red_grad_op20, 
	R.drawable.widget_bg_dark_red_grad_op30, 
	R.drawable.widget_bg_dark_red_grad_op40, 
	R.drawable.widget_bg_dark_red_grad_op50, 
	R.drawable.widget_bg_dark_red_grad_op60, 
	R.drawable.widget_bg_dark_red_grad_op70, 
	R.drawable.widget_bg_dark_red_grad_op80, 
	R.drawable.widget_bg_dark_red_grad_op90, 
	R.drawable.widget_bg_dark_red_grad 
	};

	static {
		
		// Filled through a local mutable map first, because a static final field can be assigned
		// only once; the field then receives the read-only view.
		Map<Integer, String> descriptionsMap = new HashMap<Integer, String>();
		descriptionsMap.put(WIDGET_BG_BLACK, "Black");
		descriptionsMap.put(WIDGET_BG_BLACK_GRAD, "Black (gradient)");
		descriptionsMap.put(WIDGET_BG_DARK_BLUE, "Dark blue");
		descriptionsMap.put(WIDGET_BG_DARK_BLUE_GRAD, "Dark blue (gradient)");
		descriptionsMap.put(WIDGET_BG_DARK_RED_GRAD, "Dark red (gradient)");
		descriptionsMap.put(WIDGET_BG_OLD_BACKGROUND, "Old background");

		WIDGET_BG_DESCRIPTIONS_MAP = Collections.unmodifiableMap(descriptionsMap);


		Map<Integer, String> subtitlesMap = new HashMap<Integer, String>();
		subtitlesMap.put(WIDGET_BG_BLACK, "solid black");
		subtitlesMap.put(WIDGET_BG_BLACK_GRAD, "from dark gray to black");
		subtitlesMap.put(WIDGET_BG_DARK_BLUE, "solid dark blue");
		subtitlesMap.put(WIDGET_BG_DARK_BLUE_GRAD, "from dark to darker blue");
		subtitlesMap.put(WIDGET_BG_DARK_RED_GRAD, "from dark red to black");
		// The old-background code -1 is a key like the others, so a lookup for it returns this
		// text even though it has no opacity array.
		subtitlesMap.put(WIDGET_BG_OLD_BACKGROUND, "Customizable background [NOT RECOMMENDED: consumes a lot of memory!]");

		WIDGET_BG_SUBTITLES_MAP = Collections.unmodifiableMap(subtitlesMap);
		
	}

	/**
	 * Returns the ID of the drawable resource used for the widget's background according to the user's chosen background 
	 * and opacity level. Unknown backgrounds fall back to the black gradient.
	 */
	public static final int getWidgetBackgroundDrawable(int widgetBackground, int widgetOpacity) {
		
		int ret;
		
		// The case labels are the compile-time int constants declared above, so -1 and every code
		// outside 0 to 4 reach default.
		switch (widgetBackground) {
			// widgetOpacity serves directly as the array index, so it must lie in 0 to 10 or the
			// lookup throws ArrayIndexOutOfBoundsException. For example, (WIDGET_BG_DARK_BLUE, 5)
			// reads widget_bg_dark_blue_op50.
			case WIDGET_BG_BLACK: ret = WIDGET_BG_BLACK_IDS[widgetOpacity]; break;
			case WIDGET_BG_BLACK_GRAD: ret = WIDGET_BG_BLACK_GRAD_IDS[widgetOpacity]; break;
			case WIDGET_BG_DARK_BLUE: ret = WIDGET_BG_DARK_BLUE_IDS[widgetOpacity]; break;
			case WIDGET_BG_DARK_BLUE_GRAD: ret = WIDGET_BG_DARK_BLUE_GRAD_IDS[widgetOpacity]; break;
			case WIDGET_BG_DARK_RED_GRAD: ret = WIDGET_BG_DARK_RED_GRAD_IDS[widgetOpacity]; break;
			// WIDGET_BG_OLD_BACKGROUND lands here as well, so asking for it returns a
			// black-gradient drawable. With opacity 0, every branch returns 0.
			default: ret = WIDGET_BG_BLACK_GRAD_IDS[widgetOpacity]; break;
		}
		
		return ret;
	}
}
