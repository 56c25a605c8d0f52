package emo.commonkit.border;

/**
 * The painter of the box where border lines meet at a corner of a bordered block (see
 * BorderFactory.createCorner).
 */
public class BorderCorner extends BorderPainter {

	public BorderCorner() {
	}
}
