package emo.fc.oox.anim;

import emo.pg.model.shape.TextAnimation;
import orge.dom4j.Element;

// Maps transition types and their options to filter strings and animation values
// and writes them onto an element.
public class AnimationWriter {
	
private int idCounter;
private AnimationContext context;
	
	/**
	 * Writes one "filter" attribute chosen by transition type and the flag from
	 * ta.getCurrentFlag(). An unmapped type, or a flag outside the listed values, returns without
	 * touching elem.
	 */
	private void setTransitionFilter(TextAnimation ta, Element elem, int type) {
		try {
			String str = "";
			int flag = ta.getCurrentFlag();
			switch (type) {
			case 0:
				if (flag == 0) {
					str = "blinds(horizontal)";
				} else if (flag == 1) {
					str = "blinds(vertical)";
				} else {
					return;
				}
				break;
			case 1:
				if (flag == 0) {
					// Flag 0 writes "wipe(down)" and returns at once, the same value type 35
					// writes, so both paths must change together.
					elem.addAttribute("filter", "wipe(down)");
					return;
				} else if (flag == 1) {
					str = "wipe(left)";
				} else if (flag == 2) {
					str = "wipe(right)";
				} else if (flag == 3) {
					str = "wipe(up)";
				} else {
					return;
				}
				break;
			case 3:
				if (flag == 0) {
					str = "box(in)";
				} else if (flag == 1) {
					str = "box(out)";
				} else {
					return;
				}
				break;
			case 5:
				if (flag == 0) {
					str = "strips(downLeft)";
				} else if (flag == 1) {
					str = "strips(upLeft)";
				} else if (flag == 2) {
					str = "strips(downRight)";
				} else if (flag == 3) {
					str = "strips(upRight)";
				} else {
					return;
				}
				break;
			case 6:
				if (flag == 0) {
					str = "diamond(in)";
				} else if (flag == 1) {
					str = "diamond(out)";
				} else {
					return;
				}
				break;
			case 7:
				if (flag == 0) {
					str = "wheel(1)";
				} else if (flag == 1) {
					str = "wheel(2)";
				} else if (flag == 2) {
					str = "wheel(3)";
				} else if (flag == 3) {
					str = "wheel(4)";
				} else if (flag == 4) {
					str = "wheel(8)";
				} else {
					return;
				}
				break;
			case 8:
				if (flag == 0) {
					str = "barn(inHorizontal)";
				} else if (flag == 1) {
					str = "barn(outHorizontal)";
				} else if (flag == 2) {
					str = "barn(inVertical)";
				} else if (flag == 3) {
					str = "barn(outVertical)";
				} else {
					return;
				}
				break;
			case 9:
				if (flag == 0) {
					str = "checkerboard(across)";
				} else if (flag == 1) {
					str = "checkerboard(down)";
				} else {
					return;
				}
				break;
			case 10:
				if (flag == 0) {
					str = "slide(fromBottom)";
				} else if (flag == 1) {
					str = "slide(fromLeft)";
				} else if (flag == 2) {
					str = "slide(fromRight)";
				} else if (flag == 3) {
					str = "slide(fromTop)";
				} else {
					return;
				}
				break;
			// Wedge and dissolve ignore the flag entirely.
			case 12:
				str = "wedge";
				break;
			case 13:
				if (flag == 0) {
					str = "plus(in)";
				} else if (flag == 1) {
					str = "plus(out)";
				} else {
					return;
				}
				break;
			case 14:
				if (flag == 0) {
					str = "randombar(horizontal)";
				} else if (flag == 1) {
					str = "randombar(vertical)";
				} else {
					return;
				}
				break;
			case 16:
				str = "dissolve";
				break;
			case 18:
				if (flag == 0) {
					str = "circle(in)";
				} else if (flag == 1) {
					str = "circle(out)";
				} else {
					return;
				}
				break;
			// Every type listed here falls back to a plain "fade" whatever the flag.
			case 19:
			case 20:
			case 21:
			case 22:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 30:
			case 31:
			case 33:
			case 34:
			case 36:
			case 37:
			case 38:
			case 40:
			case 41:
			case 45:
			case 46:
			case 48:
			case 50:
				str = "fade";
				break;
			case 35:
				elem.addAttribute("filter", "wipe(down)");
				return;
			default:
				return;
			}
			// Reached only after a case picked a value; each unmapped path returned earlier, so
			// str is never empty here.
			elem.addAttribute("filter", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds timing values for types 41, 45 and 47 only; any other type or option adds nothing.
	 */
	private void setTransitionOption(Element elem, int type, int option) {
		try {
			String tValue = "";
			if (type == 41) {
				if (option == 1) {
					tValue = "ppt_x+.1";
				} else if (option == 3) {
					tValue = "ppt_h+.01";
				} else if (option == 4) {
					tValue = "ppt_w+.01";
				} else {
					return;
				}
			} else if (type == 45) {
				// Option 1 adds the same time value twice.
				if (option == 1) {
					for (int i = 0; i < 2; i++) {
						addTimeValue(elem, "20000", "90");
					}
					return;
				} else if (option == 2) {
					addTimeValue(elem, "50000", "0.95");
					return;
				} else {
					return;
				}
			} else if (type == 47) {
				if (option == 1) {
					tValue = "ppt_h/20";
				} else if (option == 2) {
					tValue = "ppt_w+.3";
				} else if (option == 3) {
					tValue = "ppt_x";
				} else {
					return;
				}
			} else {
				return;
			}
			// Types 41 and 47 share this single value at "50000"; type 45 returns earlier after
			// its own addTimeValue calls.
			addTav(elem, "50000", tValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
