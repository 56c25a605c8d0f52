/*
 * Sets up the shape attribute panels and turns changes made in their widgets into commands for the
 * inherited Interactive base. setAttributes picks a specialised controller from the layout being
 * shown, creates it on first use, keeps it in a field, and hands the call on to it. The two inner
 * handler classes map each widget id to a numeric action code and a value, then send them through
 * performAction. Where one command carries several values, as with the four-sided inset, the
 * handler reads the current array with getActionValue, changes one slot and sends the whole array
 * back.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.CompoundToolButton;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SingleSelectLinearLayout;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

/**
 * Acts as a dispatcher. It does not fill most panels itself but forwards each one to a cached
 * subclass instance chosen by layout id.
 */
public class ShapeAttributeCtl extends Interactive {
    private TabViewGetback mAnimationEnter = null, mAnimationExit = null, mTextboxSurrond = null, mTextboxMargin = null,
            mTextboxStyle = null, mTextboxFontSetting = null, mTextboxFontColor = null, mTextboxFontStyle = null, mShapeBorderColor = null;

    private PanelShapeAttrHanding mPanelShapeAttrHanding = new PanelShapeAttrHanding();
    private PanelTextStyleAttrHanding mPanelTextStyleAttrHanding = new PanelTextStyleAttrHanding();

    private ViewPager pager = null;
    /**
     * Holds the delegate most recently chosen by setAttributes. It is typed as ShapeAttributeCtl,
     * so each of the specialised controllers below must be a subclass of this class for the
     * assignments to compile.
     */
    private ShapeAttributeCtl shapeAttributeCtl = null;
    /**
     * Each of these delegates starts null. It is built by setAttributes the first time its layout
     * is requested and then reused for every later request of that layout.
     */
    private ShapeOrderCtl shapeOrderCtl = null;
    private ShapeLayoutCtl shapeLayoutCtl = null;
    private ShapeColorCtl shapeColorCtl = null;
    private ShapeTextCtl shapeTextCtl = null;
    private ShapeEffectCtl shapeEffectCtl = null;

    /**
     * Each constructor passes its arguments unchanged to the Interactive constructor with the same
     * parameter list.
     */
    public ShapeAttributeCtl(IFrameAction frameAction) {
        super(frameAction);
    }

    public ShapeAttributeCtl(IFrameAction frameAction,
                             IAppActionInterface appAction) {
        super(frameAction, appAction);
    }

    public ShapeAttributeCtl(IFrameAction frameAction,
                             IAppActionInterface appAction, ViewAnimatorEx animator) {
        super(frameAction, appAction, animator);
    }

    public ShapeAttributeCtl(IFrameAction frameAction, ViewAnimatorEx analytor) {
        super(frameAction, analytor);
    }

    private void processPanelShapeAnimationEnter(View v) {
        CustomListView listView = (CustomListView) v.findViewById(R.id._phone_shape_animation_enter_list_view);
        int selected = (Integer) getActionValue(240);
        listView.setSelection(selected);
        listView.setItemChecked(selected, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performAction(240, position);
            }
        });
    }

    private void processPanelShapeAnimationExit(View v) {
        CustomListView listView = (CustomListView) v.findViewById(R.id._phone_shape_animation_exit_list_view);
        int selected = (Integer) getActionValue(241);
        listView.setSelection(selected);
        listView.setItemChecked(selected, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performAction(241, position);
            }
        });
    }

    /**
     * Chooses a delegate by comparing layoutID against known panel layouts. A missing delegate is
     * built from this object's frame action, action interface and animator layout, so it shares
     * the same command channel. Its own setAttributes is then called with the original arguments.
     */
    @Override
    public void setAttributes(int layoutID, View v, View tabView) {
        if (layoutID == R.layout.eben_panel_order) {
            if (shapeOrderCtl == null) {
                shapeOrderCtl = new ShapeOrderCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            shapeAttributeCtl = shapeOrderCtl;
        } else if (layoutID == R.layout.phone_panel_layout_phone || layoutID == R.layout.phone_panel_layout) {// 布局属性
            if (shapeLayoutCtl == null) {
                shapeLayoutCtl = new ShapeLayoutCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            shapeAttributeCtl = shapeLayoutCtl;
        } else if (layoutID == R.layout.phone_panel_color_phone || layoutID == R.layout.phone_panel_color) {// 颜色风格和背景选择
            if (shapeColorCtl == null) {
                shapeColorCtl = new ShapeColorCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            shapeAttributeCtl = shapeColorCtl;
        } else if (layoutID == R.layout.phone_panel_effect) {// 阴影和倒影
            if (shapeEffectCtl == null) {
                shapeEffectCtl = new ShapeEffectCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            shapeAttributeCtl = shapeEffectCtl;

        } else if (layoutID == R.layout.eben_panel_shape_text) {
            if (shapeTextCtl == null) {
                shapeTextCtl = new ShapeTextCtl(mFrameAction, mActionInterface, mAnimatorLayout);
            }
            shapeAttributeCtl = shapeTextCtl;
        } else if (layoutID == R.layout._phone_panel_color_selector) {
            int id = tabView.getId();
            if (id == R.id._phone_tabview_shape_style || id == R.id._phone_tabview_shape_border_color) {
            } else if (id == R.id._phone_tabview_text_fontcolor) {

            } else {

            }
        }
        // This call uses whatever shapeAttributeCtl holds after the branches above. A layout that
        // matches no branch reuses the delegate from the previous call.
        shapeAttributeCtl.setAttributes(layoutID, v, tabView);
    }

    /**
     * Does nothing here, so an image resource passed to this controller has no effect.
     */
    @Override
    public void setImageRes(int imageRes) {}

    /**
     * Handles the shape panel widgets: arrangement buttons, numeric adjusters and single-choice
     * rows. Each callback checks the source view id and ignores ids it does not know.
     */
    protected class PanelShapeAttrHanding implements android.view.View.OnClickListener, NumberAdjust.OnNumberChangedListener, SingleSelectLinearLayout.OnSelectedChangeListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // All four arrange buttons send action 119 and differ only in the value: up 2, down 1,
            // top 4, bottom 3.
            if (id == R.id._phone_pageitem_textbox_arrange_up) {
                performAction(119, 2);

            } else if (id == R.id._phone_pageitem_textbox_arrange_down) {
                performAction(119, 1);
            } else if (id == R.id._phone_pageitem_textbox_arrange_top) {
                performAction(119, 4);
            } else if (id == R.id._phone_pageitem_textbox_arrange_bottom) {
                performAction(119, 3);
            }
        }

        /**
         * Width is sent as a float and transparency as an int. The narrowing is done here with
         * Number.floatValue and intValue, whatever Number type the adjuster reports.
         */
        @Override
        public void onNumberChanged(View view, Number number) {

            int id = view.getId();
            if (id == R.id._phone_panel_object_width) {
                performAction(93, number.floatValue());

            } else if (id == R.id._phone_panel_transparency) {
                performAction(83, number.intValue());

            } else if (id == R.id._phone_panel_boder_padding_top || id == R.id._phone_panel_boder_padding_bttom
                    || id == R.id._phone_pageitem_textbox_margin_left
                    || id == R.id._phone_pageitem_textbox_margin_right) {

                // top, bottom, left, right
                float[] inset = (float[]) getActionValue(243);
                // Works as read-modify-write, because the command takes all four sides at once.
                // For example, if the current inset is {1, 1, 2, 2} and the top adjuster reports
                // 5, the array becomes {5, 1, 2, 2} and is sent back whole. If the read returns
                // null or an array of another length, the change is dropped without a call.
                if (inset != null && inset.length == 4) {
                    // Reads the same view id as the outer check, so exactly one slot is
                    // overwritten.
                    int viewID = view.getId();
                    if (viewID == R.id._phone_panel_boder_padding_top) {
                        inset[0] = number.floatValue();
                    } else if (viewID == R.id._phone_panel_boder_padding_bttom) {
                        inset[1] = number.floatValue();
                    } else if (viewID == R.id._phone_pageitem_textbox_margin_left) {
                        inset[2] = number.floatValue();
                    } else if (viewID == R.id._phone_pageitem_textbox_margin_right) {
                        inset[3] = number.floatValue();
                    }
                    performAction(243, inset);
                }
            }

        }

        @Override
        public void onSelectedChanged(SingleSelectLinearLayout container, int selectedID) {

            // The context is only needed by the color-style branch, to resolve color resources.
            Context ctx = container.getContext();

            int id = container.getId();
            // The eight border line-style choices send action 94 with values 0 to 7, in the order
            // of the style ids 01 to 08.
            if (id == R.id._phone_formate_border_linetype) {
                if (selectedID == R.id._phone_shape_border_line_style_01) {
                    performAction(94, 0);
                } else if (selectedID == R.id._phone_shape_border_line_style_02) {
                    performAction(94, 1);
                } else if (selectedID == R.id._phone_shape_border_line_style_03) {
                    performAction(94, 2);
                } else if (selectedID == R.id._phone_shape_border_line_style_04) {
                    performAction(94, 3);
                } else if (selectedID == R.id._phone_shape_border_line_style_05) {
                    performAction(94, 4);
                } else if (selectedID == R.id._phone_shape_border_line_style_06) {
                    performAction(94, 5);
                } else if (selectedID == R.id._phone_shape_border_line_style_07) {
                    performAction(94, 6);
                } else if (selectedID == R.id._phone_shape_border_line_style_08) {
                    performAction(94, 7);
                }
            } else if (id == R.id._phone_shape_color_style_layout) {

                // Read once per selection. It must be a non-null Boolean, because unboxing a null
                // here throws NullPointerException.
                boolean solidFill = (Boolean) getActionValue(111);
                if (selectedID == R.id._phone_shape_color_style01) {
                    // The flag chooses the action code: true sends 84 and false sends 92. The
                    // color value is the same either way. For example, choosing style03 while the
                    // flag is false sends action 92 with the resolved int of
                    // _phone_shape_fillcolor03.
                    performAction(solidFill ? 84 : 92,
                            ctx.getResources().getColor(R.color._phone_shape_fillcolor01));
                } else if (selectedID == R.id._phone_shape_color_style02) {
                    performAction(solidFill ? 84 : 92,
                            ctx.getResources().getColor(R.color._phone_shape_fillcolor02));
                } else if (selectedID == R.id._phone_shape_color_style03) {
                    performAction(solidFill ? 84 : 92,
                            ctx.getResources().getColor(R.color._phone_shape_fillcolor03));
                } else if (selectedID == R.id._phone_shape_color_style04) {
                    performAction(solidFill ? 84 : 92,
                            ctx.getResources().getColor(R.color._phone_shape_fillcolor04));
                } else if (selectedID == R.id._phone_shape_color_style05) {
                    performAction(solidFill ? 84 : 92,
                            ctx.getResources().getColor(R.color._phone_shape_fillcolor05));
                } else if (selectedID == R.id._phone_shape_color_style06) {
                    performAction(solidFill ? 84 : 92,
                            ctx.getResources().getColor(R.color._phone_shape_fillcolor06));
                }
            }

        }
    }

    /**
     * Handles the text-style widgets inside a shape: color panel, alignment groups, font toggles,
     * numeric adjusters and style rows. It implements several overloads of onCheckedChanged, and
     * Java picks one by the widget type that fires the event.
     */
    protected class PanelTextStyleAttrHanding implements CompoundButton.OnCheckedChangeListener,
            RadioGroup.OnCheckedChangeListener, ColorPanel.OnColorChangedListener, CompoundToolButton.OnCheckedChangeListener, NumberAdjust.OnNumberChangedListener,
            SingleSelectLinearLayout.OnSelectedChangeListener, ToolRadioGroup.OnCheckedChangeListener {

        @Override
        public void onColorChanged(ColorPanel cp, int newColor) {
            // Only the view with id _color_panel triggers a command. Its color goes out under
            // action 58, the same code the text-style swatches use further down.
            if (cp.getId() == R.id._color_panel) {
                performAction(58, newColor);
            }
        }

        /**
         * Horizontal alignment from a ToolRadioGroup sends its action code with the value 1 for
         * all four choices. The RadioGroup overload below sends 0 to 3 instead.
         */
        @Override
        public void onCheckedChanged(ToolRadioGroup rg, int checkedId) {

            int action;
            // Boxed as Integer so performAction receives the same object type as the int paths
            // elsewhere.
            Integer method = 1;

            int id = checkedId;
            if (id == R.id._phone_pageitem_textalignment_left) {
                action = 46;
            } else if (id == R.id._phone_pageitem_textalignment_center) {
                action = 45;
            } else if (id == R.id._phone_pageitem_textalignment_right) {
                action = 47;
            } else if (id == R.id._phone_pageitem_textalignment_bothside) {
                action = 48;
            } else {
                return;
            }

            performAction(action, method);
        }

        /**
         * Font size and line spacing are sent as floats and the column count as an int. Ids not
         * listed here return without sending anything.
         */
        @Override
        public void onNumberChanged(View view, Number number) {

            int action;
            Number value;
            int id = view.getId();
            if (id == R.id._phone_panel_text_fontsetting_fontsize) {
                action = 124;
                value = (number).floatValue();
            } else if (id == R.id._phone_pageitem_column) {
                action = 51;
                value = (number).intValue();
            } else if (id == R.id._phone_pageitem_linespace) {
                action = 75;
                value = number.floatValue();
            } else {
                return;
            }

            performAction(action, value);
        }

        /**
         * 段落中的部分属性 点 CompoundToolButton，例如，toolButtons，选中。 包括： bold ，italic，underline，strikeout
         */
        @Override
        public void onCheckedChanged(CompoundToolButton button, boolean isChecked) {

            int action;

            int buttonID = button.getId();
            if (buttonID == R.id._phone_pageitem_fonteffects_bold) {
                action = 53;
            } else if (buttonID == R.id._phone_pageitem_fonteffects_italic) {
                action = 54;
            } else if (buttonID == R.id._phone_pageitem_fonteffects_underline) {
                action = 57;
            } else if (buttonID == R.id._phone_pageitem_fonteffects_strikeout) {
                action = 56;
            } else {
                return;
            }

            performAction(action, isChecked);
        }

        /**
         * Same mapping for plain Android CompoundButtons, so a layout may use either widget type
         * for the font-effect toggles.
         */
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

            int action;

            int id = cb.getId();
            if (id == R.id._phone_pageitem_fonteffects_bold) {
                action = 53;
            } else if (id == R.id._phone_pageitem_fonteffects_italic) {
                action = 54;
            } else if (id == R.id._phone_pageitem_fonteffects_underline) {
                action = 57;
            } else if (id == R.id._phone_pageitem_fonteffects_strikeout) {
                action = 56;
            } else {
                return;
            }

            performAction(action, isChecked);
        }

        /**
         * 段落中的部分属性 点 radioButton，选中。
         */
        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {

            int method;

            int action;

            // Horizontal choices pair action codes 46, 45, 47 and 48 with values 0, 1, 2 and 3.
            // The vertical choices after them use 121 to 123, each with value 1.
            if (checkedId == R.id._phone_pageitem_textalignment_left) {
                action = 46;
                method = 0;
            } else if (checkedId == R.id._phone_pageitem_textalignment_center) {
                action = 45;
                method = 1;
            } else if (checkedId == R.id._phone_pageitem_textalignment_right) {
                action = 47;
                method = 2;
            } else if (checkedId == R.id._phone_pageitem_textalignment_bothside) {
                action = 48;
                method = 3;
            }

            else if (checkedId == R.id._phone_pageitem_text_ver_alignment_top) {
                action = 121;
                method = 1;
            } else if (checkedId == R.id._phone_pageitem_text_ver_alignment_center) {
                action = 122;
                method = 1;
            } else if (checkedId == R.id._phone_pageitem_text_ver_alignment_bottom) {
                action = 123;
                method = 1;
            } else {
                return;
            }

            performAction(action, method);
        }

        /**
         * 段落样式
         */
        @Override
        public void onSelectedChanged(SingleSelectLinearLayout container,
                                      int id) {

            int containerID = container.getId();
            // Any of the four paragraph-style choices makes the same call, action 61 with the same
            // string argument. The chosen style id itself is not passed on.
            if (containerID == R.id._phone_pageitem_paragraphstyle) {
                if (id == R.id._phone_pageitem_paragraphstyle_title1
                        || id == R.id._phone_pageitem_paragraphstyle_title2
                        || id == R.id._phone_pageitem_paragraphstyle_title3
                        || id == R.id._phone_pageitem_paragraphstyle_text) {
                    performAction(
                            61, "");
                }
            } else if (containerID == R.id._phone_shape_text_style_layout) {
                // The six text-style swatches send action 58 with a color looked up from
                // resources. Style01 to style06 map to _phone_shape_text_color_1 to _6. Any other
                // id in this container sends nothing.
                final Context ctx = container.getContext();
                if (id == R.id._phone_shape_text_style01) {
                    performAction(58,
                            ctx.getResources().getColor(R.color._phone_shape_text_color_1));
                } else if (id == R.id._phone_shape_text_style02) {
                    performAction(58,
                            ctx.getResources().getColor(R.color._phone_shape_text_color_2));
                } else if (id == R.id._phone_shape_text_style03) {
                    performAction(58,
                            ctx.getResources().getColor(R.color._phone_shape_text_color_3));
                } else if (id == R.id._phone_shape_text_style04) {
                    performAction(58,
                            ctx.getResources().getColor(R.color._phone_shape_text_color_4));
                } else if (id == R.id._phone_shape_text_style05) {
                    performAction(58,
                            ctx.getResources().getColor(R.color._phone_shape_text_color_5));
                } else if (id == R.id._phone_shape_text_style06) {
                    performAction(58,
                            ctx.getResources().getColor(R.color._phone_shape_text_color_6));
                }

            }
        }
    }


}
