/*
 * Builds the new-file screen: a toolbar with a back button, a horizontal bar of three type tabs
 * (document, presentation, spreadsheet, left to right) and a scroll panel showing the template for
 * the selected type. The constructor loads the template tables, inflates the layout, builds the
 * tab bar and the first panel from currTab, then creates the gesture detector. Tab clicks and
 * horizontal flings switch tabs in the same steps: drop the other two panels, recolor labels and
 * icons, show one indicator, build the chosen panel if it is absent and place it in the scroll
 * container.
 */
package com.syrotro.ui.launchui.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrotro.office.R;

/**
 * Serves as its own click listener for the tab buttons, tab rows and back button, and as the
 * gesture listener whose only active callback is onFling.
 */
public class TemplateFrameStartLayout extends LinearLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener
{
	/**
	 * Per-type template tables filled by intiData; file name, preview drawable id and name string
	 * id correspond by position, and initTemplate reads only position 0.
	 */
	private String[] ssFile;
	private String[] wpFile;
	private String[] pgFile;
	private int[] ssPreview;
	private int[] wpPreview;
	private int[] pgPreview;
	private int[] ssName;
	private int[] wpName;
	private int[] pgName;
	/**
	 * Tab icon buttons returned by addLeftItem; each tab change swaps their backgrounds between
	 * the default and the selected drawable.
	 */
	private ImageButton wpButton;
	private ImageButton ssButton;
	private ImageButton pgButton;
	private GestureDetector detector;
	/**
	 * Tab labels, assigned inside addLeftItem by index (0 document, 1 spreadsheet, 2
	 * presentation); they stay null until resizeView runs, so setupViews must style them only
	 * after it.
	 */
	private TextView ssText;
	private TextView wpText;
	private TextView pgText;
	/**
	 * Tab bar found in the inflated layout as _navbar; resizeView clears and refills it.
	 */
	private LinearLayout mQzLeftNavBar;
	/**
	 * Template panels per type; after any tab change at most the current one is non-null, because
	 * the other two are emptied and set to null, so entering a different tab always builds a fresh
	 * panel.
	 */
	private LinearLayout wpTemplateLayout;
	private LinearLayout ssTemplateLayout;
	private LinearLayout pgTemplateLayout;
	/**
	 * Row containers of the tabs, also registered as click targets so a tap anywhere on a row
	 * selects that tab.
	 */
	private LinearLayout ssLayout;
	private LinearLayout wpLayout;
	private LinearLayout pgLayout;
	/**
	 * Three indicator images indexed like the labels; every tab change makes exactly one of them
	 * VISIBLE.
	 */
	private ImageView[] array;
	final GradientDrawable gBtnWp = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.argb(255, 15, 135, 200), Color.argb(255, 25, 165, 235)});
	final GradientDrawable gBtnPg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.argb(255, 245, 68, 51), Color
			.argb(255, 252, 131, 47)});
	final GradientDrawable gBtnSs = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color
			.argb(255, 91, 153, 3), Color.argb(255, 134, 221, 10)});
	/**
	 * Scroll view (_container) that holds one template panel at a time; every switch removes all
	 * its children before adding the new panel.
	 */
	private ScrollView mQzRightWindowContainer;
	/**
	 * Display size in pixels taken in the constructor and reused whenever a panel or tab item is
	 * sized.
	 */
	int width = 0;
	int height = 0;
	/**
	 * Selected tab: 0 document, 1 spreadsheet, 2 presentation; any other value leaves the scroll
	 * container empty in setupViews.
	 */
	private int currTab;
	/**
	 * Kept so the back button can finish it.
	 */
	private Activity activity;

	/**
	 * Order matters: intiData fills the tables initRightLayout reads, the display size is needed
	 * before the bar and panel are sized, and the inflated view must be added before setupViews
	 * because findViewById searches this layout's children.
	 */
	public TemplateFrameStartLayout(Activity activity, int currTab)
	{
		super(activity);
		this.currTab = currTab;
		intiData();
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		width = windowManager.getDefaultDisplay().getWidth();
		height = windowManager.getDefaultDisplay().getHeight();
		this.activity = activity;
		View view = inflate(activity, R.layout._phone_newcreateshow1, null);
		// The back button is routed to onClick, where it is recognised by its id; the list and
		// insert toolbar buttons are hidden on this screen.
		View back = view.findViewById(R.id._back_file_manager);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		view.findViewById(R.id._toolbar_btn_list).setVisibility(View.GONE);
		view.findViewById(R.id._toolbar_btn_insert).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id._toolbar_title);
		title.setText(activity.getResources().getString(R.string._phone_new_file));
		// -1, -1 means MATCH_PARENT in both directions.
		addView(view, -1, -1);
		setupViews(width, height);
		// Created last; dispatchTouchEvent, onTouch and onTouchEvent all dereference it.
		detector = new GestureDetector(this);
	}

	/**
	 * Appends one template tile to parent: a preview image of exactly width by height above its
	 * name, stacked in a column of the given width. type picks the background with the same
	 * meaning as initRightLayout's index (0 spreadsheet, 1 document, anything else presentation).
	 * The name string resolved from its id goes to ImageTextView.setContent together with the
	 * drawable id and file name, and is also shown as one ellipsized line under the image.
	 */
	private void addItemLayout(LinearLayout parent, int width, int height, int id, int name, String file,
		int type){
		LinearLayout itemLayout = new LinearLayout(getContext());
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		ImageTextView imageView = new ImageTextView(getContext(),type);
		switch (type)
		{
		case 0:
			imageView.setBackgroundResource(R.drawable._phone_template_item_background_ss);
			break;
		case 1:
			imageView.setBackgroundResource(R.drawable._phone_template_item_background_wp);
			break;
		default:
			imageView.setBackgroundResource(R.drawable._phone_template_item_background_pg);
			break;
		}
		String preview = getContext().getResources().getString(name);
		imageView.setContent(id, preview, file);
		TextView textView = new TextView(getContext());
		textView.setText(preview);
		textView.setTextColor(getContext().getResources().getColor(R.color._phone_new_refrontcolor));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen._phone_frontsize));
		textView.setPadding(0, 10, 0, 0);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		itemLayout.addView(imageView, width, height);
		itemLayout.addView(textView, -1, -2);
		parent.addView(itemLayout, width, -2);
	}

	/**
	 * Fills the row current with a scaled icon, a 15-pixel spacer and the label, wraps it in a
	 * FrameLayout a third of the display width wide, appends that and a 2 by 40 separator to
	 * parent, and returns the icon button. index chooses the label field and the indicator slot,
	 * so 0, 1 and 2 must each be passed once before setupViews uses those fields.
	 */
	private ImageButton addLeftItem(LinearLayout parent, LinearLayout current, int height, int id, int name, int index)
	{
		FrameLayout layout = new FrameLayout(getContext());
		parent.setGravity(Gravity.CENTER_VERTICAL);
		current.setOrientation(LinearLayout.HORIZONTAL);
		current.setGravity(Gravity.CENTER);
		int ImageWidth = 88;
		int imageHeight = 60;
		// Sizing example: height 200 gives offset 140, imageHeight stays 60 and the icon is 30
		// wide; height 100 gives offset 40, clamping imageHeight to 40 and the icon width to 20.
		int offset = height - imageHeight;
		if (imageHeight > offset)
		{
			imageHeight = offset;
		}
		if (ImageWidth <= offset)
		{
			offset = (height - ImageWidth) / 3;
		}
		ImageButton imageBtn = new ImageButton(getContext());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// The bitmap is decoded only for its pixel size; the height-to-width ratio keeps the
		// icon's aspect, e.g. a 96x128 image gives about 1.33, so a 30-wide icon becomes 40 tall.
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), id, opts);
		float i = (float) opts.outHeight / (float) opts.outWidth;
		bitmap.recycle();
		imageBtn.setBackgroundResource(id);
		int imageLayoutW = imageHeight / 2;
		int imageLayoutH = (int) (imageLayoutW * i) ;
		current.addView(imageBtn, imageLayoutW, imageLayoutH);
		View v = new View(getContext());
		v.setBackgroundColor(0xFFFFFFFF & 0x00000000);
		current.addView(v, 15, -1);
		TextView textView = new TextView(getContext());
		textView.setText(name);
		textView.setSingleLine(true);
		textView.setTextColor(0xFF787878);
		//fontSize
		int fontSize = 8;
		fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, getResources().getDisplayMetrics());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._phone_topfrontsize));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Each index fills a different field and all three add the label the same way, wrapping
		// its text height to the row.
		if (index == 0)
		{
			wpText = textView;
			current.addView(textView, -2, -1);
		}
		if (index == 1)
		{
			ssText = textView;
			current.addView(textView, -2, -1);
		}
		if (index == 2)
		{
			pgText = textView;
			current.addView(textView, -2, -1);
		}
		layout.addView(current, -1, -1);
		LinearLayout tip = new LinearLayout(getContext());
		// Indicator for this tab, hidden until resizeView or a tab change makes it visible.
		array[index] = new ImageView(getContext());
		array[index].setVisibility(View.GONE);
		array[index].setBackgroundResource(R.drawable._phone_icon_word);
		tip.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tip.addView(array[index], 16, 24);
		// width here is the display-width field, not a parameter, so the three tabs split the
		// screen width equally.
		parent.addView(layout, width / 3, -1);
		View view = new View(getContext());
		view.setBackgroundResource(R.color._phone_separate);
		parent.addView(view, 2, 40);
		return imageBtn;
	}

	// index: 0 = spreadsheet, 1 = document, 2 = presentation
	private LinearLayout initRightLayout(int width, int height, int index)
	{
		// Builds a vertical panel with 10-pixel padding holding the template row chosen by index.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(10, 10, 10, 10);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView category = new TextView(getContext());
		category.setPadding(0, 10, 0, 10);
		category.setText(R.string._basic);
		category.setTextColor(getContext().getResources().getColor(R.color._phone_new_frontcolor));
		category.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen._phone_frontsize));
		View view = new View(getContext());
		view.setBackgroundResource(R.color._phone_separate);
		// An index outside 0..2 yields a panel with only the trailing spacer.
		switch (index)
		{
		case 0:
			initTemplate(layout, width, ssPreview, ssName, ssFile, index);
			break;
		case 1:
			initTemplate(layout, width, wpPreview, wpName, wpFile, index);
			break;
		case 2:
			initTemplate(layout, width, pgPreview, pgName, pgFile, index);
			break;
		}
		// The 150-pixel blank view at the end leaves room below the last tile when scrolled to the
		// bottom.
		TextView tvEmpty = new TextView(getContext());
		layout.addView(tvEmpty, -1, 150);
		return layout;
	}

	/**
	 * Adds one padded row holding the first template of the given tables; only position 0 of ids,
	 * names and files is read, so each array needs at least one entry. Tile width is two sevenths
	 * of the display width and its height follows the first preview's aspect: width 1080 gives
	 * side padding 45, tile width 308 and, for a 3:4 preview, a tile height of 410.
	 */
	private void initTemplate(LinearLayout layout, int width, int[] ids, int[] names, String[] files, int index)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), ids[0], opts);
		float iniHeight = (float) opts.outHeight / (float) opts.outWidth;
		bitmap.recycle();
		// width / 24 in integer steps, used as left and right padding of the row.
		int even = width / 4 / 2 / 3;
		int interval = width * 2 / 7;
		LinearLayout lt2 = new LinearLayout(getContext());
		lt2.setPadding(even, 30, even, 10);
		addItemLayout(lt2, interval, (int) (interval * iniHeight), ids[0], names[0], files[0], index);
		View v = new View(getContext());
		layout.addView(lt2);
		TextView mode = new TextView(getContext());
		mode.setPadding(0, 10, 0, 10);
		mode.setText(R.string._mode);
		mode.setTextColor(getContext().getResources().getColor(R.color._phone_new_frontcolor));
		mode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen._phone_frontsize));
		View view = new View(getContext());
		view.setBackgroundResource(R.color._phone_separate);
	}

	/**
	 * Fills each per-type table with a single entry; the file names are plain strings handed on to
	 * the tiles unchanged.
	 */
	private void intiData()
	{
		wpPreview = new int[]{R.drawable._phone_wppreview_00};
		ssPreview = new int[]{R.drawable._phone_sspreview_00};
		pgPreview = new int[]{R.drawable._phone_pgpreview_00};
		wpName = new int[]{R.string._word0};
		ssName = new int[]{R.string._excel0};
		pgName = new int[]{R.string._ppt0};
		wpFile = new String[]{"06.dot"};
		ssFile = new String[]{"03.xlt"};
		pgFile = new String[]{"00.pot"};
	}

	/**
	 * Rebuilds the tab bar from scratch with new row layouts and a new indicator array, adding the
	 * three tabs in bar order document, presentation, spreadsheet, and wiring every button and row
	 * to onClick.
	 */
	private void resizeView(int width, int height)
	{
		mQzLeftNavBar.removeAllViews();
		mQzLeftNavBar.setOrientation(LinearLayout.HORIZONTAL);
		wpLayout = new LinearLayout(getContext());
		ssLayout = new LinearLayout(getContext());
		pgLayout = new LinearLayout(getContext());
		int high = 200;
		// offs is the tab height passed to addLeftItem: height 1920 gives 480, then 320; height
		// 1000 gives 250, then 166, raised to 200; height 600 gives 150, kept because it is below
		// 200.
		int offs = height / 4;
		// large screens use a sixth of the height, but never less than the minimum
		if (offs >= high)
		{
			offs = height / 6;
			if (offs <= high)
			{
				offs = high;
			}
		}
		// Must exist before addLeftItem, which fills slots 0..2.
		array = new ImageView[3];
		// Indexes 0, 2, 1 are passed in bar order, so label and indicator slots follow tab meaning
		// rather than position.
		wpButton = addLeftItem(mQzLeftNavBar, wpLayout, offs, R.drawable._phone_image_wp_def, R.string._word, 0);
		pgButton = addLeftItem(mQzLeftNavBar, pgLayout, offs, R.drawable._phone_image_pg_def, R.string._ppt, 2);
		ssButton = addLeftItem(mQzLeftNavBar, ssLayout, offs, R.drawable._phone_image_ss_def, R.string._excel, 1);
		// Marks document at first; setupViews then sets the state that matches currTab.
		array[0].setVisibility(View.VISIBLE);
		wpLayout.setBackgroundColor(0xFFFFFFFF & 0xFFFFFFFF);
		wpButton.setOnClickListener(this);
		ssButton.setOnClickListener(this);
		pgButton.setOnClickListener(this);
		wpLayout.setOnClickListener(this);
		ssLayout.setOnClickListener(this);
		pgLayout.setOnClickListener(this);
	}

	/**
	 * Finds the bar and container, builds the bar, then styles the tabs and fills the container
	 * for currTab. The panel index differs from the tab index: tab 0 builds panel 1, tab 1 panel 0
	 * and tab 2 panel 2, following initRightLayout's index meaning.
	 */
	private void setupViews(int width, int height)
	{
		mQzLeftNavBar = (LinearLayout) findViewById(R.id._navbar);
		resizeView(width, height);
		mQzRightWindowContainer = (ScrollView) findViewById(R.id._container);
		// Children coming from the inflated layout are removed so only the built panel remains.
		mQzRightWindowContainer.removeAllViews();
		mQzRightWindowContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		switch (currTab)
		{
		case 0:
			wpText.setTextColor(getResources().getColor(R.color._phone_new_wp_color));
			ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
			pgText.setTextColor(0xFFFFFFFF & 0xFF787878);
			wpButton.setBackgroundResource(R.drawable._phone_image_wp1);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
			array[0].setVisibility(View.VISIBLE);
			array[1].setVisibility(View.GONE);
			array[2].setVisibility(View.GONE);
			wpTemplateLayout = initRightLayout(width, height, 1);
			mQzRightWindowContainer.addView(wpTemplateLayout, -1, -1);
			break;
		case 1:
			wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
			ssText.setTextColor(getResources().getColor(R.color._phone_new_ss_color));
			pgText.setTextColor(0xFFFFFFFF & 0xFF787878);
			wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss1);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
			array[0].setVisibility(View.GONE);
			array[1].setVisibility(View.VISIBLE);
			array[2].setVisibility(View.GONE);
			ssTemplateLayout = initRightLayout(width, height, 0);
			mQzRightWindowContainer.addView(ssTemplateLayout, -1, -1);
			break;
		case 2:
			wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
			ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
			pgText.setTextColor(getResources().getColor(R.color._phone_new_pg_color));
			wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg1);
			array[0].setVisibility(View.GONE);
			array[1].setVisibility(View.GONE);
			array[2].setVisibility(View.VISIBLE);
			pgTemplateLayout = initRightLayout(width, height, 2);
			mQzRightWindowContainer.addView(pgTemplateLayout, -1, -1);
			break;
		}
	}

	/**
	 * Every event that reaches this layout is fed to the detector before normal dispatch, so a
	 * horizontal fling can be seen even while a child handles the touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns the tab chosen last by setupViews, a click or a fling.
	 */
	public int getCurrTab()
	{
		return currTab;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	/**
	 * Switches tabs when the finger travels more than 150 pixels horizontally between the down and
	 * up events; velocity is ignored. A leftward move advances along the bar order document,
	 * presentation, spreadsheet and a rightward move goes back; leftward from spreadsheet or
	 * rightward from document matches no case and returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A positive difference means the end point lies left of the start, e.g. from x 600 to x
		// 400 gives 200.
		if (e1.getX() - e2.getX() > 150)
		{
			switch (currTab)
			{
			// Document to presentation; the other two panels are released first so only the new
			// one stays cached.
			case 0:
				if (ssTemplateLayout != null)
				{
					ssTemplateLayout.removeAllViews();
					ssTemplateLayout = null;
				}

				if (wpTemplateLayout != null)
				{
					wpTemplateLayout.removeAllViews();
					wpTemplateLayout = null;
				}
				wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
				ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
				pgText.setTextColor(getResources().getColor(R.color._phone_new_pg_color));
				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg1);
				array[0].setVisibility(View.GONE);
				array[1].setVisibility(View.GONE);
				array[2].setVisibility(View.VISIBLE);
				if (pgTemplateLayout == null)
				{
					pgTemplateLayout = initRightLayout(width, height, 2);
				}
				mQzRightWindowContainer.removeAllViews();
				mQzRightWindowContainer.addView(pgTemplateLayout, -1, -1);
				mQzRightWindowContainer.scrollBy(0, 0);
				currTab = 2;
				return true;

			// Presentation to spreadsheet, which builds panel 0.
			case 2:
				if (pgTemplateLayout != null)
				{
					pgTemplateLayout.removeAllViews();
					pgTemplateLayout = null;
				}
				if (wpTemplateLayout != null)
				{
					wpTemplateLayout.removeAllViews();
					wpTemplateLayout = null;
				}
				wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
				ssText.setTextColor(getResources().getColor(R.color._phone_new_ss_color));
				pgText.setTextColor(0xFFFFFFFF & 0xFF787878);
				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss1);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
				array[0].setVisibility(View.GONE);
				array[1].setVisibility(View.VISIBLE);
				array[2].setVisibility(View.GONE);
				if (ssTemplateLayout == null)
				{
					ssTemplateLayout = initRightLayout(width, height, 0);
				}
				mQzRightWindowContainer.removeAllViews();
				mQzRightWindowContainer.addView(ssTemplateLayout, -1, -1);
				mQzRightWindowContainer.scrollBy(0, 0);
				currTab = 1;
				return true;
			}
		}
		else
		{
			if (e1.getX() - e2.getX() < -150)
			{
				switch (currTab)
				{
				// Presentation back to document, which builds panel 1.
				case 2:
					if (ssTemplateLayout != null)
					{
						ssTemplateLayout.removeAllViews();
						ssTemplateLayout = null;
					}
					if (pgTemplateLayout != null)
					{
						pgTemplateLayout.removeAllViews();
						pgTemplateLayout = null;
					}

					wpText.setTextColor(getResources().getColor(R.color._phone_new_wp_color));
					ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
					pgText.setTextColor(0xFFFFFFFF & 0xFF787878);
					wpButton.setBackgroundResource(R.drawable._phone_image_wp1);
					ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
					pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
					array[0].setVisibility(View.VISIBLE);
					array[1].setVisibility(View.GONE);
					array[2].setVisibility(View.GONE);
					if (wpTemplateLayout == null)
					{
						wpTemplateLayout = initRightLayout(width, height, 1);
					}
					mQzRightWindowContainer.removeAllViews();
					mQzRightWindowContainer.addView(wpTemplateLayout, -1, -1);
					mQzRightWindowContainer.scrollBy(0, 0);
					currTab = 0;
					return true;
				// Spreadsheet back to presentation.
				case 1:
					if (ssTemplateLayout != null)
					{
						ssTemplateLayout.removeAllViews();
						ssTemplateLayout = null;
					}
					if (wpTemplateLayout != null)
					{
						wpTemplateLayout.removeAllViews();
						wpTemplateLayout = null;
					}
					wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
					ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
					pgButton.setBackgroundResource(R.drawable._phone_image_pg1);

					wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
					ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
					pgText.setTextColor(getResources().getColor(R.color._phone_new_pg_color));
					array[0].setVisibility(View.GONE);
					array[1].setVisibility(View.GONE);
					array[2].setVisibility(View.VISIBLE);
					if (pgTemplateLayout == null)
					{
						pgTemplateLayout = initRightLayout(width, height, 2);
					}
					mQzRightWindowContainer.removeAllViews();
					mQzRightWindowContainer.addView(pgTemplateLayout, -1, -1);
					mQzRightWindowContainer.scrollBy(0, 0);
					currTab = 2;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tab selection by button or row, in the same steps as onFling; clicking the tab already shown
	 * keeps its cached panel instead of rebuilding it, since only the other two are released.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == wpButton || v== wpLayout)
		{
			if (ssTemplateLayout != null)
			{
				ssTemplateLayout.removeAllViews();
				ssTemplateLayout = null;
			}
			if (pgTemplateLayout != null)
			{
				pgTemplateLayout.removeAllViews();
				pgTemplateLayout = null;
			}

			wpText.setTextColor(getResources().getColor(R.color._phone_new_wp_color));
			ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
			pgText.setTextColor(0xFFFFFFFF & 0xFF787878);
			wpButton.setBackgroundResource(R.drawable._phone_image_wp1);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
			array[0].setVisibility(View.VISIBLE);
			array[1].setVisibility(View.GONE);
			array[2].setVisibility(View.GONE);
			if (wpTemplateLayout == null)
			{
				wpTemplateLayout = initRightLayout(width, height, 1);
			}
			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.addView(wpTemplateLayout, -1, -1);
			mQzRightWindowContainer.scrollBy(0, 0);
			currTab = 0;

		}
		else if (v == ssButton || v == ssLayout)
		{
			if (pgTemplateLayout != null)
			{
				pgTemplateLayout.removeAllViews();
				pgTemplateLayout = null;
			}
			if (wpTemplateLayout != null)
			{
				wpTemplateLayout.removeAllViews();
				wpTemplateLayout = null;
			}

			wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
			ssText.setTextColor(getResources().getColor(R.color._phone_new_ss_color));
			pgText.setTextColor(0xFFFFFFFF & 0xFF787878);
			wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss1);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
			array[0].setVisibility(View.GONE);
			array[1].setVisibility(View.VISIBLE);
			array[2].setVisibility(View.GONE);
			if (ssTemplateLayout == null)
			{
				ssTemplateLayout = initRightLayout(width, height, 0);
			}
			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.addView(ssTemplateLayout, -1, -1);
			mQzRightWindowContainer.scrollBy(0, 0);
			currTab = 1;
		}
		else if (v == pgButton || v == pgLayout)
		{
			if (ssTemplateLayout != null)
			{
				ssTemplateLayout.removeAllViews();
				ssTemplateLayout = null;
			}
			if (wpTemplateLayout != null)
			{
				wpTemplateLayout.removeAllViews();
				wpTemplateLayout = null;
			}
			wpText.setTextColor(0xFFFFFFFF & 0xFF787878);
			ssText.setTextColor(0xFFFFFFFF & 0xFF787878);
			pgText.setTextColor(getResources().getColor(R.color._phone_new_pg_color));
			wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg1);
			array[0].setVisibility(View.GONE);
			array[1].setVisibility(View.GONE);
			array[2].setVisibility(View.VISIBLE);
			if (pgTemplateLayout == null)
			{
				pgTemplateLayout = initRightLayout(width, height, 2);
			}
			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.addView(pgTemplateLayout, -1, -1);
			mQzRightWindowContainer.scrollBy(0, 0);
			currTab = 2;
		} else if (v.getId()==R.id._back_file_manager){
			activity.finish();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * For a view using this as its touch listener: stops the parent from intercepting the rest of
	 * the gesture, then lets the detector decide whether the event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return detector.onTouchEvent(event);
	}

	/**
	 * Touches not taken by children end here; since onDown returns false, the detector reports a
	 * down event as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		System.out.println("ontouchevent=======");
		return detector.onTouchEvent(event);
	}
}
