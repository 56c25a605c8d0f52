/*
 * Evaluates two spreadsheet functions chosen by a numeric id: one turns the date digits inside a
 * 15- or 18-character text into a date serial number, and the other computes a progressive tax
 * from an income, a deduction and optional bracket and rate arrays. Argument tokens are evaluated
 * through the resolver taken from the FormulaEvaluator, and results and error codes are pushed
 * back onto that FormulaEvaluator. evaluate is the entry point because it refreshes the 1904 flag
 * before dispatching.
 */
package emo.ss.formula;

import emo.resource.object.LocalizationConstsObj;
import emo.ss.formula2.FunctionSyntax;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.Token;

import java.util.ArrayList;
import emo.ss.formula.calc.FormulaEvaluator;

public class SpecialFunction {

	// 计算时是否1904时间系统
	private boolean is1904;

	private FormulaEvaluator context;
	/**
	 * Taken from the context's resolver; it evaluates argument tokens and supplies the date-system
	 * flag and the scratch lists.
	 */
	private FormulaCalculator evaluator;

	SpecialFunction(FormulaEvaluator impl) {
		this.context = impl;
		this.evaluator = impl.resolver;
	}

	// 取值，通过计算
	private double evalNumber(Token tk) {
		return evaluator.evaluateDouble(tk);
	}

	// 保存计算结果
	private void pushNumber(double value) {
		this.context.pushNumber(value);
	}

	/**
	 * 利用Excel方式算年月日的对应序列值的过程
	 */
	private void computeSerialDate(int year, int month, int day, boolean is1904) {
		// Month and day are range-checked first because DAYS_OF_MONTH is indexed with month - 1
		// below.
		if (month < 1 || month > 12) {
			setError((short) 12);
			return;
		}
		if (day < 1 || day > 31) {
			setError((short) 12);
			return;
		}
		int less;
		boolean leap = FunctionSyntax.isLeapYear(year); // 闰年
		// The day must fit the month's length, with one extra day allowed for February in a leap
		// year.
		if (day > LocalizationConstsObj.DAYS_OF_MONTH[month - 1] + ((month == 2 && leap) ? 1 : 0)) {
			setError((short) 12);
			return;
		}
		// The year part already counts this year's leap day through year/4 - year/100 + year/400,
		// which is why January and February of a leap year add day - 1. For 1 March 2000 in the
		// 1900 system the year part is 2000*365 - 693959 + 500 - 20 + 5 = 36526.
		int ret;
		if (is1904) {
			// 1904日期系统的偏移
			less = 695421;
		} else {
			// 1900日期系统的偏移
			less = 693959;
		}
		// 年份对应的天数，含闰年的天数
		ret = year * 365 - less + year / 4 - year / 100 + year / 400;
		// 加上之前各月的天数
		for (int i = month - 2; i >= 0; i--) {
			// Adds the full lengths of the months before this one; January adds nothing.
			ret += LocalizationConstsObj.DAYS_OF_MONTH[i];
		}
		// 闰年关系
		ret += (month < 3 && leap) ? day - 1 : day;
		pushNumber(ret);
	}

	/**
	 * 计算工资薪金所得的个人所得税
	 */
	private void computeTax(ArrayList<Token> argus) {
		int size = argus.size();
		// One argument uses the default deduction, and three or more read the deduction from the
		// second argument.
		if (size == 0 || size == 2) {
			setError((short) 9);
			return;
		}
		// 收入
		double inc = evalNumber(argus.get(0));
		if (Double.isNaN(inc)) { return; }
		// 基本减除费用，默认3500
		double basic = 3500;
		if (size > 1) {
			basic = evalNumber(argus.get(1));
			if (Double.isNaN(basic)) { return; }
			if (basic < 0) {
				// 基本费用错误
				setError((short) 12);
			}
		}
		// With the default tables, an income of 8000 leaves 4500 after the 3500 deduction, and the
		// loop below adds 1500*0.03 = 45 and then (4500-1500)*0.10 = 300, for a tax of 345.
		double taxMoney = 0;
		// 根据基本减除费用，计算“应纳税所得额”
		inc -= basic;
		// 税率计算分级
		double[] cutPoints = new double[] { 0, 1500, 4500, 9000, 35000, 55000, 80000 };
		double[] ratios = new double[] { 0.03, 0.10, 0.20, 0.25, 0.30, 0.35, 0.45 };
		// 自定义税率计算分级信息，如果未指定，使用默认值
		if (size > 2) {
			// 定义级距（列矩阵）
			Token tk = argus.get(2);
			// The list comes from the evaluator and is cleared before filling, so values from an
			// earlier use do not mix in.
			FormulaCalculator.DoubleList cutList = evaluator.getDoubleList();
			cutList.clear();
			// 转成Grid
			Grid grid;
			// A token with code 16 is already a Grid and is used as it is; any other token is
			// evaluated into one, and a null result ends the call without a push.
			if (tk.getCode() == 16) {
				grid = (Grid) tk;
			} else {
				grid = evalMatrix(tk);
				if (grid == null) {
					return;
				}
			}
			// 取值 测试(请使用:{0,500,2000,8000,15000,40000})
			if (!collectNumbers(grid, cutList)) {
				return;
			}
			cutPoints = cutList.toArray();
		}
		if (size > 3) {
			// 定义税率（列矩阵）
			Token tk = argus.get(3);
			FormulaCalculator.DoubleList ratioList = evaluator.getDoubleList2();
			ratioList.clear();
			// 转成Grid
			Grid grid;
			if (tk.getCode() == 16) {
				grid = (Grid) tk;
			} else {
				grid = evalMatrix(tk);
				if (grid == null) {
					return;
				}
			}
			// 取值 测试(请使用:{0.03,0.10,0.20,0.25,0.30,0.35,0.45})
			if (!collectNumbers(grid, ratioList)) {
				return;
			}
			// 税率
			ratios = ratioList.toArray();
		}
		int len = cutPoints.length;
		if (len == 0) {
			// 级数错误
			setError((short) 9);
			return;
		}
		// Custom cut points given with the default rates only pass when exactly seven values were
		// supplied.
		if (cutPoints.length != ratios.length) {
			// 级数错误
			setError((short) 9);
			return;
		}
		// 判断
		for (int i = 0; i < len - 1; i++) {
			if (!(cutPoints[i] >= 0 && cutPoints[i] < cutPoints[i + 1])) {
				// 级距错误
				setError((short) 12);
				return;
			}
			if (!(ratios[i] > 0 && ratios[i] < 1)) {
				// 税率错误
				setError((short) 12);
				return;
			}
			if (!(ratios[i] < ratios[i + 1])) {
				// 税率错误
				setError((short) 12);
				return;
			}
		}
		// 应纳税所得额不大于0时，税额为0
		if (inc <= 0) {
			pushNumber(taxMoney);
			return;
		}
		// 计算
		for (int i = 0; i < len - 1; i++) {
			if (inc <= cutPoints[i + 1]) {
				taxMoney += (inc - cutPoints[i]) * ratios[i];
				break;
			} else {
				taxMoney += (cutPoints[i + 1] - cutPoints[i]) * ratios[i];
			}
		}
		// 大于最后的级数
		if (inc > cutPoints[len - 1]) {
			taxMoney += (inc - cutPoints[len - 1]) * ratios[len - 1];
		}
		pushNumber(taxMoney);
	}

	/**
	 * 设置错误
	 */
	private void setError(short error) {
		context.pushError(error);
	}

	/**
	 * 统计Grid，只要数字
	 */
	private boolean collectNumbers(Grid grid, FormulaCalculator.DoubleList list) {
		// Walks the grid row by row and appends each cell as a double. The first non-number cell
		// pushes error 7 and returns false, and any values added before it stay in the list.
		int rows = grid.rows;
		short cols = grid.cols;
		Object obj;
		Number num;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				obj = grid.getCell(i, j);
				if (obj instanceof Number) {
					num = (Number) obj;
					list.add(num.doubleValue());
				} else {
					setError((short) 7);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 取得文本值，通过计算
	 */
	private String evalText(Token tk) {
		return evaluator.evaluateText(tk);
	}

	private void computeBirthday(ArrayList<Token> argus) {
		int size = argus.size();
		// Arguments after the second are ignored.
		if (size < 2) {
			setError((short) 9);
			return;
		}
		// 身份证号
		String sfz = evalText(argus.get(0));
		if (sfz == null) {
			return;
		}
		// 关键字
		String word = evalText(argus.get(1));
		if (word == null) {
			return;
		}
		int len = sfz.length();
		if (len != 15 && len != 18) {
			setError((short) 12);
			return;
		}
		boolean is15 = len == 15;
		if ("birthday".equalsIgnoreCase(word)) {
			// The birth digits start at index 6: six digits (two-digit year, month, day) in a
			// 15-character text and eight digits in an 18-character one, so 19900515 gives 1990,
			// 5, 15.
			String temp = sfz.substring(6, is15 ? 12 : 14);
			int begin = is15 ? 2 : 4;
			int year, month, date;
			try {
				// 年
				year = Integer.parseInt(temp.substring(0, begin));
				// Two-digit years are put in the 1900s, so 85 becomes 1985.
				if (year < 100) {
					year += 1900;
				}
				// 月
				month = Integer.parseInt(temp.substring(begin, begin + 2));
				// 日
				date = Integer.parseInt(temp.substring(begin + 2, begin + 4));
			} catch (NumberFormatException e) {
				setError((short) 12);
				return;
			}
			// 计算年月日的对应序列值
			computeSerialDate(year, month, date, is1904);
		} else {
			// Any keyword other than birthday, in any letter case, pushes error 12.
			setError((short) 12);
		}
	}

	private Grid evalMatrix(Token tk) {
		return evaluator.evaluateToMatrix(tk);
	}

	void evaluate(short propID, ArrayList<Token> argus) {
		is1904 = evaluator.use1904Dates;
		// Ids other than 1000 and 1001 push nothing.
		switch (propID) {
		case 1001:
			computeBirthday(argus);
			break;
		case 1000:
			computeTax(argus);
			break;
		}
	}

}
