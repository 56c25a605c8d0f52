/*
 * Keeps one ServiceHolder per application, registered with MainApp as a service, and builds the
 * formula and recalculation services on it lazily. The first getter that finds no holder creates
 * and registers one. initServices then counts that reference and, on the first one, sets up the
 * static token tables and the range buffer. disposeServices undoes this when the count returns to
 * zero. The parser, calculation engine, evaluator and renderer are built together by create
 * because they refer to each other; the other services are created one by one.
 */
package emo.ss1.attr;

import emo.main.MainApp;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.calc.FormulaEvaluator;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula.engine.CalcEngine;
import emo.ss.formula.token.Token;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.named.SortHandler;

public class ModelServices {
	
	/**
	 * The static tables are built only when refCount goes from 0 to 1, and token setup also
	 * requires initFlag to be 0.
	 */
	private static synchronized void initServices() {
		if (refCount == 0) {
			if (initFlag == 0) {
				Token.initTokens();
			}
			FormulaUtil.initStaticTokens();
			SheetRangeHelper.initBuffer();
		}
		refCount++;
	}
	public static synchronized void disposeServices() {
		ServiceHolder h = (ServiceHolder) MainApp.getInstance()
				.getService(ServiceHolder.class);
		if (h != null) {
			MainApp.getInstance().registerService(ServiceHolder.class, null);
			// The holder is unregistered first. Static state is reset only when the last reference
			// is dropped, which mirrors initServices in reverse.
			if (--refCount == 0) {
				FormulaFormatter.reset();
				FormulaUtil.resetStaticTokens();
				SheetRangeHelper.clearBuffer();
				if (initFlag == 0) {
					Token.clearTokens();
				}
			}
		}
	}
	
	/**
	 * 清除ModelServices中缓存的内容
	 */
	public static void flushServices() {
		ServiceHolder h = (ServiceHolder) MainApp.getInstance()
				.getService(ServiceHolder.class);
		if (h != null) {
			// The holder stays registered; only its engine and parser are released.
			h.dispose();
		}
	}
	
	
	private static int refCount;
	public static CellFormulaEvaluator getFormulaParser() {
		ServiceHolder h = getServiceHolder();
		if (h.parser == null) {
			h.create();
		}
		return h.parser;
	}
	//获取引擎
	public static CalcEngine getCalcEngine() {
		ServiceHolder h = getServiceHolder();
		if (h.calcEngine == null) {
			h.create();
		}
		return h.calcEngine;
	}

	public static FormulaRecalc getEvaluator() {
		ServiceHolder h = getServiceHolder();
		if (h.evaluator == null) {
			h.create();
		}
		return h.evaluator;
	}

	public static FormulaUtil getLayoutManager() {
		ServiceHolder h = getServiceHolder();
		if (h.layoutManager == null) {
			h.layoutManager = new FormulaUtil();
		}
		return h.layoutManager;
	}

	public static RecalcEngine getRenderer() {
		ServiceHolder h = getServiceHolder();
		if (h.renderer == null) {
			h.create();
		}
		return h.renderer;
	}

	public static SortHandler getStyleStore() {
		ServiceHolder h = getServiceHolder();
		if (h.styleStore == null) {
			h.styleStore = new SortHandler();
		}
		return h.styleStore;
	}

	public static RangeEditChecker getFormatStore() {
		ServiceHolder h = getServiceHolder();
		if (h.formatStore == null) {
			h.formatStore = new RangeEditChecker();
		}
		return h.formatStore;
	}

	public static SheetRangeHelper getCellModel() {
		ServiceHolder h = getServiceHolder();
		if (h.cellModel == null) {
			h.cellModel = new SheetRangeHelper();
		}
		return h.cellModel;
	}

	private static int initFlag;

	private static ServiceHolder getServiceHolder() {
		ServiceHolder h = null;
		h = (ServiceHolder) MainApp.getInstance().getService(ServiceHolder.class);
		if (h == null) {
			h = new ServiceHolder();
			MainApp.getInstance().registerService(ServiceHolder.class, h);
			initServices();
		}
		return h;
	}

	private static class ServiceHolder {
		private CalcEngine calcEngine;
		private FormulaUtil layoutManager;
		private FormulaEvaluator formulaManager;
		private CellFormulaEvaluator parser;
		private FormulaRecalc evaluator;
		private RecalcEngine renderer;
		private SortHandler styleStore;
		private RangeEditChecker formatStore;
		private SheetRangeHelper cellModel;

		/**
		 * Order matters: each object takes the one built before it, and the back links (calc
		 * context, listener, recorder) close the cycle once both ends exist. A call replaces all
		 * four services, not only the missing one.
		 */
		void create() {
			calcEngine = new CalcEngine();
			formulaManager = new FormulaEvaluator(calcEngine);// 调用计算引擎
			parser = new CellFormulaEvaluator(formulaManager);
			formulaManager.setCalcContext(parser);
			renderer = new RecalcEngine();
			evaluator = new FormulaRecalc(parser, renderer);
			parser.setListener(evaluator);// 设置监听
			renderer.setRecorder(evaluator);
		}

		/**
		 * Expects create to have run, since it calls calcEngine and parser directly.
		 */
		void dispose() {
			calcEngine.release(); // choice: the engine is freed by the evaluator's release (reset and trim pools)
			parser.release();
		}
	}

}
