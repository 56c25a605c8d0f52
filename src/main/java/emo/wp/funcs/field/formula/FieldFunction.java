/*
 * Evaluates field formula functions. calcFunction takes a FunID constant and a list of
 * already-evaluated parameter tokens, and dispatches to one private handler. Each handler converts
 * tokens to doubles through FieldKit.getDouble; a NaN from that call marks a token as not numeric.
 * Each handler reports its outcome through FieldCalc, by pushing a number, a boolean, a token or
 * error code 7. AVERAGE, COUNT, PRODUCT and SUM skip non-numeric tokens, while the other numeric
 * functions stop at the first one and push the error.
 */
package emo.wp.funcs.field.formula;

import emo.ss.formula.ValueHelper;
import emo.ss.formula.token.Token;

import java.util.ArrayList;

public class FieldFunction {

	/**
	 * 绝对值函数
	 */
	private static void abs(ArrayList<Token> params) {

		// Fixed-arity handlers read params by index with no size check, so a list shorter than the
		// function needs throws IndexOutOfBoundsException; the expected bounds come from
		// FieldKit.getFunctionParamInfo.
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		double result = Math.abs(arg1);
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 与
	 */
	private static void and(ArrayList<Token> params) {
		
		// Both operands are converted before they are combined, so a non-numeric second operand
		// pushes the error even when the first is already 0; any nonzero value, negative ones
		// included, counts as true.
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		boolean b1 = (arg1 != 0);
		double arg2 = FieldKit.getDouble(params.get(1));
		if (Double.isNaN(arg2)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		boolean b2 = (arg2 != 0);
		FieldCalc.pushBoolean(b1 && b2);
	}

	/**
	 * 平均值
	 */
	private static void average(ArrayList<Token> params) {
		
		double result = 0;
		int count = params.size();
		int numCount = 0;
		// Non-numeric tokens are skipped and also left out of the divisor, so AVERAGE(2, x, 4)
		// with x non-numeric gives 6 / 2 = 3; if no token is numeric, 0 / 0 leaves NaN to be
		// pushed.
		for (int i = 0; i < count; i++) {
			Token param = params.get(i);
			double value = FieldKit.getDouble(param);
			if (Double.isNaN(value)) {
				continue;
			}
			result += value;
			numCount++;
		}
		result = result / numCount;
		FieldCalc.pushResult(result);
	}
	
	/**
	 * An ID without a case pushes nothing; this includes IDs from 19 up to FunID.END_FUN, which
	 * FieldKit.isFunction still accepts.
	 */
	static void calcFunction(short functionID, ArrayList<Token> params) {
		switch (functionID) {
		case FunID.ABS:
			abs(params);
			break;
		case FunID.AND:
			and(params);
			break;
		case FunID.AVERAGE:
			average(params);
			break;
		case FunID.COUNT:
			count(params);
			break;
		case FunID.DEFINED:
			defined(params);
			break;
		case FunID.FALSE:
			logfalse(params);
			break;
		case FunID.IF:
			iff(params);
			break;
		case FunID.INT:
			rint(params);
			break;
		case FunID.MAX:
			max(params);
			break;
		case FunID.MIN:
			min(params);
			break;
		case FunID.MOD:
			mod(params);
			break;
		case FunID.NOT:
			not(params);
			break;
		case FunID.OR:
			or(params);
			break;
		case FunID.PRODUCT:
			product(params);
			break;
		case FunID.ROUND:
			round(params);
			break;
		case FunID.SIGN:
			sign(params);
			break;
		case FunID.SUM:
			sum(params);
			break;
		case FunID.TRUE:
			logtrue(params);
			break;
		default:
			break;
		}
	}
	
	private static void count(ArrayList<Token> params) {
		
		int count = params.size();
		int numCount = 0;
		// Counts every token that getDouble can convert; because getDouble maps its string-payload
		// case to 0 instead of NaN, such tokens are counted too.
		for (int i = 0; i < count; i++) {
			Token param = params.get(i);
			double value = FieldKit.getDouble(param);
			if (!Double.isNaN(value)) {
				numCount++;
			}
		}
		FieldCalc.pushResult(numCount);
	}
	
	private static void defined(ArrayList<Token> params) {
	}
	
	/**
	 * 判断条件
	 */
	private static void iff(ArrayList<Token> params) {
		
		// Only the condition is converted; the chosen branch is pushed as the token itself, so IF
		// can yield a non-numeric token.
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		boolean b1 = (arg1 != 0);
		Token trueValue = params.get(1);
		Token falseValue = params.get(2);
		Token ret = b1 ? trueValue : falseValue;
		FieldCalc.push(ret);
	}
	
	private static void logfalse(ArrayList<Token> params) {
		FieldCalc.pushBoolean(false);
	}
	
	private static void logtrue(ArrayList<Token> params) {
		FieldCalc.pushBoolean(true);
	}
	
	/**
	 * 整数
	 */
	private static void rint(ArrayList<Token> params) {
		
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		// A cast truncates toward zero, so INT(-2.7) gives -2, not -3; the long cast keeps whole
		// values past the int range, as FieldCalc.pushDouble carries them.
		long result = (long)arg1;
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 最大值
	 */
	private static void max(ArrayList<Token> params) {
		
		// Starting from negative infinity lets the first numeric value win; unlike SUM, a single
		// non-numeric token aborts the whole call with error 7.
		double result = Double.NEGATIVE_INFINITY;
		int count = params.size();
		for (int i = 0; i < count; i++) {
			Token param = params.get(i);
			double value = FieldKit.getDouble(param);
			if (Double.isNaN(value)) {
				FieldCalc.pushError((short) 7);
				return ;
			}
			if (value > result) {
				result = value;
			}
		}
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 最小值
	 */
	private static void min(ArrayList<Token> params) {
		
		// Mirrors max, starting from positive infinity so that the first numeric value replaces
		// it.
		double result = Double.POSITIVE_INFINITY;
		int count = params.size();
		for (int i = 0; i < count; i++) {
			Token param = params.get(i);
			double value = FieldKit.getDouble(param);
			if (Double.isNaN(value)) {
				FieldCalc.pushError((short) 7);
				return ;
			}
			if (value < result) {
				result = value;
			}
		}
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 模运算。
	 */
	private static void mod(ArrayList<Token> params) {
		
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		double arg2 = FieldKit.getDouble(params.get(1));
		if (Double.isNaN(arg2)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		// Floored division gives the result the divisor's sign: MOD(-7, 3) is -7 - 3 *
		// floor(-2.33) = -7 - (-9) = 2, and MOD(7, -3) is 7 - 9 = -2. A divisor of 0 yields NaN,
		// because 0 times infinity (or 0 / 0) is NaN, and that NaN is pushed instead of an error.
		double result = arg1 - (arg2 * Math.floor(arg1 / arg2));
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 非
	 */
	private static void not(ArrayList<Token> params) {
		
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		boolean b1 = (arg1 != 0);
		FieldCalc.pushBoolean(!b1);
	}
	
	/**
	 * 或
	 */
	private static void or(ArrayList<Token> params) {
		
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		boolean b1 = (arg1 != 0);
		double arg2 = FieldKit.getDouble(params.get(1));
		if (Double.isNaN(arg2)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		boolean b2 = (arg2 != 0);
		FieldCalc.pushBoolean(b1 || b2);
	}
	
	/**
	 * 乘积
	 */
	private static void product(ArrayList<Token> params) {
		
		// Starting at 1 means skipped tokens leave the product unchanged, so PRODUCT(2, x, 5)
		// gives 10.
		double result = 1.0;
		int count = params.size();
		for(int i = 0; i < count; i++) {
			Token param = params.get(i);
			double value = FieldKit.getDouble(param);
			if (Double.isNaN(value)) {
				continue;
			}
			result *= value;
		}
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 四舍五入
	 */
	private static void round(ArrayList<Token> params) {
		
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		double arg2 = FieldKit.getDouble(params.get(1));
		if (Double.isNaN(arg2)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		double result = ValueHelper.roundHalfUp(arg1, arg2); // choice: ROUND is half up (四舍五入)
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 符号
	 */
	private static void sign(ArrayList<Token> params) {
		
		double arg1 = FieldKit.getDouble(params.get(0));
		if (Double.isNaN(arg1)) {
			FieldCalc.pushError((short) 7);
			return ;
		}
		// Both 0.0 and -0.0 leave the result at 0, since neither compares greater or less than 0.
		int result = 0;
		if (arg1 > 0) {
			result = 1;
		} else if (arg1 < 0) {
			result = -1;
		}
		FieldCalc.pushResult(result);
	}
	
	/**
	 * 和
	 */
	private static void sum(ArrayList<Token> params) {
		
		// Skipped non-numeric tokens add nothing, so SUM(1, x, 2) gives 3.
		double result = 0;
		int count = params.size();
		for(int i = 0; i < count; i++) {
			Token param = params.get(i);
			double value = FieldKit.getDouble(param);
			if (Double.isNaN(value)) {
				continue;
			}
			result += value;
		}
		FieldCalc.pushResult(result);
	}
}
