package emo.ss.formula;

import emo.doors.object.FormulaCommonError;
import emo.ss.formula.calc.FormulaEvaluator;
import emo.ss.formula.parser.FormulaEvaluator2;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.Token;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.NumberValue;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PascalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.special.Gamma;

/**
 * Evaluates the built-in statistical functions, codes 500 to 577: evaluate picks a routine by
 * function code, and each routine pushes exactly one result, array or error code onto the
 * context. calculate is the entry SUBTOTAL uses. As in FunctionCalculator, a routine that gets NaN
 * from getNumber returns at once, because that NaN means an error was already pushed. Error codes:
 * 7 #VALUE!, 8 #DIV/0!, 9 #N/A, 12 #NUM!, 13 #REF!.
 */
public class LogicOpHandler {

	/**
	 * Set only while calculate runs for SUBTOTAL. They are passed to the range iterator, which then
	 * skips nested SUBTOTAL cells, and with flagSet (codes 101 to 111) hidden rows too.
	 */
	private boolean arrayMode, flagSet;

	/** Size of the last grid read by cellValues. */
	private int gridRows, gridCols;

	private FormulaCalculator evaluator;

	private FormulaEvaluator context;

	public LogicOpHandler(FormulaEvaluator context) {
		this.context=context;
		evaluator=context.resolver;
	}

	/**
	 * The SUBTOTAL entry: runs the function as evaluate does, reading cells with the sub-call flags
	 * FunctionCalculator.evaluateCompound sets on the calculator (modified for every SUBTOTAL call,
	 * pending for codes 101 to 111).
	 */
	void calculate(short functionOp, ArrayList<Token> args) {
		arrayMode=evaluator.modified;
		flagSet=evaluator.pending;
		evaluate(functionOp, args);
		arrayMode=false;
		flagSet=false;
	}

	void evaluate(short functionOp, ArrayList<Token> args) {
		// Codes not listed fall through and push nothing, as in FunctionCalculator.dispatch.
		switch(functionOp){
		case 500:
			aveDev(args);
			break;
		case 501:
			average(args,false);
			break;
		case 502:
			average(args,true);
			break;
		case 503:
			binomDist(args);
			break;
		case 504:
			confidence(args);
			break;
		case 505:
		case 535:
			correl(args,false);
			break;
		case 506:
			count(args,false);
			break;
		case 507:
			count(args,true);
			break;
		case 508:
			covar(args);
			break;
		case 509:
			critBinom(args);
			break;
		case 510:
			devSq(args);
			break;
		case 511:
			exponDist(args);
			break;
		case 512:
			fisher(args);
			break;
		case 513:
			fisherInv(args);
			break;
		case 514:
			forecast(args);
			break;
		case 515:
			gammaLn(args);
			break;
		case 516:
			geoMean(args);
			break;
		case 517:
		case 552:
			trend(args,functionOp==517);
			break;
		case 518:
			harMean(args);
			break;
		case 519:
			hypGeomDist(args);
			break;
		case 520:
		case 544:
			slopeIntercept(args,functionOp==544);
			break;
		case 521:
			kurt(args);
			break;
		case 522:
		case 545:
			largeSmall(args,functionOp==522);
			break;
		case 523:
			logInv(args);
			break;
		case 524:
			logNormDist(args);
			break;
		case 525:
			maxMin(args,false,true);
			break;
		case 526:
			maxMin(args,true,true);
			break;
		case 527:
			median(args);
			break;
		case 528:
			maxMin(args,false,false);
			break;
		case 529:
			maxMin(args,true,false);
			break;
		case 530:
			mode(args);
			break;
		case 531:
			negBinomDist(args);
			break;
		case 532:
			normDist(args);
			break;
		case 533:
			normSInv(args);
			break;
		case 534:
			normSDist(args);
			break;
		case 536:
			percentile(args,false);
			break;
		case 537:
			permut(args);
			break;
		case 538:
			poisson(args);
			break;
		case 539:
			prob(args);
			break;
		case 540:
			percentile(args,true);
			break;
		case 541:
			rank(args);
			break;
		case 542:
			correl(args,true);
			break;
		case 543:
			skew(args);
			break;
		case 546:
			standardize(args);
			break;
		case 547:
			variance(args,false,true,true);
			break;
		case 548:
			variance(args,true,true,true);
			break;
		case 549:
			variance(args,false,false,true);
			break;
		case 550:
			variance(args,true,false,true);
			break;
		case 551:
			steyx(args);
			break;
		case 553:
			trimMean(args);
			break;
		case 554:
			variance(args,false,true,false);
			break;
		case 555:
			variance(args,true,true,false);
			break;
		case 556:
			variance(args,false,false,false);
			break;
		case 557:
			variance(args,true,false,false);
			break;
		case 558:
			weibull(args);
			break;
		case 559:
			betaInv(args);
			break;
		case 560:
			chiDist(args);
			break;
		case 561:
			chiTest(args);
			break;
		case 562:
			fInv(args);
			break;
		case 563:
			fDist(args);
			break;
		case 564:
			fTest(args);
			break;
		case 565:
			gammaDist(args);
			break;
		case 566:
			normInv(args);
			break;
		case 567:
		case 577:
			linest(args,functionOp==567);
			break;
		case 568:
			frequency(args);
			break;
		case 569:
			tTest(args);
			break;
		case 570:
			zTest(args);
			break;
		case 571:
			tInv(args);
			break;
		case 572:
			chiInv(args);
			break;
		case 573:
			betaDist(args);
			break;
		case 574:
			tDist(args);
			break;
		case 575:
			gammaInv(args);
			break;
		case 576:
			percentRank(args);
			break;
		default:
			break;
		}
	}

	/*================== reading the arguments ==================*/

	/**
	 * The numbers of all arguments. Typed numbers, logical values and numeric text count, other
	 * typed text gives error 7. In references and arrays only numbers count, or with allValues also
	 * logical values (1 or 0) and text (0). Blank cells and left-out arguments are skipped, and an
	 * error value is pushed. Returns null once an error was pushed.
	 */
	private double[] collect(ArrayList<Token> args,boolean allValues){
		FormulaCalculator.DoubleList list=evaluator.getDoubleList();
		list.clear();
		int size=args.size();
		for(int i=0;i<size;i++){
			if(!collectToken(args.get(i),list,allValues)){
				return null;
			}
		}
		return list.toArray();
	}

	/** The numbers of one argument, read as collect reads each argument. */
	private double[] collectOne(Token token,boolean allValues){
		FormulaCalculator.DoubleList list=evaluator.getDoubleList();
		list.clear();
		if(!collectToken(token,list,allValues)){
			return null;
		}
		return list.toArray();
	}

	private boolean collectToken(Token token,FormulaCalculator.DoubleList list,boolean allValues){
		short op=token.getCode();
		if(CellValueCalc.isErrorCode(op)){
			setError(op);
			return false;
		}
		if(op==118){
			return true;
		}
		if(CellValueCalc.isAreaCode(op)){
			RangeCellIterator r=evaluator.tempStringsA;
			boolean next=r.init(context.getSheet(), token, arrayMode, flagSet, true);
			while(next){
				if(!addValue(r.getValue(),list,allValues)){
					return false;
				}
				next=r.next();
			}
			return true;
		}
		if(op==16 || op==121){
			Grid grid=(Grid)token;
			int rows=grid.rows;
			int cols=grid.cols&0xffff;
			for(int i=0;i<rows;i++){
				for(int j=0;j<cols;j++){
					Object value=grid.getCell(i,j);
					// Code 121 holds nested tokens, one per area of a union.
					if(op==121){
						if(!collectToken((Token)value,list,allValues)){
							return false;
						}
					}else if(!addValue(value,list,allValues)){
						return false;
					}
				}
			}
			return true;
		}
		double d=getNumber(token);
		if(Double.isNaN(d)){
			return false;
		}
		list.add(d);
		return true;
	}

	/** Adds a cell or array value as collectToken describes; false once an error was pushed. */
	private boolean addValue(Object value,FormulaCalculator.DoubleList list,boolean allValues){
		if(value instanceof Number){
			list.add(((Number)value).doubleValue());
		}else if(value instanceof FormulaCommonError){
			setError((short)((FormulaCommonError)value).getErrorType());
			return false;
		}else if(allValues){
			if(value instanceof Boolean){
				list.add(((Boolean)value).booleanValue() ? 1 : 0);
			}else if(value instanceof String){
				list.add(0);
			}
		}
		return true;
	}

	/**
	 * The values of a range, array or single value in row order, blanks included, so that two
	 * arguments can be matched by position. gridRows and gridCols get its size. Returns null once
	 * an error was pushed.
	 */
	private Object[] cellValues(Token token){
		Grid grid=evaluator.evaluateToMatrix(token);
		if(grid==null){
			return null;
		}
		int rows=grid.rows;
		int cols=grid.cols&0xffff;
		Object[] values=new Object[rows*cols];
		for(int i=0;i<rows;i++){
			for(int j=0;j<cols;j++){
				values[i*cols+j]=grid.getCell(i,j);
			}
		}
		gridRows=rows;
		gridCols=cols;
		return values;
	}

	/**
	 * The number pairs at the same positions of two arguments: {firsts, seconds}. A pair with a
	 * blank, text or logical value on either side is left out, an error value is pushed, and
	 * arguments of different sizes give error 9.
	 */
	private double[][] pairs(Token first,Token second){
		Object[] a=cellValues(first);
		if(a==null){
			return null;
		}
		Object[] b=cellValues(second);
		if(b==null){
			return null;
		}
		if(a.length!=b.length){
			setError((short)9);
			return null;
		}
		double[] xs=new double[a.length];
		double[] ys=new double[a.length];
		int n=0;
		for(int i=0;i<a.length;i++){
			if(a[i] instanceof FormulaCommonError){
				setError((short)((FormulaCommonError)a[i]).getErrorType());
				return null;
			}
			if(b[i] instanceof FormulaCommonError){
				setError((short)((FormulaCommonError)b[i]).getErrorType());
				return null;
			}
			if(a[i] instanceof Number && b[i] instanceof Number){
				xs[n]=((Number)a[i]).doubleValue();
				ys[n]=((Number)b[i]).doubleValue();
				n++;
			}
		}
		return new double[][]{Arrays.copyOf(xs,n),Arrays.copyOf(ys,n)};
	}

	/**
	 * A range, array or value as a matrix of numbers; anything but a number gives error 7 (an error
	 * value gives its own code). Returns null once an error was pushed.
	 */
	private double[][] matrixOf(Token token){
		Object[] values=cellValues(token);
		if(values==null){
			return null;
		}
		double[][] m=new double[gridRows][gridCols];
		for(int i=0;i<gridRows;i++){
			for(int j=0;j<gridCols;j++){
				Object value=values[i*gridCols+j];
				if(value instanceof Number){
					m[i][j]=((Number)value).doubleValue();
				}else{
					setError(value instanceof FormulaCommonError ? (short)((FormulaCommonError)value).getErrorType() : (short)7);
					return null;
				}
			}
		}
		return m;
	}

	/** The first count arguments as numbers; null once an error was pushed (9 for too few). */
	private double[] scalars(ArrayList<Token> args,int count){
		if(args.size()<count){
			setError((short)9);
			return null;
		}
		double[] d=new double[count];
		for(int i=0;i<count;i++){
			d[i]=getNumber(args.get(i));
			if(Double.isNaN(d[i])){
				return null;
			}
		}
		return d;
	}

	private static boolean isMissing(ArrayList<Token> args,int index){
		return index>=args.size() || args.get(index).getCode()==118;
	}

	/** An optional number argument; NaN once an error was pushed. */
	private double optional(ArrayList<Token> args,int index,double defaultValue){
		return isMissing(args,index) ? defaultValue : getNumber(args.get(index));
	}

	/** An optional logical argument as 1 or 0; NaN once an error was pushed. */
	private double flag(ArrayList<Token> args,int index,boolean defaultValue){
		if(isMissing(args,index)){
			return defaultValue ? 1 : 0;
		}
		return evaluator.evaluateNumeric(args.get(index));
	}

	private static double mean(double[] v){
		double sum=0;
		for(double d:v){
			sum+=d;
		}
		return sum/v.length;
	}

	/** Sum of the squared deviations from the mean. */
	private static double devSq(double[] v){
		double m=mean(v),sum=0;
		for(double d:v){
			sum+=(d-m)*(d-m);
		}
		return sum;
	}

	/** Sum of (x - mean x)(y - mean y) over the pairs. */
	private static double coDev(double[] x,double[] y){
		double mx=mean(x),my=mean(y),sum=0;
		for(int i=0;i<x.length;i++){
			sum+=(x[i]-mx)*(y[i]-my);
		}
		return sum;
	}

	/*================== counts, means and spreads ==================*/

	/**
	 * COUNT counts numbers in references and arrays, and typed numbers, logical values and numeric
	 * text; COUNTA counts every value that is not blank, errors included. Neither pushes an error.
	 */
	private void count(ArrayList<Token> args,boolean allValues){
		double n=0;
		for(int i=0;i<args.size();i++){
			n+=countToken(args.get(i),allValues);
		}
		setResult(n);
	}

	private int countToken(Token token,boolean allValues){
		short op=token.getCode();
		int n=0;
		if(op==118){
			return 0;
		}
		if(CellValueCalc.isAreaCode(op)){
			RangeCellIterator r=evaluator.tempStringsA;
			boolean next=r.init(context.getSheet(), token, arrayMode, flagSet, true);
			while(next){
				if(countsValue(r.getValue(),allValues)){
					n++;
				}
				next=r.next();
			}
		}else if(op==16 || op==121){
			Grid grid=(Grid)token;
			int rows=grid.rows;
			int cols=grid.cols&0xffff;
			for(int i=0;i<rows;i++){
				for(int j=0;j<cols;j++){
					Object value=grid.getCell(i,j);
					if(op==121){
						n+=countToken((Token)value,allValues);
					}else if(countsValue(value,allValues)){
						n++;
					}
				}
			}
		}else if(allValues || op==0 || op==1 || op==5 || op==6){
			n=1;
		}else if(!CellValueCalc.isErrorCode(op)){
			Object value=evaluator.evaluateValue(token);
			if(value instanceof Number || value instanceof Boolean
					|| value instanceof String && !Double.isNaN(FormulaEvaluator2.parseNumber((String)value, context.getSheet()))){
				n=1;
			}
		}
		return n;
	}

	private static boolean countsValue(Object value,boolean allValues){
		if(allValues){
			return value!=null && !CellValueCalc.isEmptyResult(value);
		}
		return value instanceof Number;
	}

	/** AVERAGE and AVERAGEA; no number gives error 8. */
	private void average(ArrayList<Token> args,boolean allValues){
		double[] v=collect(args,allValues);
		if(v==null){
			return;
		}
		if(v.length==0){
			setError((short)8);
			return;
		}
		setResult(mean(v));
	}

	/** MAX, MAXA, MIN and MINA; no number gives 0. */
	private void maxMin(ArrayList<Token> args,boolean allValues,boolean max){
		double[] v=collect(args,allValues);
		if(v==null){
			return;
		}
		if(v.length==0){
			setResult(0);
			return;
		}
		double result=v[0];
		for(double d:v){
			result=max ? Math.max(result,d) : Math.min(result,d);
		}
		setResult(result);
	}

	/**
	 * VAR/VARA/STDEV/STDEVA (sample, at least two numbers) and VARP/VARPA/STDEVP/STDEVPA
	 * (population, at least one number); too few numbers give error 8.
	 */
	private void variance(ArrayList<Token> args,boolean allValues,boolean sample,boolean root){
		double[] v=collect(args,allValues);
		if(v==null){
			return;
		}
		int n=v.length;
		if(n<(sample ? 2 : 1)){
			setError((short)8);
			return;
		}
		double d=devSq(v)/(sample ? n-1 : n);
		setResult(root ? Math.sqrt(d) : d);
	}

	private void aveDev(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		if(v.length==0){
			setError((short)12);
			return;
		}
		double m=mean(v),sum=0;
		for(double d:v){
			sum+=Math.abs(d-m);
		}
		setResult(sum/v.length);
	}

	private void devSq(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		if(v.length==0){
			setError((short)12);
			return;
		}
		setResult(devSq(v));
	}

	/** Any number of zero or less, or no number, gives error 12. */
	private void geoMean(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		if(v.length==0){
			setError((short)12);
			return;
		}
		double sumLog=0;
		for(double d:v){
			if(d<=0){
				setError((short)12);
				return;
			}
			sumLog+=Math.log(d);
		}
		setResult(Math.exp(sumLog/v.length));
	}

	private void harMean(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		if(v.length==0){
			setError((short)12);
			return;
		}
		double sum=0;
		for(double d:v){
			if(d<=0){
				setError((short)12);
				return;
			}
			sum+=1/d;
		}
		setResult(v.length/sum);
	}

	/** Sample excess kurtosis; fewer than four numbers or no spread give error 8. */
	private void kurt(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		double n=v.length;
		if(n<4){
			setError((short)8);
			return;
		}
		double m=mean(v);
		double s=Math.sqrt(devSq(v)/(n-1));
		if(s==0){
			setError((short)8);
			return;
		}
		double sum=0;
		for(double d:v){
			double z=(d-m)/s;
			sum+=z*z*z*z;
		}
		setResult(n*(n+1)/((n-1)*(n-2)*(n-3))*sum-3*(n-1)*(n-1)/((n-2)*(n-3)));
	}

	/** Sample skewness; fewer than three numbers or no spread give error 8. */
	private void skew(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		double n=v.length;
		if(n<3){
			setError((short)8);
			return;
		}
		double m=mean(v);
		double s=Math.sqrt(devSq(v)/(n-1));
		if(s==0){
			setError((short)8);
			return;
		}
		double sum=0;
		for(double d:v){
			double z=(d-m)/s;
			sum+=z*z*z;
		}
		setResult(n/((n-1)*(n-2))*sum);
	}

	/*================== order statistics ==================*/

	private void median(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		if(v.length==0){
			setError((short)12);
			return;
		}
		Arrays.sort(v);
		setResult(percentileOf(v,0.5));
	}

	/** Inclusive percentile of sorted values: rank k*(n-1), interpolated between neighbours. */
	private static double percentileOf(double[] sorted,double k){
		double rank=k*(sorted.length-1);
		int low=(int)Math.floor(rank);
		if(low>=sorted.length-1){
			return sorted[sorted.length-1];
		}
		return sorted[low]+(rank-low)*(sorted[low+1]-sorted[low]);
	}

	/** PERCENTILE (k from 0 to 1) and QUARTILE (quart 0 to 4, truncated, read as quart/4). */
	private void percentile(ArrayList<Token> args,boolean quartile){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] v=collectOne(args.get(0),false);
		if(v==null){
			return;
		}
		double k=getNumber(args.get(1));
		if(Double.isNaN(k)){
			return;
		}
		if(quartile){
			k=EngineeringTables.truncate(k);
			if(k<0 || k>4){
				setError((short)12);
				return;
			}
			k/=4;
		}
		if(v.length==0 || k<0 || k>1){
			setError((short)12);
			return;
		}
		Arrays.sort(v);
		setResult(percentileOf(v,k));
	}

	/** LARGE and SMALL: the k-th value, k rounded up; k outside 1..n gives error 12. */
	private void largeSmall(ArrayList<Token> args,boolean large){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] v=collectOne(args.get(0),false);
		if(v==null){
			return;
		}
		double k=getNumber(args.get(1));
		if(Double.isNaN(k)){
			return;
		}
		k=Math.ceil(k);
		if(k<1 || k>v.length){
			setError((short)12);
			return;
		}
		Arrays.sort(v);
		int index=(int)k-1;
		setResult(large ? v[v.length-1-index] : v[index]);
	}

	/** The most frequent number, the first one seen on a tie; no repeated number gives error 9. */
	private void mode(ArrayList<Token> args){
		double[] v=collect(args,false);
		if(v==null){
			return;
		}
		int best=0;
		double result=0;
		for(int i=0;i<v.length;i++){
			int n=0;
			for(int j=i;j<v.length;j++){
				if(v[j]==v[i]){
					n++;
				}
			}
			if(n>best){
				best=n;
				result=v[i];
			}
		}
		if(best<2){
			setError((short)9);
			return;
		}
		setResult(result);
	}

	/**
	 * RANK(number, ref, order): 1 plus the count of larger numbers, or smaller ones when order is
	 * not 0. A number not in ref gives error 9.
	 */
	private void rank(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double number=getNumber(args.get(0));
		if(Double.isNaN(number)){
			return;
		}
		double order=optional(args,2,0);
		if(Double.isNaN(order)){
			return;
		}
		double[] v=collectOne(args.get(1),false);
		if(v==null){
			return;
		}
		boolean found=false;
		int before=0;
		for(double d:v){
			if(d==number){
				found=true;
			}else if(order==0 ? d>number : d<number){
				before++;
			}
		}
		if(!found){
			setError((short)9);
			return;
		}
		setResult(before+1);
	}

	/**
	 * Mean after leaving out floor(n*percent/2) values at each end; percent outside [0,1) or no
	 * number gives error 12.
	 */
	private void trimMean(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] v=collectOne(args.get(0),false);
		if(v==null){
			return;
		}
		double percent=getNumber(args.get(1));
		if(Double.isNaN(percent)){
			return;
		}
		if(v.length==0 || percent<0 || percent>=1){
			setError((short)12);
			return;
		}
		Arrays.sort(v);
		int cut=(int)Math.floor(v.length*percent/2);
		double sum=0;
		for(int i=cut;i<v.length-cut;i++){
			sum+=v[i];
		}
		setResult(sum/(v.length-2*cut));
	}

	/**
	 * PERCENTRANK(array, x, significance): the share of values below x over n-1, interpolated when
	 * x lies between two values and cut (not rounded) to significance digits (default 3). x outside
	 * the values gives error 9.
	 */
	private void percentRank(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] v=collectOne(args.get(0),false);
		if(v==null){
			return;
		}
		double x=getNumber(args.get(1));
		if(Double.isNaN(x)){
			return;
		}
		double significance=optional(args,2,3);
		if(Double.isNaN(significance)){
			return;
		}
		significance=EngineeringTables.truncate(significance);
		if(v.length==0 || significance<1){
			setError((short)12);
			return;
		}
		Arrays.sort(v);
		int n=v.length;
		if(x<v[0] || x>v[n-1]){
			setError((short)9);
			return;
		}
		double result;
		if(n==1){
			result=1;
		}else{
			int below=0;
			while(v[below]<x){
				below++;
			}
			if(v[below]==x){
				result=below/(double)(n-1);
			}else{
				result=(below-1+(x-v[below-1])/(v[below]-v[below-1]))/(n-1);
			}
		}
		double scale=Math.pow(10,significance);
		// The small bias keeps a share such as 0.7 (stored as 0.69999...) at 0.7 after cutting.
		setResult(Math.floor(result*scale+1e-9)/scale);
	}

	/**
	 * FREQUENCY(data, bins): a column of bins+1 counts; count i holds the data above the next lower
	 * bin and up to bin i, the last one the data above every bin.
	 */
	private void frequency(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] data=collectOne(args.get(0),false);
		if(data==null){
			return;
		}
		double[] bins=collectOne(args.get(1),false);
		if(bins==null){
			return;
		}
		int m=bins.length;
		double[] counts=new double[m+1];
		for(double d:data){
			int slot=m;
			for(int i=0;i<m;i++){
				if(d<=bins[i] && (slot==m || bins[i]<bins[slot])){
					slot=i;
				}
			}
			counts[slot]++;
		}
		double[][] result=new double[m+1][1];
		for(int i=0;i<=m;i++){
			result[i][0]=counts[i];
		}
		setArray(result);
	}

	/*================== two samples ==================*/

	/** CORREL and PEARSON, or their square RSQ; no pair or no spread gives error 8. */
	private void correl(ArrayList<Token> args,boolean square){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[][] p=pairs(args.get(0),args.get(1));
		if(p==null){
			return;
		}
		if(p[0].length==0){
			setError((short)8);
			return;
		}
		double sx=devSq(p[0]),sy=devSq(p[1]);
		if(sx==0 || sy==0){
			setError((short)8);
			return;
		}
		double r=coDev(p[0],p[1])/Math.sqrt(sx*sy);
		setResult(square ? r*r : r);
	}

	/** Population covariance; no pair gives error 8. */
	private void covar(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[][] p=pairs(args.get(0),args.get(1));
		if(p==null){
			return;
		}
		if(p[0].length==0){
			setError((short)8);
			return;
		}
		setResult(coDev(p[0],p[1])/p[0].length);
	}

	/** SLOPE and INTERCEPT(known_y, known_x); no pair or no spread in x gives error 8. */
	private void slopeIntercept(ArrayList<Token> args,boolean slope){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[][] p=pairs(args.get(0),args.get(1));
		if(p==null){
			return;
		}
		double[] y=p[0],x=p[1];
		if(x.length==0 || devSq(x)==0){
			setError((short)8);
			return;
		}
		double b=coDev(x,y)/devSq(x);
		setResult(slope ? b : mean(y)-b*mean(x));
	}

	/** FORECAST(x, known_y, known_x): the linear fit's value at x. */
	private void forecast(ArrayList<Token> args){
		if(args.size()<3){
			setError((short)9);
			return;
		}
		double x0=getNumber(args.get(0));
		if(Double.isNaN(x0)){
			return;
		}
		double[][] p=pairs(args.get(1),args.get(2));
		if(p==null){
			return;
		}
		double[] y=p[0],x=p[1];
		if(x.length==0){
			setError((short)9);
			return;
		}
		if(devSq(x)==0){
			setError((short)8);
			return;
		}
		double b=coDev(x,y)/devSq(x);
		setResult(mean(y)+b*(x0-mean(x)));
	}

	/** Standard error of the predicted y; fewer than three pairs give error 8. */
	private void steyx(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[][] p=pairs(args.get(0),args.get(1));
		if(p==null){
			return;
		}
		double[] y=p[0],x=p[1];
		int n=y.length;
		if(n<3 || devSq(x)==0){
			setError((short)8);
			return;
		}
		double c=coDev(x,y);
		setResult(Math.sqrt((devSq(y)-c*c/devSq(x))/(n-2)));
	}

	/**
	 * PROB(x_range, prob_range, lower, upper): the sum of the probabilities whose x is from lower
	 * to upper (equal to lower without upper). A probability outside [0,1], or a total other than
	 * 1, gives error 12.
	 */
	private void prob(ArrayList<Token> args){
		if(args.size()<3){
			setError((short)9);
			return;
		}
		double[][] p=pairs(args.get(0),args.get(1));
		if(p==null){
			return;
		}
		double lower=getNumber(args.get(2));
		if(Double.isNaN(lower)){
			return;
		}
		double upper=optional(args,3,lower);
		if(Double.isNaN(upper)){
			return;
		}
		double total=0,result=0;
		for(int i=0;i<p[0].length;i++){
			double pr=p[1][i];
			if(pr<0 || pr>1){
				setError((short)12);
				return;
			}
			total+=pr;
			if(p[0][i]>=lower && p[0][i]<=upper){
				result+=pr;
			}
		}
		if(Math.abs(total-1)>1e-7){
			setError((short)12);
			return;
		}
		setResult(result);
	}

	/**
	 * CHITEST(actual, expected): the chi-squared right tail of sum (A-E)^2/E, with (r-1)(c-1)
	 * degrees of freedom, or r-1 or c-1 for a single column or row. A zero expected value gives
	 * error 8, a negative one error 12, one degree of freedom short error 9.
	 */
	private void chiTest(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[][] p=pairs(args.get(0),args.get(1));
		if(p==null){
			return;
		}
		int rows=gridRows,cols=gridCols;
		int df=rows>1 && cols>1 ? (rows-1)*(cols-1) : rows>1 ? rows-1 : cols-1;
		if(df<1){
			setError((short)9);
			return;
		}
		double chi=0;
		for(int i=0;i<p[0].length;i++){
			double e=p[1][i];
			if(e<0){
				setError((short)12);
				return;
			}
			if(e==0){
				setError((short)8);
				return;
			}
			chi+=(p[0][i]-e)*(p[0][i]-e)/e;
		}
		setResult(1-new ChiSquaredDistribution(null,df).cumulativeProbability(chi));
	}

	/**
	 * TTEST(array1, array2, tails, type): type 1 paired, 2 equal variances, 3 unequal variances
	 * (Welch). tails or type out of range gives error 12, too few values or no spread error 8.
	 */
	private void tTest(ArrayList<Token> args){
		if(args.size()<4){
			setError((short)9);
			return;
		}
		double tails=getNumber(args.get(2));
		if(Double.isNaN(tails)){
			return;
		}
		double type=getNumber(args.get(3));
		if(Double.isNaN(type)){
			return;
		}
		tails=EngineeringTables.truncate(tails);
		type=EngineeringTables.truncate(type);
		if((tails!=1 && tails!=2) || type<1 || type>3){
			setError((short)12);
			return;
		}
		double t,df;
		if(type==1){
			double[][] p=pairs(args.get(0),args.get(1));
			if(p==null){
				return;
			}
			int n=p[0].length;
			double[] d=new double[n];
			for(int i=0;i<n;i++){
				d[i]=p[0][i]-p[1][i];
			}
			if(n<2 || devSq(d)==0){
				setError((short)8);
				return;
			}
			t=mean(d)/Math.sqrt(devSq(d)/(n-1)/n);
			df=n-1;
		}else{
			double[] a=collectOne(args.get(0),false);
			if(a==null){
				return;
			}
			double[] b=collectOne(args.get(1),false);
			if(b==null){
				return;
			}
			double n1=a.length,n2=b.length;
			if(n1<2 || n2<2){
				setError((short)8);
				return;
			}
			double v1=devSq(a)/(n1-1),v2=devSq(b)/(n2-1);
			double se;
			if(type==2){
				df=n1+n2-2;
				se=Math.sqrt(((n1-1)*v1+(n2-1)*v2)/df*(1/n1+1/n2));
			}else{
				double q1=v1/n1,q2=v2/n2;
				se=Math.sqrt(q1+q2);
				df=(q1+q2)*(q1+q2)/(q1*q1/(n1-1)+q2*q2/(n2-1));
			}
			if(se==0){
				setError((short)8);
				return;
			}
			t=(mean(a)-mean(b))/se;
		}
		setResult(tails*(1-new TDistribution(null,df).cumulativeProbability(Math.abs(t))));
	}

	/** FTEST: two-tailed probability that the two variances do not differ. */
	private void fTest(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] a=collectOne(args.get(0),false);
		if(a==null){
			return;
		}
		double[] b=collectOne(args.get(1),false);
		if(b==null){
			return;
		}
		int n1=a.length,n2=b.length;
		if(n1<2 || n2<2){
			setError((short)8);
			return;
		}
		double v1=devSq(a)/(n1-1),v2=devSq(b)/(n2-1);
		if(v1==0 || v2==0){
			setError((short)8);
			return;
		}
		double c=new FDistribution(null,n1-1,n2-1).cumulativeProbability(v1/v2);
		setResult(2*Math.min(c,1-c));
	}

	/**
	 * ZTEST(array, x, sigma): one-tailed probability 1 - NORMSDIST((mean - x) / (sigma / sqrt n)),
	 * sigma defaulting to the sample standard deviation.
	 */
	private void zTest(ArrayList<Token> args){
		if(args.size()<2){
			setError((short)9);
			return;
		}
		double[] v=collectOne(args.get(0),false);
		if(v==null){
			return;
		}
		double x=getNumber(args.get(1));
		if(Double.isNaN(x)){
			return;
		}
		int n=v.length;
		if(n==0){
			setError((short)9);
			return;
		}
		double sigma;
		if(isMissing(args,2)){
			if(n<2){
				setError((short)8);
				return;
			}
			sigma=Math.sqrt(devSq(v)/(n-1));
		}else{
			sigma=getNumber(args.get(2));
			if(Double.isNaN(sigma)){
				return;
			}
		}
		if(sigma<=0){
			setError(sigma==0 ? (short)8 : (short)12);
			return;
		}
		setResult(1-standardNormal().cumulativeProbability((mean(v)-x)/(sigma/Math.sqrt(n))));
	}

	/*================== regression ==================*/

	/**
	 * Least-squares fit of y on the columns of x (one row per observation), with an intercept when
	 * withConst. Returns {coefficients of the columns then the intercept, their standard errors,
	 * {r2, sey, F, df, ssreg, ssresid}}; a value that cannot be given is NaN. Null when the columns
	 * are dependent.
	 */
	private static double[][] fit(double[] y,double[][] x,boolean withConst){
		int n=y.length,k=x[0].length;
		int p=withConst ? k+1 : k;
		RealMatrix design=new Array2DRowRealMatrix(n,p);
		for(int i=0;i<n;i++){
			for(int j=0;j<k;j++){
				design.setEntry(i,j,x[i][j]);
			}
			if(withConst){
				design.setEntry(i,k,1);
			}
		}
		RealMatrix xt=design.transpose();
		DecompositionSolver solver=new LUDecomposition(xt.multiply(design)).getSolver();
		if(!solver.isNonSingular()){
			return null;
		}
		RealMatrix inverse=solver.getInverse();
		double[] beta=inverse.operate(xt.operate(y));
		double ssresid=0,sstotal=0,my=withConst ? mean(y) : 0;
		for(int i=0;i<n;i++){
			double fitted=0;
			for(int j=0;j<p;j++){
				fitted+=design.getEntry(i,j)*beta[j];
			}
			ssresid+=(y[i]-fitted)*(y[i]-fitted);
			// Without an intercept the total is taken about zero.
			sstotal+=(y[i]-my)*(y[i]-my);
		}
		int df=n-p;
		double ssreg=sstotal-ssresid;
		double sey=df>0 ? Math.sqrt(ssresid/df) : Double.NaN;
		double[] coef=new double[k+1];
		double[] se=new double[k+1];
		System.arraycopy(beta,0,coef,0,k);
		for(int j=0;j<k;j++){
			se[j]=sey*Math.sqrt(inverse.getEntry(j,j));
		}
		coef[k]=withConst ? beta[k] : 0;
		se[k]=withConst ? sey*Math.sqrt(inverse.getEntry(k,k)) : Double.NaN;
		double f=df>0 ? (ssreg/k)/(ssresid/df) : Double.NaN;
		return new double[][]{coef,se,{sstotal==0 ? Double.NaN : ssreg/sstotal,sey,f,df,ssreg,ssresid}};
	}

	/**
	 * Reads known_y and known_x for LINEST, LOGEST, TREND and GROWTH into {y, x rows...}: a y
	 * column takes each column of known_x as a variable, a y row each row, and any other y shape
	 * one variable of the same shape. Without known_x the variable is 1, 2, 3 ... Logarithmic
	 * forms take ln y (y of zero or less gives error 12). A size mismatch gives error 13.
	 */
	private double[][] regressionData(ArrayList<Token> args,boolean logarithmic){
		double[][] ym=matrixOf(args.get(0));
		if(ym==null){
			return null;
		}
		int yr=ym.length,yc=ym[0].length,n=yr*yc;
		double[][] data=new double[n+1][];
		double[] y=new double[n];
		for(int i=0;i<n;i++){
			y[i]=ym[i/yc][i%yc];
			if(logarithmic){
				if(y[i]<=0){
					setError((short)12);
					return null;
				}
				y[i]=Math.log(y[i]);
			}
		}
		data[0]=y;
		if(isMissing(args,1)){
			for(int i=0;i<n;i++){
				data[i+1]=new double[]{i+1};
			}
			return data;
		}
		double[][] xm=matrixOf(args.get(1));
		if(xm==null){
			return null;
		}
		int xr=xm.length,xc=xm[0].length;
		if(yc==1 && xr==yr){
			for(int i=0;i<n;i++){
				data[i+1]=xm[i];
			}
		}else if(yr==1 && xc==yc){
			for(int i=0;i<n;i++){
				data[i+1]=new double[xr];
				for(int j=0;j<xr;j++){
					data[i+1][j]=xm[j][i];
				}
			}
		}else if(xr==yr && xc==yc){
			for(int i=0;i<n;i++){
				data[i+1]=new double[]{xm[i/yc][i%yc]};
			}
		}else{
			setError((short)13);
			return null;
		}
		return data;
	}

	/**
	 * LINEST and LOGEST(known_y, known_x, const, stats): a row of the coefficients (last variable
	 * first, then the intercept; LOGEST gives e to each), and with stats four more rows: standard
	 * errors, r2 and sey, F and df, ssreg and ssresid. Unused places hold #N/A.
	 */
	private void linest(ArrayList<Token> args,boolean logarithmic){
		double withConst=flag(args,2,true);
		if(Double.isNaN(withConst)){
			return;
		}
		double stats=flag(args,3,false);
		if(Double.isNaN(stats)){
			return;
		}
		double[][] data=regressionData(args,logarithmic);
		if(data==null){
			return;
		}
		double[][] fit=fit(data[0],Arrays.copyOfRange(data,1,data.length),withConst!=0);
		if(fit==null){
			setError((short)12);
			return;
		}
		int k=fit[0].length-1;
		int rows=stats!=0 ? 5 : 1;
		Grid grid=getMatrix(rows,k+1);
		for(int j=0;j<=k;j++){
			// Excel order: the coefficient of the last variable comes first, the intercept last.
			int from=j<k ? k-1-j : k;
			double c=fit[0][from];
			setCell(grid,0,j,logarithmic ? Math.exp(c) : c);
			if(rows>1){
				setCell(grid,1,j,fit[1][from]);
				setCell(grid,2,j,j<2 ? fit[2][j] : Double.POSITIVE_INFINITY);
				setCell(grid,3,j,j<2 ? fit[2][2+j] : Double.POSITIVE_INFINITY);
				setCell(grid,4,j,j<2 ? fit[2][4+j] : Double.POSITIVE_INFINITY);
			}
		}
		if(rows>1 && withConst==0){
			setCell(grid,1,k,Double.POSITIVE_INFINITY);
		}
		setValue(grid);
	}

	/**
	 * TREND and GROWTH(known_y, known_x, new_x, const): the fitted values at new_x (default
	 * known_x), shaped as new_x for one variable, else one value per observation row (or column)
	 * of new_x. GROWTH fits ln y and gives e to each value.
	 */
	private void trend(ArrayList<Token> args,boolean logarithmic){
		double withConst=flag(args,3,true);
		if(Double.isNaN(withConst)){
			return;
		}
		double[][] data=regressionData(args,logarithmic);
		if(data==null){
			return;
		}
		double[][] x=Arrays.copyOfRange(data,1,data.length);
		double[][] fit=fit(data[0],x,withConst!=0);
		if(fit==null){
			setError((short)12);
			return;
		}
		double[] coef=fit[0];
		int k=coef.length-1;
		double[][] nm;
		if(!isMissing(args,2)){
			nm=matrixOf(args.get(2));
			if(nm==null){
				return;
			}
		}else if(!isMissing(args,1)){
			nm=matrixOf(args.get(1));
			if(nm==null){
				return;
			}
		}else{
			// The default new x is 1, 2, 3 ... in the shape of known_y.
			double[][] ym=matrixOf(args.get(0));
			if(ym==null){
				return;
			}
			nm=new double[ym.length][ym[0].length];
			for(int i=0;i<nm.length;i++){
				for(int j=0;j<nm[0].length;j++){
					nm[i][j]=i*nm[0].length+j+1;
				}
			}
		}
		double[][] result;
		if(k==1){
			result=new double[nm.length][nm[0].length];
			for(int i=0;i<nm.length;i++){
				for(int j=0;j<nm[0].length;j++){
					result[i][j]=coef[0]*nm[i][j]+coef[1];
				}
			}
		}else{
			// Observations run down the rows when known_x gave one variable per column.
			boolean byColumn=CellValueCalc.getRowCount(args.get(0))!=1;
			int count=byColumn ? nm.length : nm[0].length;
			if((byColumn ? nm[0].length : nm.length)!=k){
				setError((short)13);
				return;
			}
			result=byColumn ? new double[count][1] : new double[1][count];
			for(int i=0;i<count;i++){
				double value=coef[k];
				for(int j=0;j<k;j++){
					value+=coef[j]*(byColumn ? nm[i][j] : nm[j][i]);
				}
				if(byColumn){
					result[i][0]=value;
				}else{
					result[0][i]=value;
				}
			}
		}
		if(logarithmic){
			for(double[] row:result){
				for(int j=0;j<row.length;j++){
					row[j]=Math.exp(row[j]);
				}
			}
		}
		setArray(result);
	}

	/*================== distributions ==================*/

	private static NormalDistribution standardNormal(){
		return new NormalDistribution(null,0,1);
	}

	/** BINOMDIST(successes, trials, p, cumulative); counts truncated. */
	private void binomDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double cumulative=flag(args,3,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		double s=EngineeringTables.truncate(d[0]),n=EngineeringTables.truncate(d[1]),p=d[2];
		if(s<0 || s>n || p<0 || p>1 || n>Integer.MAX_VALUE){
			setError((short)12);
			return;
		}
		BinomialDistribution b=new BinomialDistribution(null,(int)n,p);
		setResult(cumulative!=0 ? b.cumulativeProbability((int)s) : b.probability((int)s));
	}

	/** CRITBINOM(trials, p, alpha): the smallest count whose cumulative probability reaches alpha. */
	private void critBinom(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double n=EngineeringTables.truncate(d[0]),p=d[1],alpha=d[2];
		if(n<0 || p<0 || p>1 || alpha<0 || alpha>1 || n>Integer.MAX_VALUE){
			setError((short)12);
			return;
		}
		setResult(new BinomialDistribution(null,(int)n,p).inverseCumulativeProbability(alpha));
	}

	/** NEGBINOMDIST(failures, successes, p, cumulative): failures before the s-th success. */
	private void negBinomDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double cumulative=flag(args,3,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		double f=EngineeringTables.truncate(d[0]),s=EngineeringTables.truncate(d[1]),p=d[2];
		if(f<0 || s<1 || p<0 || p>1 || f>Integer.MAX_VALUE || s>Integer.MAX_VALUE){
			setError((short)12);
			return;
		}
		PascalDistribution pd=new PascalDistribution(null,(int)s,p);
		setResult(cumulative!=0 ? pd.cumulativeProbability((int)f) : pd.probability((int)f));
	}

	/**
	 * HYPGEOMDIST(sample_s, number_sample, population_s, number_pop, cumulative); every count
	 * truncated, impossible counts give error 12.
	 */
	private void hypGeomDist(ArrayList<Token> args){
		double[] d=scalars(args,4);
		if(d==null){
			return;
		}
		double cumulative=flag(args,4,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		double s=EngineeringTables.truncate(d[0]),n=EngineeringTables.truncate(d[1]);
		double m=EngineeringTables.truncate(d[2]),total=EngineeringTables.truncate(d[3]);
		if(s<0 || s>Math.min(n,m) || s<Math.max(0,n-total+m) || n<=0 || n>total || m<=0 || m>total
				|| total>Integer.MAX_VALUE){
			setError((short)12);
			return;
		}
		HypergeometricDistribution h=new HypergeometricDistribution(null,(int)total,(int)m,(int)n);
		setResult(cumulative!=0 ? h.cumulativeProbability((int)s) : h.probability((int)s));
	}

	/** POISSON(x, mean, cumulative); x truncated. */
	private void poisson(ArrayList<Token> args){
		double[] d=scalars(args,2);
		if(d==null){
			return;
		}
		double cumulative=flag(args,2,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		double x=EngineeringTables.truncate(d[0]),m=d[1];
		if(x<0 || m<0){
			setError((short)12);
			return;
		}
		double result;
		if(m==0){
			result=cumulative!=0 || x==0 ? 1 : 0;
		}else if(cumulative!=0){
			result=Gamma.regularizedGammaQ(x+1,m);
		}else{
			result=Math.exp(x*Math.log(m)-m-Gamma.logGamma(x+1));
		}
		setResult(result);
	}

	/** EXPONDIST(x, lambda, cumulative). */
	private void exponDist(ArrayList<Token> args){
		double[] d=scalars(args,2);
		if(d==null){
			return;
		}
		double cumulative=flag(args,2,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		double x=d[0],lambda=d[1];
		if(x<0 || lambda<=0){
			setError((short)12);
			return;
		}
		setResult(cumulative!=0 ? 1-Math.exp(-lambda*x) : lambda*Math.exp(-lambda*x));
	}

	/** WEIBULL(x, alpha, beta, cumulative). */
	private void weibull(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double cumulative=flag(args,3,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		double x=d[0],alpha=d[1],beta=d[2];
		if(x<0 || alpha<=0 || beta<=0){
			setError((short)12);
			return;
		}
		double e=Math.exp(-Math.pow(x/beta,alpha));
		setResult(cumulative!=0 ? 1-e : alpha/Math.pow(beta,alpha)*Math.pow(x,alpha-1)*e);
	}

	/** NORMDIST(x, mean, standard_dev, cumulative). */
	private void normDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double cumulative=flag(args,3,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		if(d[2]<=0){
			setError((short)12);
			return;
		}
		NormalDistribution nd=new NormalDistribution(null,d[1],d[2]);
		setResult(cumulative!=0 ? nd.cumulativeProbability(d[0]) : nd.density(d[0]));
	}

	/** NORMSDIST(z), cumulative unless a second argument says otherwise. */
	private void normSDist(ArrayList<Token> args){
		double[] d=scalars(args,1);
		if(d==null){
			return;
		}
		double cumulative=flag(args,1,true);
		if(Double.isNaN(cumulative)){
			return;
		}
		NormalDistribution nd=standardNormal();
		setResult(cumulative!=0 ? nd.cumulativeProbability(d[0]) : nd.density(d[0]));
	}

	/** NORMINV(p, mean, standard_dev); p outside (0,1) gives error 12. */
	private void normInv(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		if(d[0]<=0 || d[0]>=1 || d[2]<=0){
			setError((short)12);
			return;
		}
		setResult(new NormalDistribution(null,d[1],d[2]).inverseCumulativeProbability(d[0]));
	}

	private void normSInv(ArrayList<Token> args){
		double[] d=scalars(args,1);
		if(d==null){
			return;
		}
		if(d[0]<=0 || d[0]>=1){
			setError((short)12);
			return;
		}
		setResult(standardNormal().inverseCumulativeProbability(d[0]));
	}

	/** STANDARDIZE(x, mean, standard_dev). */
	private void standardize(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		if(d[2]<=0){
			setError((short)12);
			return;
		}
		setResult((d[0]-d[1])/d[2]);
	}

	/** CONFIDENCE(alpha, standard_dev, size): half-width of the normal confidence interval. */
	private void confidence(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double alpha=d[0],sd=d[1],n=EngineeringTables.truncate(d[2]);
		if(alpha<=0 || alpha>=1 || sd<=0 || n<1){
			setError((short)12);
			return;
		}
		setResult(standardNormal().inverseCumulativeProbability(1-alpha/2)*sd/Math.sqrt(n));
	}

	/** LOGNORMDIST(x, mean, standard_dev), cumulative unless a fourth argument says otherwise. */
	private void logNormDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double cumulative=flag(args,3,true);
		if(Double.isNaN(cumulative)){
			return;
		}
		if(d[0]<=0 || d[2]<=0){
			setError((short)12);
			return;
		}
		LogNormalDistribution ld=new LogNormalDistribution(null,d[1],d[2]);
		setResult(cumulative!=0 ? ld.cumulativeProbability(d[0]) : ld.density(d[0]));
	}

	/** LOGINV(p, mean, standard_dev). */
	private void logInv(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		if(d[0]<=0 || d[0]>=1 || d[2]<=0){
			setError((short)12);
			return;
		}
		setResult(Math.exp(d[1]+d[2]*standardNormal().inverseCumulativeProbability(d[0])));
	}

	private void fisher(ArrayList<Token> args){
		double[] d=scalars(args,1);
		if(d==null){
			return;
		}
		if(d[0]<=-1 || d[0]>=1){
			setError((short)12);
			return;
		}
		setResult(0.5*Math.log((1+d[0])/(1-d[0])));
	}

	private void fisherInv(ArrayList<Token> args){
		double[] d=scalars(args,1);
		if(d==null){
			return;
		}
		double e=Math.exp(2*d[0]);
		setResult((e-1)/(e+1));
	}

	private void gammaLn(ArrayList<Token> args){
		double[] d=scalars(args,1);
		if(d==null){
			return;
		}
		if(d[0]<=0){
			setError((short)12);
			return;
		}
		setResult(Gamma.logGamma(d[0]));
	}

	/** PERMUT(number, number_chosen) = n!/(n-k)!, both truncated. */
	private void permut(ArrayList<Token> args){
		double[] d=scalars(args,2);
		if(d==null){
			return;
		}
		double n=EngineeringTables.truncate(d[0]),k=EngineeringTables.truncate(d[1]);
		if(n<0 || k<0 || n<k){
			setError((short)12);
			return;
		}
		double result=1;
		for(double i=n-k+1;i<=n && !Double.isInfinite(result);i++){
			result*=i;
		}
		setResult(result);
	}

	/** GAMMADIST(x, alpha, beta, cumulative). */
	private void gammaDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double cumulative=flag(args,3,false);
		if(Double.isNaN(cumulative)){
			return;
		}
		if(d[0]<0 || d[1]<=0 || d[2]<=0){
			setError((short)12);
			return;
		}
		GammaDistribution g=new GammaDistribution(null,d[1],d[2]);
		setResult(cumulative!=0 ? g.cumulativeProbability(d[0]) : g.density(d[0]));
	}

	/** GAMMAINV(p, alpha, beta). */
	private void gammaInv(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		if(d[0]<0 || d[0]>1 || d[1]<=0 || d[2]<=0){
			setError((short)12);
			return;
		}
		setResult(new GammaDistribution(null,d[1],d[2]).inverseCumulativeProbability(d[0]));
	}

	/** BETADIST(x, alpha, beta, A, B): the cumulative beta on [A, B] (default [0, 1]). */
	private void betaDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double a=optional(args,3,0);
		if(Double.isNaN(a)){
			return;
		}
		double b=optional(args,4,1);
		if(Double.isNaN(b)){
			return;
		}
		if(d[1]<=0 || d[2]<=0 || d[0]<a || d[0]>b || a==b){
			setError((short)12);
			return;
		}
		setResult(new BetaDistribution(null,d[1],d[2]).cumulativeProbability((d[0]-a)/(b-a)));
	}

	/** BETAINV(p, alpha, beta, A, B). */
	private void betaInv(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double a=optional(args,3,0);
		if(Double.isNaN(a)){
			return;
		}
		double b=optional(args,4,1);
		if(Double.isNaN(b)){
			return;
		}
		if(d[0]<=0 || d[0]>1 || d[1]<=0 || d[2]<=0 || a>=b){
			setError((short)12);
			return;
		}
		setResult(a+(b-a)*new BetaDistribution(null,d[1],d[2]).inverseCumulativeProbability(d[0]));
	}

	/** CHIDIST(x, degrees): the right tail; degrees truncated, from 1 to 10^10. */
	private void chiDist(ArrayList<Token> args){
		double[] d=scalars(args,2);
		if(d==null){
			return;
		}
		double df=EngineeringTables.truncate(d[1]);
		if(d[0]<0 || df<1 || df>1e10){
			setError((short)12);
			return;
		}
		setResult(1-new ChiSquaredDistribution(null,df).cumulativeProbability(d[0]));
	}

	/** CHIINV(p, degrees): the x whose right tail is p. */
	private void chiInv(ArrayList<Token> args){
		double[] d=scalars(args,2);
		if(d==null){
			return;
		}
		double df=EngineeringTables.truncate(d[1]);
		if(d[0]<0 || d[0]>1 || df<1 || df>1e10){
			setError((short)12);
			return;
		}
		setResult(new ChiSquaredDistribution(null,df).inverseCumulativeProbability(1-d[0]));
	}

	/** FDIST(x, degrees1, degrees2): the right tail; degrees truncated. */
	private void fDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double df1=EngineeringTables.truncate(d[1]),df2=EngineeringTables.truncate(d[2]);
		if(d[0]<0 || df1<1 || df2<1 || df1>=1e10 || df2>=1e10){
			setError((short)12);
			return;
		}
		setResult(1-new FDistribution(null,df1,df2).cumulativeProbability(d[0]));
	}

	/** FINV(p, degrees1, degrees2): the x whose right tail is p. */
	private void fInv(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double df1=EngineeringTables.truncate(d[1]),df2=EngineeringTables.truncate(d[2]);
		if(d[0]<0 || d[0]>1 || df1<1 || df2<1 || df1>=1e10 || df2>=1e10){
			setError((short)12);
			return;
		}
		setResult(new FDistribution(null,df1,df2).inverseCumulativeProbability(1-d[0]));
	}

	/** TDIST(x, degrees, tails): the right tail, doubled for two tails. */
	private void tDist(ArrayList<Token> args){
		double[] d=scalars(args,3);
		if(d==null){
			return;
		}
		double df=EngineeringTables.truncate(d[1]),tails=EngineeringTables.truncate(d[2]);
		if(d[0]<0 || df<1 || (tails!=1 && tails!=2)){
			setError((short)12);
			return;
		}
		setResult(tails*(1-new TDistribution(null,df).cumulativeProbability(d[0])));
	}

	/** TINV(p, degrees): the two-tailed inverse, the t whose two tails together are p. */
	private void tInv(ArrayList<Token> args){
		double[] d=scalars(args,2);
		if(d==null){
			return;
		}
		double df=EngineeringTables.truncate(d[1]);
		if(d[0]<=0 || d[0]>1 || df<1){
			setError((short)12);
			return;
		}
		setResult(new TDistribution(null,df).inverseCumulativeProbability(1-d[0]/2));
	}

	/*================== results ==================*/

	private Grid getMatrix(int m,int n){
		return context.allocArray(m, n);
	}

	/**
	 * Puts a number into an array result. NaN (a statistic that cannot be given) becomes #NUM!
	 * and positive infinity marks a place with no value, #N/A.
	 */
	private void setCell(Grid grid,int row,int col,double value){
		if(Double.isNaN(value)){
			grid.setCell(row, col, FormulaCommonError.getError(12));
		}else if(value==Double.POSITIVE_INFINITY){
			grid.setCell(row, col, FormulaCommonError.getError(9));
		}else{
			NumberValue v=getValueBuffer();
			v.value=value;
			grid.setCell(row, col, v);
		}
	}

	/** Pushes an array of numbers; a value that is not finite becomes #NUM!. */
	private void setArray(double[][] values){
		Grid grid=getMatrix(values.length,values[0].length);
		for(int i=0;i<values.length;i++){
			for(int j=0;j<values[0].length;j++){
				double value=values[i][j];
				setCell(grid,i,j,Double.isInfinite(value) ? Double.NaN : value);
			}
		}
		setValue(grid);
	}

	private void setError(short errorCode) {
		context.pushError(errorCode);
	}

	private void setValue(Token value) {
		context.storeToken(value);
	}

	/**
	 * Every numeric result goes through here, so a non-finite value becomes error 12 in the
	 * context.
	 */
	private void setResult(double result) {
		context.pushFiniteNumber(result);
	}

	private NumberValue getValueBuffer() {
		return context.allocDouble();
	}

	private double getNumber(Token token) {
		return evaluator.evaluateDouble(token);
	}
}
