/*
 * Holds the options of a text sort: flags for case matching, header, orientation, list handling
 * and separator use, plus per-key settings kept in parallel arrays where slots 0, 1 and 2 belong
 * to the first, second and third sort key. The numbered setters fill one slot through the
 * setX(pos, value) methods, which grow each array on demand. The getters for asc, type and region
 * create a default array as long as index when none exists yet. setLen trims the arrays back to a
 * given key count.
 */
package emo.wp.funcs.sort;

public class TextSortData implements Cloneable {
	
	private boolean matchCase;//区分大小写
	private boolean hasHeader;//有无标题
	
	private boolean isByRow;//按行排序
	private boolean columnSort;//列表
	
	private boolean isNoSeparator;//不使用分隔符的先后顺序排序
	/**
	 * type, asc, region and index are read slot by slot together, and the length of index is the
	 * size the lazy getters use for the others.
	 */
	private int[] type; //排行的类型
	private boolean asc[];  //升序
	/**
	 * The separator is a comma until setListSeparator changes it.
	 */
	private char listSeparator=',';//分隔符
	
	private int[] region; 	//排列域
	private int[] index;//排行

    @Override
    public Object clone(){  
    	TextSortData data;
        //浅复制
        try {
        	data = (TextSortData)super.clone();
            //深复制
            if (index != null) {
            	data.index = index.clone();
            }
            if (asc != null) {
            	data.asc = asc.clone();
            }
            if (type != null) {
            	data.type = type.clone();
            }
            
        } catch (CloneNotSupportedException e) {
            System.out.println("=" + e.getMessage());
            data = new TextSortData();
        }
        return data;
    }

	/**
	 * 返回asc的值，未设置时默认全部升序
	 */
	public boolean[] getAsc() {
		// Fills only when asc was never set, so an index of length 3 yields {true, true, true};
		// once setAsc(pos, ...) has created the array, untouched slots stay false, e.g.
		// setAscending2(true) alone gives {false, true}.
		if (asc == null && index != null) {
			asc = new boolean[index.length];
			boolean b = true;
			for (int i = asc.length; --i >= 0; ) {
				asc[i] = b;
			}
		}
		return asc;
	}

	/**
	 * 返回index的值
	 */
	public int[] getIndex() {
		return index;
	}


	public char getListSeparator() {
		return listSeparator;
	}


	/**
	 * 返回region的值
	 */
	public int[] getRegion() {
		// A lazily created region array is all zeros and as long as index.
		if (region == null && index != null) {
			region = new int[index.length];
		}
		return region;
	}
	
	/**
	 * 排列的方向
	 */
	public int getSortOritention() {
		// Returns 0 for by-row and 1 otherwise, the values setSortOritention reads back.
		return isByRow ? 0 : 1;
	}

	/**
	 * 返回type的值
	 */
	public int[] getType() {
		if (type == null && index != null) {
			type = new int[index.length];
		}
		return type;
	}


	/**
	 * 返回hasHeader的值
	 */
	public boolean hasHeader() {
		return hasHeader;
	}

	public boolean isColumnSort() {
		return columnSort;
	}

	/**
	 * 返回matchCase的值
	 */
	public boolean isMatchCase() {
		return matchCase;
	}


	public boolean isNoSeparator() {
		return isNoSeparator;
	}


	public boolean isShortByRow() {
		return isByRow;
	}


	/**
	 * 设置asc的值
	 * 
	 * @param asc
	 *            asc的值
	 */
	public void setAsc(int pos, boolean asc) {
		// Grows to exactly pos + 1 and keeps the earlier slots; a pos inside the current length
		// leaves the length unchanged.
		if (this.asc == null) {
			this.asc = new boolean[pos+1];
		} else if (pos >= this.asc.length) {
			boolean[] temp = new boolean[pos+1];
			System.arraycopy(this.asc, 0, temp, 0, this.asc.length);
			this.asc = temp;
		}
		this.asc[pos] = asc;
	}

	/**
	 * 设置asc的值
	 * 
	 * @param asc
	 *            asc的值
	 */
	public void setAsc(boolean[] asc) {
		this.asc = asc;
	}


	public void setAscending1(boolean ascending1) {
		setAsc(0, ascending1);
	}


	public void setAscending2(boolean ascending2) {
		setAsc(1, ascending2);
	}


	public void setAscending3(boolean ascending3) {
		setAsc(2, ascending3);
	}


	public void setColumnSort(boolean columnSort) {
		this.columnSort = columnSort;
	}


	/**
	 * 设置hasHeader的值
	 * 
	 * @param hasHeader
	 *            hasHeader的值
	 */
	public void setHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}


	/**
	 * 设置index的值
	 * 
	 * @param index
	 *            index的值
	 */
	public void setIndex(int pos, int index) {
		if (this.index == null) {
			this.index = new int[pos+1];
		} else if (pos >= this.index.length) {
			int[] temp = new int[pos+1];
			System.arraycopy(this.index, 0, temp, 0, this.index.length);
			this.index = temp;
		}
		this.index[pos] = index;
	}


	/**
	 * 设置index的值
	 * 
	 * @param index
	 *            index的值
	 */
	public void setIndex(int[] index) {
		this.index = index;
	}


	/**
	 * 设置长度
	 */
	public void setLen(int len) {
		// Only shrinks, and only when index is longer than len; asc and type are cut to the same
		// len, while region is left as it is.
		if (this.index != null && this.index.length > len) {
			int[] temp = new int[len];
			System.arraycopy(this.index, 0, temp, 0, len);
			this.index = temp;
			
			boolean[] temp1 = new boolean[len];
			System.arraycopy(this.asc, 0, temp1, 0, len);
			this.asc = temp1;
			
			int[] temp2 = new int[len];
			System.arraycopy(this.type, 0, temp2, 0, len);
			this.type = temp2;
		}
	}


	public void setListSeparator(char listSeparator) {
		this.listSeparator = listSeparator;
	}


	/**
	 * 设置matchCase的值
	 * 
	 * @param matchCase
	 *            matchCase的值
	 */
	public void setMatchCase(boolean matchCase) {
		this.matchCase = matchCase;
	}


	public void setNoSeparator(boolean isNoSeparator) {
		this.isNoSeparator = isNoSeparator;
	}

	/**
	 * 设置region的值
	 * 
	 * @param region
	 *            region的值
	 */
	public void setRegion(int pos, int region) {
		if (this.region == null) {
			this.region = new int[pos+1];
		} else if (pos >= this.region.length) {
			int[] temp = new int[pos+1];
			System.arraycopy(this.region, 0, temp, 0, this.region.length);
			this.region = temp;
		}
		this.region[pos] = region;
	}


	/**
	 * 设置region的值
	 * 
	 * @param region
	 *            region的值
	 */
	public void setRegion(int[] region) {
		this.region = region;
	}

	public void setShortByRow(boolean isByRow) {
		this.isByRow = isByRow;
	}

	public void setSortKey1(int sortKey1) {
		setIndex(0, sortKey1);
	}


	public void setSortKey2(int sortKey2) {
		setIndex(1, sortKey2);
	}


	public void setSortKey3(int sortKey3) {
		setIndex(2, sortKey3);
	}


	/**
	 * The byte is widened to int and stored in slot 0 of type.
	 */
	public void setSortKeyType1(byte sortKeyType1) {
		setType(0, sortKeyType1);
	}


	public void setSortKeyType2(byte sortKeyType2) {
		setType(1, sortKeyType2);
	}


	public void setSortKeyType3(byte sortKeyType3) {
		setType(2, sortKeyType3);
	}


	/**
	 * 排列的方向
	 */
	public void setSortOritention(int sortOritention) {
		// Only the value 1 selects the other orientation; 0 or any other value sorts by row.
		isByRow = sortOritention != 1;
	}


	public void setSortSubKey1(int sortSubKey1) {
		setRegion(0, sortSubKey1);
	}


	public void setSortSubKey2(int sortSubKey2) {
		setRegion(1, sortSubKey2);
	}


	public void setSortSubKey3(int sortSubKey3) {
		setRegion(2, sortSubKey3);
	}

	/**
	 * 设置type的值
	 * 
	 * @param type
	 *            type的值
	 */
	public void setType(int pos, int t) {
		if (this.type == null) {
			this.type = new int[pos+1];
		} else if (pos >= this.type.length) {
			int[] temp = new int[pos+1];
			System.arraycopy(this.type, 0, temp, 0, this.type.length);
			this.type = temp;
		}
		this.type[pos] = t;
	}


	/**
	 * 设置type的值
	 * 
	 * @param type
	 *            type的值
	 */
	public void setType(int[] type) {
		this.type = type;
	}
}
