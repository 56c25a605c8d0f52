/*
 * Builds a phone screen for creating a new document: a bar with one item for each of three
 * document types, and a scrolling container that shows the template tiles for the selected type.
 * The constructor fills the template tables, measures the display and inflates the toolbar layout,
 * then setupViews builds the bar through resizeView and addLeftItem, and builds the content for
 * the starting tab through initRightLayout, initTemplate and addItemLayout. Clicks on a bar item
 * and horizontal flings follow the same steps: restyle the bar, drop the cached content of the
 * other types, build the target's content if needed, swap it into the container and update
 * currTab. Every touch passes through dispatchTouchEvent into a GestureDetector that calls back
 * into onFling. Tab codes (0 word, 1 spreadsheet, 2 presentation) differ from the type codes that
 * initRightLayout takes (0 spreadsheet, 1 word, 2 presentation).
 */
package com.syrotro.ui.template;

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
 * Acts as its own gesture, click and touch listener: the GestureDetector built in the constructor
 * calls back into onFling and the other gesture methods, and every bar item and the back button
 * report their clicks to onClick.
 */
public class TemplateFrameStartLayout extends LinearLayout implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Host activity, kept so that the back button can finish it.
	 */
	private Activity activity;
	// 左侧导航条
	private LinearLayout mQzLeftNavBar;
	/**
	 * Row containers of the three bar items, recreated in resizeView; onClick treats a click on a
	 * row the same as a click on its button.
	 */
	private LinearLayout wordLayout;
	private LinearLayout excelLayout;
	private LinearLayout pptLayout;

	// 右侧窗口容器
	private ScrollView mQzRightWindowContainer;
	/**
	 * 新建文档页面默认类型
	 */
	private int currTab;

	/**
	 * Template tables, with one array per type for preview drawables, name strings and template
	 * file names; index i of the preview, name and file arrays describes one template, and
	 * initTemplate reads only index 0.
	 */
	private int[] wpPreview;
	private int[] ssPreview;
	private int[] pgPreview;

	private int[] wpNames;
	private int[] ssNames;
	private int[] pgNames;

	private String[] wpFiles;
	private String[] ssFiles;
	private String[] pgFiles;

	final GradientDrawable gw = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { Color.argb(255, 15, 135, 200),
					Color.argb(255, 25, 165, 235) });

	final GradientDrawable gp = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { Color.argb(255, 245, 68, 51),
					Color.argb(255, 252, 131, 47) });

	final GradientDrawable ge = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { Color.argb(255, 91, 153, 3),
					Color.argb(255, 134, 221, 10) });

	/**
	 * Content built for each type by initRightLayout; every switch clears and nulls the ones not
	 * shown, so at most one is non-null, and the shown one is rebuilt only when it is null.
	 */
	private LinearLayout wpTemplateLayout;
	private LinearLayout ssTemplateLayout;
	private LinearLayout pgTemplateLayout;

	private ImageButton wpButton;
	private ImageButton pgButton;
	private ImageButton ssButton;
	/**
	 * Selection markers indexed by tab code, allocated in resizeView and filled by addLeftItem.
	 */
	private ImageView[] icons;
	/**
	 * Display size in pixels, taken in the constructor; clicks and flings reuse it when they
	 * rebuild content.
	 */
	int width = 0;
	int height = 0;

	/**
	 * Captions of the three bar items, set by addLeftItem according to index and recoloured on
	 * every switch.
	 */
	private TextView wordText;
	private TextView ssText;
	private TextView pptText;

	/**
	 * Returns the tab code of the selection, 0 for word processing, 1 for spreadsheet and 2 for
	 * presentation; it starts as the constructor argument and changes with each click or fling
	 * that switches type.
	 */
	public int getCurrTab() {
		return currTab;
	}

	/**
	 * Built last in the constructor, after setupViews; the view is not attached before that, so
	 * dispatchTouchEvent cannot run while the detector is still null.
	 */
	private GestureDetector detector;

	/**
	 * Order matters here: intiData and width/height must be set before setupViews builds content
	 * from them, and setupViews must follow addView because it looks up the navbar and container
	 * inside the inflated child.
	 */
	public TemplateFrameStartLayout(Activity parent, int tab) {
		super(parent);

		currTab = tab;
		// 初始化模板数据
		intiData();

		WindowManager wm = (WindowManager) parent
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		activity = parent;
		// Inflated without a parent and then added below at full size; the toolbar is reused with
		// the back button shown, the list and insert buttons hidden, and the title set to the
		// new-file string.
		View child = inflate(parent, R.layout._phone_newcreateshow1, null);
		child.findViewById(R.id._back_file_manager).setVisibility(
				View.VISIBLE);
		child.findViewById(R.id._back_file_manager).setOnClickListener(this);
		child.findViewById(R.id._toolbar_btn_list).setVisibility(
				View.GONE);
		child.findViewById(R.id._toolbar_btn_insert).setVisibility(
				View.GONE);
		TextView textView = (TextView) child
				.findViewById(R.id._toolbar_title);
		textView.setText(parent.getResources().getString(R.string._phone_new_file));

		this.addView(child, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		this.setupViews(width, height);
		detector = new GestureDetector(this);
	}

	/**
	 * Adds one template tile to parent: an ImageTextView preview of width by height pixels over a
	 * one-line caption that ends in an ellipsis when too long, stacked in a vertical column width
	 * pixels wide. The type code picks the tile background: 0 is spreadsheet, 1 is word, and any
	 * other value is presentation.
	 */
	private void addItemLayout(LinearLayout parent, int width, int height,
                               int rid, int nameid, String fileName, int type) {
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageTextView textView = new ImageTextView(this.getContext(), type);

		switch (type) {
		case 0:
			textView.setBackgroundResource(R.drawable._phone_template_item_background_ss);
			break;

		case 1:
			textView.setBackgroundResource(R.drawable._phone_template_item_background_wp);
			break;

		default:
			textView.setBackgroundResource(R.drawable._phone_template_item_background_pg);
			break;
		}

		String name = this.getContext().getResources().getString(nameid);
		// The ImageTextView gets the drawable, the display name and the template file name, and
		// the caption below repeats the same name.
		textView.setContent(rid, name, fileName);
		TextView text = new TextView(this.getContext());
		text.setText(name);
		text.setTextColor(this.getContext().getResources()
				.getColor(R.color._phone_new_refrontcolor));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext()
				.getResources().getDimension(R.dimen._phone_frontsize));
		text.setPadding(0, 10, 0, 0);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(textView, width, height);
		layout.addView(text, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		parent.addView(layout, width, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Builds one bar item inside view (button, 15 px spacer, caption) and adds it to bar in a
	 * frame one third of the display width wide, followed by a 2 by 40 separator. index is the tab
	 * code: it picks which caption field is set and which slot of icons is filled, so icons must
	 * already be allocated. Returns the button so the caller can attach the click listener.
	 */
	private ImageButton addLeftItem(LinearLayout bar, LinearLayout view,
                                    int height, int rid, int titleId, int index) {
		FrameLayout frameLayout = new FrameLayout(this.getContext());

		bar.setGravity(Gravity.CENTER_VERTICAL);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER);
		ImageButton imagebutton = new ImageButton(this.getContext());
		int small = 88;
		// The button width is half of large, where large is 60 capped at height minus 60; for a
		// height of 200 the rest is 140, large stays 60 and the button is 30 pixels wide.
		int large = 60;
		int rest = height - large;

		if (large > rest) {
			large = rest;
		}

		if (small <= rest) {
			small = (height - small) / 3;
		}

		// The drawable is decoded only to read its pixel size, then recycled; the ratio
		// outHeight/outWidth sets the button height so the icon keeps its proportions. For
		// example, a 48 by 64 image gives 1.333 and a 30 by 40 button; large / 2 is integer
		// division and is done before the multiplication.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeResource(this.getContext()
				.getResources(), rid, options);
		float temp = (float) options.outHeight / options.outWidth;
		bitmap.recycle();
		imagebutton.setBackgroundResource(rid);
		view.addView(imagebutton, large / 2,
				(int) (temp * (large / 2)));

		View small_view = new View(this.getContext());
		small_view.setBackgroundColor(0);
		view.addView(small_view, 15, LayoutParams.FILL_PARENT);
		TextView text = new TextView(this.getContext());

		text.setText(titleId);
		text.setSingleLine(true);
		text.setTextColor(0xff787878);
		TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
				.getDimension(R.dimen._phone_topfrontsize));
		text.setGravity(Gravity.CENTER_VERTICAL);

		// An index outside 0 to 2 leaves the row without a caption.
		if (index == 0) {
			wordText = text;
			view.addView(text, LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		}

		if (index == 1) {
			ssText = text;
			view.addView(text, LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		}

		if (index == 2) {
			pptText = text;
			view.addView(text, LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		}

		frameLayout.addView(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		LinearLayout temp_frame = new LinearLayout(this.getContext());

		// Each marker starts hidden; setupViews, onClick and onFling each make exactly one of the
		// three visible.
		icons[index] = new ImageView(this.getContext());
		icons[index].setVisibility(View.GONE);
		icons[index].setBackgroundResource(R.drawable._phone_icon_word);
		temp_frame.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		temp_frame.addView(icons[index], 16, 24);
		// Uses the width field (display width), not a parameter, so the three items share the
		// display width equally.
		bar.addView(frameLayout, width / 3, LayoutParams.MATCH_PARENT);

		View v = new View(this.getContext());
		v.setBackgroundResource(R.color._phone_separate);
		bar.addView(v, 2, 40);
		return imagebutton;
	}

	/**
	 * Builds the scrollable content for one type code (0 spreadsheet, 1 word, 2 presentation),
	 * which is not the tab numbering; callers map tab 0 to type 1 and tab 1 to type 0. Any other
	 * code yields only the trailing blank space.
	 */
	private LinearLayout initRightLayout(int width, int height, int type) {
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setPadding(10, 10, 10, 10);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView basicText = new TextView(this.getContext());
		basicText.setPadding(0, 10, 0, 10);
		basicText.setText(R.string._basic);
		basicText.setTextColor(this.getContext().getResources()
				.getColor(R.color._phone_new_frontcolor));
		basicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext()
				.getResources().getDimension(R.dimen._phone_frontsize));

		View view = new View(this.getContext());
		view.setBackgroundResource(R.color._phone_separate);

		switch (type) {
		case 0:
			initTemplate(layout, width, ssPreview, ssNames, ssFiles, type);
			break;

		case 1:
			initTemplate(layout, width, wpPreview, wpNames, wpFiles, type);
			break;

		case 2:
			initTemplate(layout, width, pgPreview, pgNames, pgFiles, type);

			break;

		default:
			break;
		}

		// The empty 150-pixel-high TextView adds blank space after the tiles.
		TextView vv = new TextView(this.getContext());
		layout.addView(vv, LayoutParams.FILL_PARENT, 150);
		return layout;
	}

	/**
	 * Lays out the first template of the given tables as a single tile row and adds it to layout;
	 * each array needs at least one entry, or index 0 throws.
	 */
	private void initTemplate(LinearLayout layout, int width, int[] dwPreview,
                              int[] wpNames2, String[] wpFiles2, int type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Decoded only for the preview's height-to-width ratio, which sets the tile height below.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getContext()
				.getResources(), dwPreview[0], options);
		float temp = (float) options.outHeight / options.outWidth;
		bitmap.recycle();
		// Horizontal padding is width/24 and the tile is two sevenths of width; for a width of
		// 1080 that gives 45 and 308 pixels, and a preview ratio of 1.4 makes the tile 431 pixels
		// tall.
		int y = (width / 4 / 3 / 2);
		int templateViewWidth = (int) (width * 2 / 7);
		LinearLayout view = new LinearLayout(this.getContext());
		view.setPadding(y, 30, y, 10);
		this.addItemLayout(view, templateViewWidth, (int) (temp * templateViewWidth), dwPreview[0],
				wpNames2[0], wpFiles2[0], type);
		View v = new View(this.getContext());
		layout.addView(view);

		TextView modeText = new TextView(this.getContext());
		modeText.setPadding(0, 10, 0, 10);
		modeText.setText(R.string._mode);
		modeText.setTextColor(this.getContext().getResources()
				.getColor(R.color._phone_new_frontcolor));
		modeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext()
				.getResources().getDimension(R.dimen._phone_frontsize));

		View modeView = new View(this.getContext());
		modeView.setBackgroundResource(R.color._phone_separate);
	}

	/**
	 * Fills the template tables with one template per type, pairing a preview drawable, a name
	 * string and a template file name at the same index.
	 */
	private void intiData() {
		this.wpPreview = new int[] { R.drawable._phone_wppreview_00 };
		this.ssPreview = new int[] { R.drawable._phone_sspreview_00 };
		this.pgPreview = new int[] { R.drawable._phone_pgpreview_00 };

		this.wpNames = new int[] { R.string._word0 };
		this.ssNames = new int[] { R.string._excel0 };
		this.pgNames = new int[] { R.string._ppt0 };

		this.wpFiles = new String[] { "06.dot" };
		this.ssFiles = new String[] { "03.xlt" };
		this.pgFiles = new String[] { "00.pot" };
	}

	/**
	 * Rebuilds the bar from nothing each time, creating new row containers, buttons, captions and
	 * markers.
	 */
	private void resizeView(int width, int height) {
		this.mQzLeftNavBar.removeAllViews();
		this.mQzLeftNavBar.setOrientation(LinearLayout.HORIZONTAL);
		wordLayout = new LinearLayout(this.getContext());
		excelLayout = new LinearLayout(this.getContext());
		pptLayout = new LinearLayout(this.getContext());
		// item_height is a quarter of height, but once that reaches 200 it becomes a sixth of
		// height, floored at 200: height 1920 gives 480 and then 320, height 1000 gives 250 and
		// then 166 raised to 200, and height 600 stays 150.
		int item_height = height / 4;
		if (item_height >= 200) {
			item_height = height / 6;
			if (item_height <= 200) {
				item_height = 200;
			}
		}

		// Allocated before addLeftItem, which writes icons[index].
		icons = new ImageView[3];

		// Items are added in the order word, presentation, spreadsheet, so from left to right the
		// bar reads tab codes 0, 2, 1; the index argument ties each item to its tab code, and
		// onFling steps along this visual order.
		wpButton = addLeftItem(mQzLeftNavBar, wordLayout, item_height,
				R.drawable._phone_image_wp_def, R.string._word, 0);

		pgButton = addLeftItem(mQzLeftNavBar, pptLayout, item_height,
				R.drawable._phone_image_pg_def, R.string._ppt, 2);

		ssButton = addLeftItem(mQzLeftNavBar, excelLayout, item_height,
				R.drawable._phone_image_ss_def, R.string._excel, 1);

		// Marks the word item as selected whatever currTab is; setupViews then sets the markers to
		// match currTab.
		icons[0].setVisibility(View.VISIBLE);
		wordLayout.setBackgroundColor(Color.WHITE);
		wpButton.setOnClickListener(this);
		ssButton.setOnClickListener(this);
		pgButton.setOnClickListener(this);
		wordLayout.setOnClickListener(this);
		excelLayout.setOnClickListener(this);
		pptLayout.setOnClickListener(this);

	}

	/**
	 * resizeView must run first because it creates the captions, buttons and markers that the
	 * switch below restyles. The switch maps the tab code to a type code for initRightLayout and
	 * caches the result in the matching field; an unknown tab returns early and leaves the
	 * container empty.
	 */
	private void setupViews(int width, int height) {
		mQzLeftNavBar = (LinearLayout) this
				.findViewById(R.id._navbar);
		resizeView(width, height);
		mQzRightWindowContainer = (ScrollView) this
				.findViewById(R.id._container);

		// 初始化右侧容器
		{
			// The container is emptied and set to fill this layout before the selected content is
			// added.
			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			LinearLayout temp = null;

			switch (currTab) {
			case 0:
				wordText.setTextColor(this.getResources().getColor(
						R.color._phone_new_wp_color));
				ssText.setTextColor(0xff787878);
				pptText.setTextColor(0xff787878);
				wpButton.setBackgroundResource(R.drawable._phone_image_wp1);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
				icons[0].setVisibility(View.VISIBLE);
				icons[1].setVisibility(View.GONE);
				icons[2].setVisibility(View.GONE);
				temp = wpTemplateLayout = initRightLayout(width, height, 1);
				break;
			case 1:
				wordText.setTextColor(0xff787878);
				ssText.setTextColor(this.getResources().getColor(
						R.color._phone_new_ss_color));
				pptText.setTextColor(0xff787878);
				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss1);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
				icons[0].setVisibility(View.GONE);
				icons[1].setVisibility(View.VISIBLE);
				icons[2].setVisibility(View.GONE);
				temp = ssTemplateLayout = initRightLayout(width, height, 0);
				break;
			case 2:
				wordText.setTextColor(0xff787878);
				ssText.setTextColor(0xff787878);
				pptText.setTextColor(this.getResources().getColor(
						R.color._phone_new_pg_color));
				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg1);
				icons[0].setVisibility(View.GONE);
				icons[1].setVisibility(View.GONE);
				icons[2].setVisibility(View.VISIBLE);
				temp = pgTemplateLayout = initRightLayout(width, height, 2);
				break;
			default:
				return;
			}

			mQzRightWindowContainer.addView(temp, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

	}

	/**
	 * Every event goes to the detector before normal dispatch, so a fling is seen even when a
	 * child such as the container or a button consumes the touch; the detector's result is ignored
	 * and dispatch goes on as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		return result;
	}

	/**
	 * Returning false does not stop the detector from tracking the gesture, because
	 * dispatchTouchEvent keeps feeding it events.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A horizontal move of more than 150 pixels between the down and up events switches type, and
	 * velocity is not checked. A leftward swipe (larger x at e1) moves one item right along the
	 * bar order word, presentation, spreadsheet, and a rightward swipe moves one item left. At the
	 * end of that order (tab 1 going left, tab 0 going right) it returns false and changes
	 * nothing. For example, down at x 600 and up at x 400 gives 200, a leftward swipe from word to
	 * presentation.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1.getX() - e2.getX() > 150) {

			// Each case does the same steps as onClick: restyle the captions, buttons and markers,
			// drop the other types' cached content, build the target only if it is null, swap it
			// into the container and set currTab last.
			switch (currTab) {
			case 0:
				if (ssTemplateLayout != null) {
					ssTemplateLayout.removeAllViews();
					ssTemplateLayout = null;
				}

				if (wpTemplateLayout != null) {
					wpTemplateLayout.removeAllViews();
					wpTemplateLayout = null;
				}

				wordText.setTextColor(0xff787878);
				ssText.setTextColor(0xff787878);
				pptText.setTextColor(this.getResources().getColor(
						R.color._phone_new_pg_color));
				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg1);
				icons[0].setVisibility(View.GONE);
				icons[1].setVisibility(View.GONE);
				icons[2].setVisibility(View.VISIBLE);
				if (pgTemplateLayout == null) {
					pgTemplateLayout = initRightLayout(width, height, 2);
				}

				mQzRightWindowContainer.removeAllViews();
				mQzRightWindowContainer.addView(pgTemplateLayout,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				mQzRightWindowContainer.scrollBy(0, 0);

				currTab = 2;
				break;
			case 2:
				if (pgTemplateLayout != null) {
					pgTemplateLayout.removeAllViews();
					pgTemplateLayout = null;
				}

				if (wpTemplateLayout != null) {
					wpTemplateLayout.removeAllViews();
					wpTemplateLayout = null;
				}

				wordText.setTextColor(0xff787878);
				ssText.setTextColor(this.getResources().getColor(
						R.color._phone_new_ss_color));
				pptText.setTextColor(0xff787878);
				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss1);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
				icons[0].setVisibility(View.GONE);
				icons[1].setVisibility(View.VISIBLE);
				icons[2].setVisibility(View.GONE);

				if (ssTemplateLayout == null) {
					ssTemplateLayout = initRightLayout(width, height, 0);
				}
				mQzRightWindowContainer.removeAllViews();
				mQzRightWindowContainer.addView(ssTemplateLayout,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mQzRightWindowContainer.scrollBy(0, 0);
				currTab = 1;
				break;
			default:
				return false;
			}
			return true;

		}

		// Rightward swipe: presentation goes to word, and spreadsheet goes to presentation.
		if (e1.getX() - e2.getX() < -150) {

			switch (currTab) {
			case 2:
				if (ssTemplateLayout != null) {
					ssTemplateLayout.removeAllViews();
					ssTemplateLayout = null;
				}
				if (pgTemplateLayout != null) {
					pgTemplateLayout.removeAllViews();
					pgTemplateLayout = null;
				}

				wordText.setTextColor(this.getResources().getColor(
						R.color._phone_new_wp_color));
				ssText.setTextColor(0xff787878);
				pptText.setTextColor(0xff787878);
				wpButton.setBackgroundResource(R.drawable._phone_image_wp1);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
				icons[0].setVisibility(View.VISIBLE);
				icons[1].setVisibility(View.GONE);
				icons[2].setVisibility(View.GONE);
				if (wpTemplateLayout == null) {
					wpTemplateLayout = initRightLayout(width, height, 1);
				}

				mQzRightWindowContainer.removeAllViews();
				mQzRightWindowContainer.addView(wpTemplateLayout,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mQzRightWindowContainer.scrollBy(0, 0);
				currTab = 0;
				break;
			case 1:
				if (ssTemplateLayout != null) {
					ssTemplateLayout.removeAllViews();
					ssTemplateLayout = null;
				}
				if (wpTemplateLayout != null) {
					wpTemplateLayout.removeAllViews();
					wpTemplateLayout = null;
				}

				wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
				ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
				pgButton.setBackgroundResource(R.drawable._phone_image_pg1);

				wordText.setTextColor(0xff787878);
				ssText.setTextColor(0xff787878);
				pptText.setTextColor(this.getResources().getColor(
						R.color._phone_new_pg_color));
				icons[0].setVisibility(View.GONE);
				icons[1].setVisibility(View.GONE);
				icons[2].setVisibility(View.VISIBLE);
				if (pgTemplateLayout == null) {
					pgTemplateLayout = initRightLayout(width, height, 2);
				}

				mQzRightWindowContainer.removeAllViews();
				mQzRightWindowContainer.addView(pgTemplateLayout,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mQzRightWindowContainer.scrollBy(0, 0);
				currTab = 2;

				break;
			default:
				return false;
			}

			return true;

		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Branches by identity: a button or its row selects a type, and the back button, matched by id
	 * because it lives in the inflated toolbar, finishes the activity. Each type branch clears the
	 * other two cached layouts, so choosing the type already shown keeps and reuses its cached
	 * content.
	 */
	@Override
	public void onClick(View view) {

		if (view == wpButton || view == wordLayout) {
			if (ssTemplateLayout != null) {
				ssTemplateLayout.removeAllViews();
				ssTemplateLayout = null;
			}

			if (pgTemplateLayout != null) {
				pgTemplateLayout.removeAllViews();
				pgTemplateLayout = null;
			}

			wordText.setTextColor(this.getResources().getColor(
					R.color._phone_new_wp_color));
			ssText.setTextColor(0xff787878);
			pptText.setTextColor(0xff787878);
			wpButton.setBackgroundResource(R.drawable._phone_image_wp1);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
			icons[0].setVisibility(View.VISIBLE);
			icons[1].setVisibility(View.GONE);
			icons[2].setVisibility(View.GONE);
			if (wpTemplateLayout == null) {
				// Tab 0 needs type code 1 for the word content.
				wpTemplateLayout = initRightLayout(width, height, 1);
			}

			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.addView(wpTemplateLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mQzRightWindowContainer.scrollBy(0, 0);
			currTab = 0;
		} else if (view == ssButton || view == excelLayout) {
			if (pgTemplateLayout != null) {
				pgTemplateLayout.removeAllViews();
				pgTemplateLayout = null;
			}

			if (wpTemplateLayout != null) {
				wpTemplateLayout.removeAllViews();
				wpTemplateLayout = null;
			}

			wordText.setTextColor(0xff787878);
			ssText.setTextColor(this.getResources().getColor(
					R.color._phone_new_ss_color));
			pptText.setTextColor(0xff787878);
			wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss1);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg_def);
			icons[0].setVisibility(View.GONE);
			icons[1].setVisibility(View.VISIBLE);
			icons[2].setVisibility(View.GONE);

			if (ssTemplateLayout == null) {
				// Tab 1 needs type code 0 for the spreadsheet content.
				ssTemplateLayout = initRightLayout(width, height, 0);
			}
			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.addView(ssTemplateLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mQzRightWindowContainer.scrollBy(0, 0);
			currTab = 1;
		} else if (view == pgButton || view == pptLayout) {
			if (ssTemplateLayout != null) {
				ssTemplateLayout.removeAllViews();
				ssTemplateLayout = null;
			}
			if (wpTemplateLayout != null) {
				wpTemplateLayout.removeAllViews();
				wpTemplateLayout = null;
			}

			wordText.setTextColor(0xff787878);
			ssText.setTextColor(0xff787878);
			pptText.setTextColor(this.getResources().getColor(
					R.color._phone_new_pg_color));
			wpButton.setBackgroundResource(R.drawable._phone_image_wp_def);
			ssButton.setBackgroundResource(R.drawable._phone_image_ss_def);
			pgButton.setBackgroundResource(R.drawable._phone_image_pg1);
			icons[0].setVisibility(View.GONE);
			icons[1].setVisibility(View.GONE);
			icons[2].setVisibility(View.VISIBLE);
			if (pgTemplateLayout == null) {
				pgTemplateLayout = initRightLayout(width, height, 2);
			}

			mQzRightWindowContainer.removeAllViews();
			mQzRightWindowContainer.addView(pgTemplateLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mQzRightWindowContainer.scrollBy(0, 0);
			currTab = 2;

		} else if (view.getId() == R.id._back_file_manager){
			activity.finish();
		}
	}

	/**
	 * As a touch listener, it stops the parent from intercepting the rest of the gesture and hands
	 * the event to the detector, returning the detector's result.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		view.getParent().requestDisallowInterceptTouchEvent(true);
		return detector.onTouchEvent(event);
	}

	/**
	 * Hands the event to the detector and returns the detector's result as this view's handling
	 * result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("ontouchevent=======");
		return detector.onTouchEvent(event);
	}

}
