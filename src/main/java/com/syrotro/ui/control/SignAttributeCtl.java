/*
 * Drives the signature pen settings panel: a preview image, a width adjuster and two radio groups
 * of colour swatches, kept in step with values read through getActionValue and written back
 * through performAction under codes 442, 444 and 445. setAttributes binds the views and listeners
 * for the pen-shape layout, then calls setImageRes(0). setImageRes loads the stored colour and
 * width, selects the matching swatch and width, and then writes shape, colour and width back.
 * PanelSignAttrListener forwards user edits. Its colorType, isTypeAction and changeGroup flags
 * keep the two swatch groups mutually exclusive and stop programmatic selections from being sent
 * back out as colour changes.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.RadioToolButton;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public class SignAttributeCtl extends Interactive {

    private Context context;
    private ImageView imageView;
    private NumberAdjust numberAdjust;
    /**
     * pencilCircle holds the swatches used when colorType is 0 (ids _phone_width_00 to _09 in
     * setImageRes) and penCircle holds those used when colorType is 1 (ids _10 to _19).
     */
    private ToolRadioGroup pencilCircle, penCircle;
    private PanelSignAttrListener mPanelSignAttrListener = new PanelSignAttrListener();
    /**
     * True while setImageRes is selecting swatches itself, so onCheckedChanged skips sending the
     * colour again for those programmatic checks.
     */
    private boolean isTypeAction;
    /**
     * Which swatch group is active: 0 for pencilCircle, 1 for penCircle; onCheckedChanged flips it
     * when the user picks from the other group.
     */
    private int colorType;

    /**
     * Guards against re-entry: clearing one group from inside onCheckedChanged can call back into
     * it, and this flag stops that call from flipping colorType again.
     */
    private Boolean changeGroup = false;


    public SignAttributeCtl(IFrameAction mAction, IAppActionInterface face, ViewAnimatorEx vae, Context context) {
        super(mAction, face, vae);
        this.context = context;

    }

    /**
     * pencilCircle is only assigned in setAttributes, so this must run after that method has bound
     * the pen-shape layout; clicking its first child selects that swatch.
     */
    public void init() {
        RadioToolButton lineCircle = (RadioToolButton) pencilCircle.getChildAt(0);
        lineCircle.performClick();
    }

    /**
     * Only the pen-shape layout is handled; any other layoutRes leaves every view field
     * unassigned. The width adjuster is capped at 30, and setImageRes(0) then syncs the panel with
     * the stored values.
     */
    @Override
    public void setAttributes(int layoutRes, View v, View panel) {
        if (layoutRes == R.layout.phone_panel_sign_pen_shape) {
            imageView = v.findViewById(R.id._phone_pen_line);
            numberAdjust = v.findViewById(R.id._phone_format_pen_width);
            numberAdjust.setMaxValue(30);
            numberAdjust.setOnNumberChangedListener(mPanelSignAttrListener);
            pencilCircle = v.findViewById(R.id._phone_panel_sign_pencil);
            pencilCircle.setOnCheckedChangeListener(mPanelSignAttrListener);
            penCircle = v.findViewById(R.id._phone_panel_sign_pen);
            penCircle.setOnCheckedChangeListener(mPanelSignAttrListener);
            setImageRes(0);
        }
    }


    @Override
    public void setImageRes(int res) {
        // Set before any swatch is checked below, so the resulting onCheckedChanged calls return
        // before calling performAction(444, ...).
        isTypeAction = true;

        // The value read under 444 is used as the pen colour; null means nothing is stored yet and
        // leads to the default-colour path below.
        Integer perColor = (Integer) getActionValue(444);
        int penColor;
        int penColorId;

        if (perColor != null) {
            penColor = perColor;
            colorType = 0;
            penColorId = 0;
        } else {
            penColor = 0xFF000000;
            penColorId = -1;
        }
        // no stored color: find the swatch matching the default color and store it
        if (penColorId == -1) {
            if (penColor == context.getResources().getColor(R.color._phone_pen_color0)) {
                penColorId = R.id._phone_width_00;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color1)) {
                penColorId = R.id._phone_width_01;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color2)) {
                penColorId = R.id._phone_width_02;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color3)) {
                penColorId = R.id._phone_width_03;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color4)) {
                penColorId = R.id._phone_width_04;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color5)) {
                penColorId = R.id._phone_width_05;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color6)) {
                penColorId = R.id._phone_width_06;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color7)) {
                penColorId = R.id._phone_width_07;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color8)) {
                penColorId = R.id._phone_width_08;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color9)) {
                penColorId = R.id._phone_width_09;
                colorType = 0;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color10)) {
                penColorId = R.id._phone_width_10;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color11)) {
                penColorId = R.id._phone_width_11;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color12)) {
                penColorId = R.id._phone_width_12;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color13)) {
                penColorId = R.id._phone_width_13;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color14)) {
                penColorId = R.id._phone_width_14;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color15)) {
                penColorId = R.id._phone_width_15;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color16)) {
                penColorId = R.id._phone_width_16;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color17)) {
                penColorId = R.id._phone_width_17;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color18)) {
                penColorId = R.id._phone_width_18;
                colorType = 1;
            }
            if (penColor == context.getResources().getColor(R.color._phone_pen_color19)) {
                penColorId = R.id._phone_width_19;
                colorType = 1;
            }
            performAction(444, new int[]{penColor, penColorId, colorType});
        }
        // The value read under 445 is the pen width, with -1 meaning unset. penWidth starts at 2,
        // which is the fallback kept for shapes 0 and 1.
        int width = (Integer) getActionValue(445);
        int penWidth = 2;

        // res chooses the preview drawable and the fallback width used when width is -1. Example:
        // res 3 with width -1 gives penWidth 10; res 3 with width 7 gives 7. An unmatched colour
        // falls back to swatch 00 in group 0 in every numbered case.
        switch (res) {
            case 0:
                imageView.setImageResource(R.drawable.penline);
                if (penColorId == -1) {
                    penColor = context.getResources().getColor(R.color._phone_pen_color0);
                    penColorId = R.id._phone_width_00;
                    colorType = 0;
                }
                if (width == -1) {
                    break;
                }
                penWidth = width;
                break;
            case 1:
                imageView.setImageResource(R.drawable.penline1);
                if (penColorId == -1) {
                    penColor = context.getResources().getColor(R.color._phone_pen_color0);
                    penColorId = R.id._phone_width_00;
                    colorType = 0;
                }
                if (width == -1) {
                    break;
                }
                penWidth = width;
                break;
            case 2:
                imageView.setImageResource(R.drawable.penline2);
                if (penColorId == -1) {
                    penColor = context.getResources().getColor(R.color._phone_pen_color0);
                    penColorId = R.id._phone_width_00;
                    colorType = 0;
                }
                if (width == -1) {
                    penWidth = 5;
                    break;
                }
                penWidth = width;
                break;
            case 3:
                imageView.setImageResource(R.drawable.penline3);
                if (penColorId == -1) {
                    penColor = context.getResources().getColor(R.color._phone_pen_color0);
                    penColorId = R.id._phone_width_00;
                    colorType = 0;
                }
                if (width == -1) {
                    penWidth = 10;
                    break;
                }
                penWidth = width;
                break;
            case 4:
                imageView.setImageResource(R.drawable.penline4);
                if (penColorId == -1) {
                    penColor = context.getResources().getColor(R.color._phone_pen_color0);
                    penColorId = R.id._phone_width_00;
                    colorType = 0;
                }
                if (width == -1) {
                    penWidth = 14;
                    break;
                }
                penWidth = width;
                break;
            // For res outside 0 to 4 the preview is not changed and the stored width is used as
            // is, so -1 here ends the method at the check below.
            default:
                penWidth = width;
                break;

        }
        // Any unresolved value aborts before touching the widgets or sending anything, which also
        // leaves isTypeAction true.
        if (colorType == -1 || penColorId == -1 || penWidth == -1) {
            return;
        }
        // The other group is cleared first so only one swatch is checked across both groups.
        if (colorType == 0) {
            penCircle.clearCheck();
            pencilCircle.check(penColorId);
        } else if (colorType == 1) {
            pencilCircle.clearCheck();
            penCircle.check(penColorId);
        }
        // The shape, colour and width are sent only after the widgets show them.
        numberAdjust.setValue(penWidth);
        performAction(442, res);
        performAction(444, penColor);
        performAction(445, penWidth);
        isTypeAction = false;
    }

    /**
     * One listener instance serves the width adjuster and both swatch groups.
     */
    private class PanelSignAttrListener implements NumberAdjust.OnNumberChangedListener, ToolRadioGroup.OnCheckedChangeListener {


        @Override
        public void onNumberChanged(View v, Number value) {
            // Width edits go straight out under 445 with no range check beyond the adjuster's
            // maximum of 30.
            performAction(445, value.intValue());
        }

        @Override
        public void onCheckedChanged(ToolRadioGroup group, int checkedId) {
            // A NO_ID callback, such as one caused by clearCheck, carries no swatch and is
            // ignored.
            if (checkedId == View.NO_ID) {
                return;
            }
            // A pick in the group that is not active makes that group active and clears the other
            // one. changeGroup is true during the clear so the nested callback cannot switch the
            // group back.
            if (group != null && checkedId > -1 && !changeGroup) {
                if (colorType == 0 && group == penCircle) {
                    changeGroup = true;
                    colorType = 1;
                    pencilCircle.clearCheck();
                    changeGroup = false;
                } else if (colorType == 1 && group == pencilCircle) {
                    changeGroup = true;
                    colorType = 0;
                    penCircle.clearCheck();
                    changeGroup = false;
                }
            }
            // Programmatic checks made by setImageRes stop here, after the group bookkeeping
            // above, so colorType is still updated but no colour is re-sent.
            if (isTypeAction) {
                return;
            }
            // Each swatch id maps to the colour resource with the same index; an id outside 00 to
            // 19 leaves color at 0, and 0 is still sent.
            int color = 0;
            if (checkedId == R.id._phone_width_00) {
                color = context.getResources().getColor(R.color._phone_pen_color0);
            } else if (checkedId == R.id._phone_width_01) {
                color = context.getResources().getColor(R.color._phone_pen_color1);
            } else if (checkedId == R.id._phone_width_02) {
                color = context.getResources().getColor(R.color._phone_pen_color2);
            } else if (checkedId == R.id._phone_width_03) {
                color = context.getResources().getColor(R.color._phone_pen_color3);
            } else if (checkedId == R.id._phone_width_04) {
                color = context.getResources().getColor(R.color._phone_pen_color4);
            } else if (checkedId == R.id._phone_width_05) {
                color = context.getResources().getColor(R.color._phone_pen_color5);
            } else if (checkedId == R.id._phone_width_06) {
                color = context.getResources().getColor(R.color._phone_pen_color6);
            } else if (checkedId == R.id._phone_width_07) {
                color = context.getResources().getColor(R.color._phone_pen_color7);
            } else if (checkedId == R.id._phone_width_08) {
                color = context.getResources().getColor(R.color._phone_pen_color8);
            } else if (checkedId == R.id._phone_width_09) {
                color = context.getResources().getColor(R.color._phone_pen_color9);
            } else if (checkedId == R.id._phone_width_10) {
                color = context.getResources().getColor(R.color._phone_pen_color10);
            } else if (checkedId == R.id._phone_width_11) {
                color = context.getResources().getColor(R.color._phone_pen_color11);
            } else if (checkedId == R.id._phone_width_12) {
                color = context.getResources().getColor(R.color._phone_pen_color12);
            } else if (checkedId == R.id._phone_width_13) {
                color = context.getResources().getColor(R.color._phone_pen_color13);
            } else if (checkedId == R.id._phone_width_14) {
                color = context.getResources().getColor(R.color._phone_pen_color14);
            } else if (checkedId == R.id._phone_width_15) {
                color = context.getResources().getColor(R.color._phone_pen_color15);
            } else if (checkedId == R.id._phone_width_16) {
                color = context.getResources().getColor(R.color._phone_pen_color16);
            } else if (checkedId == R.id._phone_width_17) {
                color = context.getResources().getColor(R.color._phone_pen_color17);
            } else if (checkedId == R.id._phone_width_18) {
                color = context.getResources().getColor(R.color._phone_pen_color18);
            } else if (checkedId == R.id._phone_width_19) {
                color = context.getResources().getColor(R.color._phone_pen_color19);
            }
            performAction(444, color);
        }
    }

}
