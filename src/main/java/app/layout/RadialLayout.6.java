package app.layout;

import emo.editor.control.EditableObject;

public class RadialLayout implements Layout2 {

	/**
	 * Places the children of a shape in a cycle: side by side for two, a triangle for three,
	 * a diamond for four and a ring for more. The first connector of each child is set on
	 * the way to the next child, and the last one closes the cycle.
	 */
	private static void arrange(EditableObject e) {
		// A null or empty child array leaves the shape untouched. Null entries are skipped one by
		// one further down.
		EditableObject[] children = e.getChildren();
		if (children == null || children.length == 0) {
			return;
		}
		
		int len = children.length;		
		
		float x = e.getX();
		float y = e.getY();
		float w0 = e.getWidth();
		float h0 = e.getHeight();
		// side of the largest square centred in the bounds
		float l = (w0 < h0) ? w0 : h0;
		float offx = (w0 - l) / 2f;
		float offy = (h0 - l) / 2f;
		
		EditableObject lc;
		EditableObject[] conn;
		
		if (len == 1) {
			if(children[0] != null) {
				children[0].setRotation(0);
				children[0].setBounds(x + offx, y + offy, l, l);
			}
		} else if (len == 2) {
		/** Placing two children **/
			float rw = w0/2.5f;
			// Children are rw-sided squares. With w0=250, rw=100 and the connector width rh is
			// about 62.3.
			float rh = (float) (rw * 0.6234);
			
			// Tall children would overflow, so they are capped at the bounds height and the
			// connector width is taken from the spare width instead.
			if(rw>h0) {
				rh = h0/2f + (w0-h0*2f)*0.515f;
				rw = h0; 
			}
			
			float fh = (float) (rw*0.3375);
			float fy = (float) (fh *0.58);
			// Centres the row of children vertically. It is negative when rw was capped below h0.
			float px = (h0 - rw)/2f;
			
			
			// Clockwise puts child 0 on the left, otherwise on the right. The connector above the
			// row points right (0) or left (180), so each child's first connector leads to the
			// next child.
			if(e.isClockwise()) {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setBounds(x, y + px, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(0);						
						lc.setBounds(x + (w0 - rh)/2, y + px + fy - fh, rh,fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setBounds(x + w0 - rw, y + px, rw, rw);
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(180);						
						lc.setBounds(x + (w0 - rh)/2, y + px + rw - fy, rh, fh);
					}
				}
			}else {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setBounds(x + w0 - rw, y + px, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(180);						
						lc.setBounds(x + (w0 - rh)/2, y + px + fy - fh, rh,fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setBounds(x, y + px, rw, rw);					
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {						
						lc.setRotation(0);						
						lc.setBounds(x + (w0 - rh)/2, y + px + rw - fy, rh, fh);
					}
				}
			}				
		
		} else if(len == 3) {
			// The triangle is 2.3*rw high (the bottom row starts at 1.3*rw) and 2.5*rw wide (the
			// right child starts at 1.5*rw). Size by height first.
			float rw = h0/2.3f;
			float dx	= (float) (w0 - rw*2.5)/2f;
			float dy;
			
			// Too narrow for height-based sizing, so size by width and centre vertically instead.
			if(dx < 0) {
				rw = (float) (w0/2.5);
				dy = (h0 - 2.3f*rw)/2f;
				dx = 0;
			} else {
				dy = 0;
			}
			
			float px = rw/2f;
			float py = (float) (1.3 * rw);
			float fw = (float) (px * 0.53);
			float fh = (float) (px * 0.67);
			
			// Child 0 is always at the top apex. The direction only swaps which bottom corner is
			// next, and the connector angles follow (60/180/300 against 120/0/240).
			if(e.isClockwise()) {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setBounds(x + (w0-rw)/2, y + dy, rw, rw);					
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;					
					if(lc != null) {
						lc.setRotation(60);
						lc.setBounds(x + dx + (float) (rw * 1.625) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setBounds(x + dx + px + rw, y + dy + py, rw, rw);					
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(180);
						lc.setBounds(x + dx + (float) (rw * 1.25) - fw/2f, y + dy + (float) (1.8 * rw) - fh/2f, fw, fh);
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					children[2].setBounds(x + dx, y + dy + py, rw, rw);				
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(300);
						lc.setBounds(x + dx + (float) (rw * 0.875) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);	
					}
				}
			} else {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setBounds(x + (w0-rw)/2, y + dy, rw, rw);				
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(120);
						lc.setBounds(x + dx + (float) (rw * 0.875) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setBounds(x + dx, y + dy + py, rw, rw);					
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(0);
						lc.setBounds(x + dx + (float) (rw * 1.25) - fw/2f, y + dy + (float) (rw * 1.8) - fh/2f, fw, fh);							
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					children[2].setBounds(x + dx + px + rw, y + dy + py, rw, rw);					
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(240);
						lc.setBounds(x + dx + (float) (1.625 * rw) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);							
					}
				}
			}			
		} else if(len == 4) {
			// Three cells across the diamond span 2*dx + rw = 3.12*rw, so the diamond exactly
			// fills the centred square of side l.
			float rw = (float) (l/3.12);
			float dx = (float) (1.06 * rw);
			float fw = (float) (rw * 0.265);
			float fh = (float) (rw * 0.335);
			float dy = (float) (rw * 1.03);
			float bx;
			float by;
			
			// Clockwise order runs top, right, bottom, left, and counter-clockwise runs top, left,
			// bottom, right. Connector angles step by 90 degrees in the matching direction.
			if(e.isClockwise()) {
				if(children[0] != null) {
					children[0].setRotation(0);
					bx = x + offx + dx;
					by = y + offy;
					children[0].setBounds(bx, by, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(45);
						lc.setBounds(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					bx = x + offx;
					by = y + offy + dx;
					children[1].setBounds(bx + 2*dx, by, rw, rw);
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(135);
						lc.setBounds(bx + dx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[2].setBounds(bx + dx, by + 2*dx, rw, rw);
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(225);
						lc.setBounds(bx + dy - fw/2f, by + dx + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[3] != null) {
					children[3].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[3].setBounds(bx, by + dx, rw, rw);
					conn = children[3].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(315);
						lc.setBounds(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
			} else {
				if(children[0] != null) {
					children[0].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[0].setBounds(bx + dx, by, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(135);
						lc.setBounds(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					bx = x + offx;
					by = y + offy + dx;
					children[1].setBounds(bx, by, rw, rw);
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(45);
						lc.setBounds(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					bx = x + offx + dx;
					by = y + offy;
					children[2].setBounds(bx, by + 2*dx, rw, rw);
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(315);
						lc.setBounds(bx + dy - fw/2f, by + dx + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[3] != null) {
					children[3].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[3].setBounds(bx + 2*dx, by + dx, rw, rw);
					conn = children[3].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(225);
						lc.setBounds(bx + dx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
			}
			
			
		} else {
			// For an even count cos(0)+1 = 2. For five, cos(pi/5)+1 is about 1.81.
			float cr = (float) Math.cos(Math.PI/len * (len % 2)) + 1.0f;
		
			// Integer division, so for len=7 the step is 51 degrees.
			int dv = 360/len;
			int dt = len/4;			
			
			float sr = 90 - dv*dt;
			float er = dv * (dt + len % 4 > 0 ? 1 : 0) - 90;
			if(!(sr < sr)) {
				sr = er;
			}
			
			// shrink the ring until it fits the width
			float lr = h0;
			
			// The loop ends only once the ring's width g fits w0. Each pass shrinks the ring
			// diameter by 1 percent of lr.
			while (true) {
				float n = len * 1.6f;
				// k is the ring radius from child centre to ring centre. For len=6 and lr=100:
				// n=9.6, k is about 37.7, size about 24.7 and ls about 12.3.
				float k = n * lr / (float) (n * cr + 2 * Math.PI);
				float size = lr - k * cr;
				float ls = size/2f;
				
				float g = (k + ls) * 2.0f * (float) Math.cos(sr*Math.PI/180.0);
				if(g<=w0) {
					float cw = w0/2f;
					// Centres a shrunk ring vertically inside h0. The top child's centre sits k +
					// ls below the ring's top.
					float ch2 = (h0 - lr)/2f + k + ls;
					float dw = (float) (size * 0.265);
					float dh = (float) (size * 0.335);
					
					// Half the angular step, again an integer division. For len=7 it is 25. It
					// rotates each connector to lie along the chord between neighbours.
					float pasx = 180/len;
					
					// connectors of the previous child, placed between it and the current one
					EditableObject[] ll = null;
					float sx = 0, sy = 0;
					float curx = 0, cury = 0;
					
					if(e.isClockwise()) {
						for (int i = 0; i < len; i++) {
							if(children[i] != null) {
								// 0 is the top and angles grow clockwise on screen. The four
								// branches below all work out to px = cw + sin(value)*k and py =
								// ch2 - cos(value)*k.
								float value = i*360/len;
								float px;
								float py;
								
								if(value > 270) {
									double angle = (value - 270.0f)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								} else if (value > 180) {
									double angle = (270.0f - value)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else if (value > 90) {									
									double angle = (value - 90.0f)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else {
									double angle = (90.0f - value)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								}
								
								children[i].setRotation(0);
								children[i].setBounds(x + px - ls, y + py - ls, size, size);
								if(ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setRotation(value - pasx);
									// Both ternary arms yield the midpoint of the previous and
									// current centres, so the connector sits halfway along that
									// chord.
									ll[0].setBounds(x + (px < curx ? px + (curx - px)/2f : curx + (px - curx)/2f) - dw/2f,
											y + (py < cury ? py + (cury - py)/2f : cury + (py - cury)/2f) - dh/2f, dw, dh);
								}
								
								// Null children are skipped without clearing ll, so a connector
								// spans to the next non-null child.
								ll = children[i].getConnectors();
								// The last child's connector closes the cycle at the midpoint
								// towards the first child's centre, stored in sx/sy.
								if(i == len - 1 && ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setRotation(value + pasx);
									ll[0].setBounds(x + (px < sx ? px + (sx - px)/2f : sx + (px - sx)/2f) - dw/2f,
											y + (py < sy ? py + (sy - py)/2f : sy + (py - sy)/2f) - dh/2f, dw, dh);
								}
								
								if(i==0) {
									sx = px;
									sy = py;
								}
								
								curx = px;
								cury = py;
							}
						}
					} else {
						for (int i = 0; i < len; i++) {
							if(children[i] != null) {
								// Counter-clockwise mirrors the angles, with value 360 putting
								// child 0 at the top. The extra -180 turns connectors to point the
								// other way round the ring.
								float value = 360 - i*360/len;
								float px;
								float py;
								
								if(value > 270) {
									double angle = (value - 270.0f)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								} else if (value > 180) {
									double angle = (270.0f - value)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else if (value > 90) {									
									double angle = (value - 90.0f)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else {
									double angle = (90.0f - value)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								}
								
								children[i].setRotation(0);
								children[i].setBounds(x + px - ls, y + py - ls, size, size);
								if(ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setRotation(value + pasx - 180);
									ll[0].setBounds(x + (px < curx ? px + (curx - px)/2f : curx + (px - curx)/2f) - dw/2f,
											y + (py < cury ? py + (cury - py)/2f : cury + (py - cury)/2f) - dh/2f, dw, dh);
								}											
								
								ll = children[i].getConnectors();
								if(i == len - 1 && ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setRotation(value - pasx - 180);
									ll[0].setBounds(x + (px < sx ? px + (sx - px)/2f : sx + (px - sx)/2f) - dw/2f,
											y + (py < sy ? py + (sy - py)/2f : sy + (py - sy)/2f) - dh/2f, dw, dh);
								}
								
								if(i==0) {
									sx = px;
									sy = py;
								}
								
								curx = px;
								cury = py;
							}
						}
					}
					
					break;
				}
				
				lr*=0.99;
			}
			
		}
				
	}
}
