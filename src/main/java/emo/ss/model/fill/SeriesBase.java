/*
 * Provides shared support for spotting an arithmetic series in sampled values and writing series
 * markers into a values array and a parallel flags array. The computeStep methods compare each
 * gap's slope per index step with the first gap's slope. They return the smallest difference, or a
 * sentinel when the slopes differ. They also store the sum of all differences plus that smallest
 * one in the static lastSum, which every instance shares. The fill and mark methods store this
 * object, a given value or a collected array into the values array and set flag bits 4 and 1. A
 * flag of exactly 2 marks a slot that fillWithObject and collectIndexes skip.
 */
package emo.ss.model.fill;

/**
 * 数列基类 
 *
 */
public abstract class SeriesBase {

	/**
	 * 数列的最后一项的值
	 */
	protected double lastValue;

	/**
	 * 最近一次计算增量时各项增量与最小增量之和
	 */
	protected static double lastSum;
	/**
	 * 数列中每项之间的增量
	 */
	protected double step;
	protected Object cachedObject;

	protected SeriesBase()
	{
		// FillOperation.descending is read only here, so each series keeps the direction that was
		// set when it was built.
		step = FillOperation.descending ? -1 : 1;
	}

	/**
	 * 调整差值，默认原样返回
	 */
	protected double adjustValue(double v)
	{
		return v;
	}

	/**
	 * 计算double类型的增量
	 * 
	 * @param values 每项数据的值
	 * @param indexes 数据项的索引序号
	 * @return 如果是等差数列，返回最小增量；否则返回Double.MAX_VALUE
	 */
	protected double computeStepDouble(double[] values, int indexes[])
	{
		int count = indexes[1] - indexes[0];
		double stp = adjustValue(values[1] - values[0]);
		lastSum = stp;
		// The first slope is the reference that every later gap must match.
		double firstAverage = stp / count;
		for (int i = 1, index = 1; (++i) < values.length;)
		{
			int prevIndex = index;
			index = i;
			double dif = values[index] - values[prevIndex];
			dif = adjustValue(dif);
			double dx = indexes[i] - indexes[prevIndex];
			double average = dif / dx;
			// Example: values {2,4,8} at indexes {0,1,3} give slopes 2 and 4/2=2, which match; stp
			// becomes 2 and lastSum becomes 2+4+2=8.
			if (!valuesEqual(average, firstAverage))
				return Double.MAX_VALUE;
			if (stp > dif)
				stp = dif;
			lastSum += dif;
		}

		lastSum += stp;
		return stp;
	}

	protected int adjustInt(int n)
	{
		return n;

	}

	/**
	 * 计算int类型的增量
	 * 
	 * @param values 每项数据的值
	 * @param indexes 数据项的索引序号
	 * @return 如果是等差数列，返回最小增量；否则返回Integer.MIN_VALUE
	 */
	protected int computeStepInt(int values[], int indexes[])
	{
		long count = indexes[1] - indexes[0];
		int stp = adjustInt(values[1] - values[0]);
		long firstStep = stp;
		long sum = firstStep;
		for (int i = 1, index = 1; (++i) < values.length;)
		{
			int prevIndex = index;
			index = i;
			// Cross-multiplying in long avoids dividing: the gap width times the first step must
			// equal the first width times this difference.
			long aver = (indexes[index] - indexes[prevIndex]) * firstStep;
			int dif = values[index] - values[prevIndex];
			dif = adjustInt(dif);
			if (aver != count * dif)
				return Integer.MIN_VALUE;
			if (stp > dif)
				stp = dif;
			sum += dif;
		}

		lastSum = sum + stp;
		return stp;
	}

	/**
	 * 计算长整型的增量
	 * 
	 * @param values 每项数据的值
	 * @param indexes 数据项的索引序号
	 * @return 如果是等差数列，返回最小增量；否则返回-2147483648L
	 */
	protected long computeStepLong(long values[], int indexes[])
	{
		long count = indexes[1] - indexes[0];
		long firstStep = values[1] - values[0];
		long sum = firstStep;
		long stp = sum;
		for (int i = 1, index = 1; (++i) < values.length;)
		{
			int prevIndex = index;
			index = i;
			long aver = (indexes[index] - indexes[prevIndex]) * firstStep;
			long dif = values[index] - values[prevIndex];
			if (aver != count * dif)
				return -2147483648L;
			if (stp > dif)
				stp = dif;
			sum += dif;
		}

		lastSum = sum + stp;
		return stp;
	}

	/**
	 * 创建数值对象
	 * 创建数值
	 */
	protected abstract Object createValue(boolean first, Object value, int index);

	/**
	 * 数列填充
	 */
	protected abstract void fillObjects(Object values[], byte flags[], int begin, int end);

	/**
	 * 填充数列元素
	 */
	protected void fillSeriesRange(Object v[], byte b[], int begin, int end, double aIni, double stp)
	{
		step = stp;
		// Value at end, e.g. aIni 1, stp 2, begin 3, end 6 gives 7.
		lastValue = aIni + (end - begin) * stp;
		while (begin <= end)
		{
			v[begin] = this;
			// Masking with 0 clears every old bit before setting 4 and 1.
			b[begin] = (byte) (b[begin] & 0 | (4 | 1));
			begin++;
		}

	}

	protected void fillWithObject(Object v[], byte b[], Object value, int begin, int end)
	{
		// Writes slots begin+1 through end; the slot at begin itself is left as it is.
		while (begin < end)
		{
			if (b[begin + 1] != 2) // 数组中未被占位的位置
			{
				v[begin + 1] = value;
				b[begin + 1] = (byte) (b[begin + 1] & 0 | (4 | 1));
			}
			begin++;
		}
	}

	/**
	 * 标记索引对应的位置
	 */
	protected void markIndexes(Object v[], byte b[], int indexes[], int offset)
	{
		step = 0.0D;
		for (int i = indexes.length; i-- > 0;)
		{
			int index = indexes[i] + offset;
			v[index] = this;
			// Only ORs in bit 4, so the existing flag bits stay.
			b[index] |= 4;
		}

	}

	/**
	 * 根据索引的值填充
	 * 根据indexes的映射填充values
	 */
	protected void fillFromIndexes(Object values[], byte flags[], int indexes[], int offset, double stp)
	{
		double v[] = new double[indexes.length - 1];
		step = stp;
		for (int i = v.length; i > 0;)
		{
			// indexes[0] is never visited; each slot named by indexes[i+1] gives its series'
			// lastValue to v[i] and is then overwritten with that same shared array.
			int n = indexes[i--] + offset;
			v[i] = ((SeriesBase) values[n]).lastValue;
			values[n] = v;
			flags[n] = (byte) (flags[n] & 0 | (4 | 1));
		}

	}

	/**
	 * 判断数值是否相等
	 */
	protected boolean valuesEqual(double a, double b)
	{
		if (a == b)
			return true;
		if (a == 0.0)
			return false;
		// A ratio that rounds to 1 in float precision counts as equal; this absorbs small double
		// rounding.
		float d = (float) (b / a);
		return d == 1;
	}

	/**
	 * 判断是否相同的数列
	 */
	protected abstract boolean isSameSeries(SeriesBase seriesbase);

	/**
	 * 收集数列的下标
	 */
	protected int[] collectIndexes(byte flags[], int i, int n)
	{
		int indexes[] = new int[n - i + 1];
		int index = 0;
		for (int t = i; t <= n; t++)
		{
			// Indexes are stored relative to i, e.g. flags {0,2,0} from i give {0,2}.
			if (flags[t] != 2)
				indexes[index++] = t - i;
		}

		// The array is trimmed when any slot was skipped.
		if (index != indexes.length)
		{
			int a[] = new int[index];
			System.arraycopy(indexes, 0, a, 0, index);
			indexes = a;
		}
		return indexes;
	}

	/**
	 * 清空指定范围的数据
	 */
	protected void clearRange(Object v[], byte b[], int n, int m)
	{
		while (n <= m)
		{
			v[n] = null;
			b[n] = (byte) (b[n] & 0 | 0);
			n++;
		}
	}

}
