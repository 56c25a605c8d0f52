package emo.wp.model;

/**
 * Holds twelve int slots; the float slots keep hundredths, so setFloat2(1.5f) stores 150 and
 * getFloat2() returns 1.5.
 */
public class PageSetup {

	private int values[] = new int[12];

	public PageSetup() {
	}


	/**
	 * The given array is kept, not copied, and equals reads as many slots as the other instance
	 * has.
	 */
	public PageSetup(int[] values) {
		this.values = values;
	}

	public void setFloat2(float value) {
		// Scaling by 1000/10 truncates toward zero, so 1.239f stores 123 and reads back as 1.23.
		values[2] = (int)(value * 1000 / 10);
	}

	public void setInt0(int value) {
		values[0] = value;

	}
	public void setFlag11(boolean value) {
		// Only true is stored as 1; isFlag11 tests for exactly 1.
		values[11] = (value == true ? 1 : 0);
	}

	 public int[] getValues() {
		return values;
	}

	/**
	 * Clones the array so the copy's setters don't write into this instance.
	 */
	public PageSetup copy() {
		return new PageSetup((int[]) values.clone());
	}

	public void setFloat4(float value) {
		values[4] = (int)(value * 1000 / 10);
	}

	public void setInt1(int value) {
		values[1] = value;

	}
	public int getInt0() {
		return values[0];
	}

	public void setFloat7(float value) {
		values[7] = (int)(value * 1000 / 10);

	}

	public void setInt3(int value) {
		values[3] = value;

	}
	@Override
	public Object clone() {
		return copy();
	}
	public int getInt1() {
		return values[1];
	}
	public void setFloat10(float value) {
		values[10] = (int)(value * 1000 / 10);
	}
	public void setInt5(int value) {
		values[5] = value;

	}

	public float getFloat2() {
		return values[2] / 100.0f;
	}
	public void setInt6(int value) {
		values[6] = value;
	}

	@Override
	public boolean equals(Object obj) {
		// A longer argument array throws ArrayIndexOutOfBoundsException; hashCode is not
		// overridden alongside.
		if (obj instanceof PageSetup) {
			int[] v1 = ((PageSetup) obj).getValues();
			for (int i = 0; i < v1.length; i++) {
				if (values[i] != v1[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public int getInt3() {
		return values[3];
	}


	public void setInt8(int value) {
		values[8] = value;
	}


	public float getFloat4() {
		return values[4] / 100.0f;
	}


	public void setInt9(int value) {
		values[9] = value;
	}


	public int getInt5() {
		return values[5];
	}


	public int getInt6() {
		return values[6];
	}


	public float getFloat7() {
		return values[7] / 100.0f;
	}


	public int getInt8() {
		return values[8];
	}


	public int getInt9() {
		return values[9];
	}


	public float getFloat10() {
		return values[10] / 100.0f;
	}


	public boolean isType2() {
		return getInt9() == 2;
	}


	public boolean isFlag11() {
		return values[11] == 1;
	}

	/*
	 * Named access to the slots, as the frame (text frame) dialogs and layout read them:
	 * 0 wrap type (1 around, 0 none), 1 width rule (0 auto, 1 exact), 2 width in points,
	 * 3 height rule (0 auto, 1 at least, 2 exactly), 4 height in points, 5 horizontal position
	 * (hundredths of a point, or 2147483642..2147483646 for outside, inside, center, right, left),
	 * 6 horizontal anchor (0 margin, 1 page, 2 column), 7 horizontal distance from text,
	 * 8 vertical position (as 5, with bottom, middle for right, center), 9 vertical anchor (0 margin,
	 * 1 page, 2 paragraph), 10 vertical distance from text, 11 anchor lock.
	 */
}
