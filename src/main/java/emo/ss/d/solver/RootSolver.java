/*
 * Searches for an x at which a RealFunction's value comes within a tolerance of a target. The
 * search moves through stages: an outward bracket search from the initial point, then secant
 * steps, subdivision probing, bisection and inverse interpolation. Each stage method evaluates
 * points and hands them to evaluateStep, which counts evaluations, tests convergence and calls
 * that stage's update method. The update method rearranges the shared (prevX, prevFx) and (x, fx)
 * pair and returns the next stage code, which solve dispatches on. The search stops on
 * convergence, on reaching maxIterations evaluations, or on an invalid first value.
 */
package emo.ss.d.solver;

import emo.commonkit.format.NumberFormatter2;

public class RootSolver extends Thread {
    private RealFunction function;
    /**
     * prevX/prevFx and x/fx are the two working points that every update method rearranges; when
     * their values straddle the target, they bracket a root.
     */
    private double prevX;
    private double x;
    private double prevFx;
    private double fx;
    private double target;
    /**
     * The last point handed to evaluateStep, whether or not it converged.
     */
    private double root;
    /**
     * The largest allowed distance between f(x) and target for convergence.
     */
    private double tolerance;
    private boolean converged;
    /**
     * Cap on evaluations, counted across all stages including the initial point.
     */
    private final int maxIterations;

    private static final int INITIALBRACKETMETHOD = 0;
    private static final int BRACKETMETHOD_EXPANSION = 1;
    private static final int BRACKETMETHOD_SECANT = 2;
    private static final int BRACKETMETHOD_SUBDIVISION = 3;
    private static final int BRACKETMETHOD_BISECTION = 4;
    private static final int BRACKETMETHOD_INVERSEFIT = 5;
    // a step that has not chosen the next stage yet, the current stage goes on
    private static final int CONTINUE = 0;
    private static final int DONE = -1;
    /**
     * Node storage for inverseQuadraticSearch; nine slots are needed because fs is written up to
     * index 8 before allocSize wraps to 0.
     */
    private double[] xs;
    private double[] fs;
    /**
     * Incremented once per evaluateStep call and reset by initialize.
     */
    protected int evaluations;

    public RootSolver(RealFunction function, double target, int maxIterations,
                      double accuracy) {
        this.function = function;
        this.target = target;
        this.maxIterations = maxIterations;
        this.tolerance = accuracy;
    }

    /**
     * Infinite probes are pulled back to plus or minus Double.MAX_VALUE so the function always
     * gets a finite argument. A value that NumberFormatter2.subtract finds equal to its nearest
     * integer is replaced by that integer.
     */
    private static double clampFinite(double x)
    {
        if (Double.isInfinite(x))
            return x > 0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
        double rounded = Math.rint(x);
        if (NumberFormatter2.subtract(x, rounded) == 0)
            return rounded;
        return x;
    }

    /**
     * Update for the bracket search. If newFx and prevFx lie on opposite sides of target, or one
     * hits it, the closer of the two becomes x, the other becomes prevX, and bisection follows.
     * Otherwise, if newFx is merely closer than prevFx, it becomes x and inverse interpolation
     * starts; if it is not, CONTINUE keeps probing.
     */
    private int updateBracket(double newX, double newFx) {
        int newCode = CONTINUE;
        if (bracketsRoot(newFx, prevFx, target)) {
            if (isBetween(newFx, prevFx, target)) {
                x = newX;
                fx = newFx;
            } else {
                x = prevX;
                fx = prevFx;
                prevX = newX;
                prevFx = newFx;
            }
            newCode = BRACKETMETHOD_BISECTION;
        } else if (isBetween(newFx, prevFx, target)) {
            x = newX;
            fx = newFx;
            newCode = BRACKETMETHOD_INVERSEFIT;
        }
        return newCode;
    }

    /**
     * Bookkeeping for every evaluation: stores newX as root, counts it, and picks the next stage
     * from the code of the stage that produced it. An invalid value ends the search only for the
     * initial point. Expansion and subdivision simply keep probing, secant falls back to
     * subdivision, and bisection or inverse fit fall back to secant.
     */
    private int evaluateStep(double newX, double newFx, int code) {
        root = newX;
        evaluations++;
        int newCode = CONTINUE;
        if (!NumberFormatter2.isValidNumber(newFx)) {
            switch (code) {
                case INITIALBRACKETMETHOD:
                    finished = true;
                    newCode = DONE;
                    break;
                case BRACKETMETHOD_EXPANSION:
                case BRACKETMETHOD_SUBDIVISION:
                    break;
                case BRACKETMETHOD_SECANT:
                    newCode = BRACKETMETHOD_SUBDIVISION;
                    break;
                default:
                    newCode = BRACKETMETHOD_SECANT;
            }
        } else if (Math.abs(newFx - target) <= tolerance)
            converged = true;
        else {
            switch (code) {
                case BRACKETMETHOD_EXPANSION:
                    newCode = updateBracket(newX, newFx);
                    break;
                case BRACKETMETHOD_SECANT:
                    newCode = updateBracketBrent(newX, newFx);
                    break;
                case BRACKETMETHOD_SUBDIVISION:
                    newCode = updateBracketIllinois(newX, newFx);
                    break;
                case BRACKETMETHOD_BISECTION:
                    newCode = updateBracketQuadratic(newX, newFx);
                    break;
                case BRACKETMETHOD_INVERSEFIT:
                    newCode = updateBracketInverse(newX, newFx);
                    break;
                default:
                    newCode = DONE;
            }
        }
        // Convergence or the evaluation cap overrides any chosen stage; this is what ends the
        // while(true) stage loops even when no update method leaves CONTINUE.
        if (converged || evaluations >= maxIterations) {
            finished = true;
            return DONE;
        }
        // Throttling applies only when run() started the solver on its own thread; a finished flag
        // seen after the pause stops the search.
        if (started) {
            throttle();
            if (finished)
                return DONE;
        }
        return newCode;
    }

    /**
     * The product of the signs is -1 or 0 exactly when the values are on opposite sides of target
     * or one equals it; for example, target 0 with values 2 and -3 gives -1.
     */
    private static boolean bracketsRoot(double fx, double fy, double target) {
        return (Math.signum(fx - target) * Math.signum(fy - target) <= 0);
    }


    /**
     * Returns the nearest integer when the value lies within a relative 1e-10 of it, so
     * 2.00000000001 becomes 2.0. Values whose nearest integer is zero are never snapped.
     */
    private double snapToInteger(double underlying)
    {
        double lower = Math.rint(underlying);
        if (lower == 0 || Math.abs(underlying - lower) >= Math.abs(lower) * 1E-10)
            return underlying;
        return lower;
    }



    /**
     * Update for subdivision probing. A bracket with prevFx leads to bisection, as in
     * updateBracket. Otherwise a closer point becomes x and the residual ratio picks the stage:
     * inverse fit when the residual shrank to at most 0.9 of prevFx's, secant otherwise. A point
     * that is no closer keeps probing.
     */
    private int updateBracketIllinois(double newX, double newFx) {
        int newCode = CONTINUE;
        if (bracketsRoot(newFx, prevFx, target)) {
            if (isBetween(newFx, prevFx, target)) {
                x = newX;
                fx = newFx;
            } else {
                x = prevX;
                fx = prevFx;
                prevX = newX;
                prevFx = newFx;
            }
            newCode = BRACKETMETHOD_BISECTION;
        } else {
            if (isBetween(newFx, prevFx, target)) {
                x = newX;
                fx = newFx;
                newCode = relativeDistance(newFx, prevFx, target) <= 0.9
                        ? BRACKETMETHOD_INVERSEFIT : BRACKETMETHOD_SECANT;
            }
        }
        return newCode;
    }


    /**
     * True when point1 is closer to comparison than point2. With comparison at or above both
     * values the larger wins, and at or below both the smaller wins. Between them the absolute
     * distances decide: point1 4, point2 1 and comparison 3 give true.
     */
    private static boolean isBetween(double point1, double point2,
                                     double comparison) {
        double upper = Math.max(point1, point2);
        if (comparison >= upper)
            return point1 > point2;
        double lower = Math.min(point1, point2);
        if (comparison <= lower)
            return point1 < point2;
        return Math.abs(point1 - comparison) < Math.abs(point2 - comparison);
    }

    /**
     * Ratio of the two residuals; newFx 1.3, twoAgoFx 2 and target 1 give 0.3 / 1 = 0.3.
     */
    private static double relativeDistance(double newFx, double twoAgoFx,
                                           double target) {
        return Math.abs((newFx - target) / (twoAgoFx - target));
    }

    /**
     * Update for secant steps. A closer point shifts in as x; then a residual ratio of at most 0.9
     * selects inverse fit, a bracket selects bisection, and otherwise extrapolation continues. A
     * farther point that brackets with fx replaces prevX for bisection. A farther point on the
     * same side switches to subdivision around the old x.
     */
    private int updateBracketBrent(double newX, double newFx) {
        int newCode;
        if (isBetween(newFx, fx, target)) {
            prevX = x;
            prevFx = fx;
            x = newX;
            fx = newFx;
            newCode = relativeDistance(newFx, prevFx, target) <= 0.9
                    ? BRACKETMETHOD_INVERSEFIT
                    : bracketsRoot(prevFx, fx, target)
                    ? BRACKETMETHOD_BISECTION
                    : CONTINUE;
        } else if (bracketsRoot(newFx, fx, target)) {
            prevX = newX;
            prevFx = newFx;
            newCode = BRACKETMETHOD_BISECTION;
        } else {
            prevX = x;
            prevFx = fx;
            x = newX;
            newCode = BRACKETMETHOD_SUBDIVISION;
        }
        return newCode;
    }

    /**
     * Every branch returns BRACKETMETHOD_INVERSEFIT. The branches only decide which of newX, x and
     * prevX remain as the working pair, and they keep a bracket with prevFx when newFx forms one.
     */
    private int updateBracketQuadratic(double newX, double newFx) {
        if (bracketsRoot(newFx, prevFx, target)) {
            if (isBetween(newFx, prevFx, target)) {
                x = newX;
                fx = newFx;
                return BRACKETMETHOD_INVERSEFIT;
            } else {
                x = prevX;
                fx = prevFx;
            }
        } else if (isBetween(newFx, fx, target)) {
            prevX = x;
            prevFx = fx;
            x = newX;
            fx = newFx;
            return BRACKETMETHOD_INVERSEFIT;
        }
        prevX = newX;
        prevFx = newFx;
        return BRACKETMETHOD_INVERSEFIT;
    }

    /**
     * Update for inverse interpolation. When prevFx and fx bracket the target and fx is already
     * within 1% of prevFx's residual, a closer point returns CONTINUE so interpolation keeps its
     * nodes; other outcomes keep or rebuild a bracket and go to bisection. Without a bracket, a
     * closer point returns INVERSEFIT, which makes solve restart interpolation with fresh nodes. A
     * residual over 1000 times fx's goes to secant, a same-side point to subdivision, and a
     * bracketing one to bisection.
     */
    private int updateBracketInverse(double newX, double newFx) {
        if (bracketsRoot(prevFx, fx, target)) {
            if (isBetween(newFx, fx, target)
                    && relativeDistance(fx, prevFx, target) <= 0.01) {
                if (!bracketsRoot(newFx, prevFx, target)) {
                    prevX = x;
                    prevFx = fx;
                }
                x = newX;
                fx = newFx;
                return CONTINUE;
            } else if (bracketsRoot(newFx, prevFx, target)) {
                if (isBetween(newFx, prevFx, target)) {
                    x = newX;
                    fx = newFx;
                    return BRACKETMETHOD_BISECTION;
                } else {
                    x = prevX;
                    fx = prevFx;
                }
            } else if (isBetween(newFx, fx, target)) {
                prevX = x;
                prevFx = fx;
                x = newX;
                fx = newFx;
                return BRACKETMETHOD_BISECTION;
            }
        } else {
            if (isBetween(newFx, fx, target)) {
                prevX = x;
                prevFx = fx;
                x = newX;
                fx = newFx;
                return BRACKETMETHOD_INVERSEFIT;
            }
            if (relativeDistance(newFx, fx, target) > 1000) {
                return BRACKETMETHOD_SECANT;
            }
            if (!bracketsRoot(newFx, fx, target)) {
                prevX = x;
                prevFx = fx;
                x = newX;
                return BRACKETMETHOD_SUBDIVISION;
            }
        }
        prevX = newX;
        prevFx = newFx;
        return BRACKETMETHOD_BISECTION;
    }

    /**
     * Set when the search ends; evaluateStep also checks it after throttling, and it has package
     * access.
     */
    boolean finished;
    private boolean started;
    private boolean waiting;
    private long startTime;
    private long lastTime;
    private int elapsed;
    /**
     * When set, throttle blocks in wait() instead of sleeping.
     */
    private boolean paused;

    /**
     * Paces a threaded solve to about one evaluation per 30 ms. It sleeps for the rest of 30 ms
     * since the last step, or for 10 ms once a step took over 20 ms; elapsed 5 gives 25 ms, and
     * elapsed 25 gives 10 ms. While waiting is true it blocks in wait(). An interrupt is swallowed
     * and the search goes on.
     */
    private synchronized void throttle() {
        try {
            if (paused) {
                waiting = true;
            } else {
                lastTime = System.currentTimeMillis();
                elapsed = (int) (lastTime - startTime);
                sleep(elapsed > 20 ? 10 : 30 - elapsed);
            }
            while (waiting) {
                wait();
            }
            // Restarting the clock here means the next elapsed value measures only the time spent
            // evaluating, not the pause.
            startTime = System.currentTimeMillis();
        } catch (InterruptedException e) {
        }
    }


    /**
     * Must run before any stage. It resets the flags and the evaluation count and evaluates the
     * initial point as prevX. It ends the solve if that value is invalid, already converged, or
     * uses up maxIterations; the returned stage code is ignored, and only finished matters.
     */
    private void initialize() {
        finished = false;
        converged = false;
        prevX = function.getInitialPoint();
        prevFx = function.evaluate(prevX);
        evaluations = 0;
        evaluateStep(prevX, prevFx, INITIALBRACKETMETHOD);
        if (finished)
            return;
        xs = new double[9];
        fs = new double[9];
    }


    /**
     * Probes ever farther and ever nearer around the initial point: each round doubles mult and
     * halves spread, both starting from 1% of prevX (or of 1 when prevX is 0). For prevX 50 the
     * first round tries 50.5, 49.5, 50.25 and 49.75, and the next tries 51, 49, 50.125 and 49.875.
     */
    private int bracketSearch() {
        int newCode;
        double spread = prevX == 0 ? 1 : prevX;
        spread *= 1.0 / 100;
        double mult = spread / 2;
        double newX = 0;
        while (true) {
            mult *= 2;
            spread /= 2;
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        newX = prevX + mult;
                        break;
                    case 1:
                        newX = prevX - mult;
                        break;
                    case 2:
                        newX = prevX + spread;
                        break;
                    case 3:
                        newX = prevX - spread;
                        break;
                }
                newX = clampFinite(newX);
                double newY = function.evaluate(newX);
                newCode = evaluateStep(newX, newY, BRACKETMETHOD_EXPANSION);
                if (newCode != CONTINUE)
                    return newCode;
            }
        }
    }

    /**
     * Extrapolates beyond x along the line from prevX, stepping 2, 4, then 8 times the gap. For
     * example, prevX 1 and x 2 give 4; if that point only moves x, the next step from prevX 2 and
     * x 4 reaches 12.
     */
    private int secantSearch() {
        double extra, newX;
        int mult = 2;
        int newCode;
        while (true) {
            extra = mult * (x - prevX);
            newX = x + extra;
            newX = clampFinite(newX);
            double newY = function.evaluate(newX);
            newCode = evaluateStep(newX, newY, BRACKETMETHOD_SECANT);
            if (newCode != CONTINUE)
                return newCode;
            if (mult < 8)
                mult <<= 1;
        }
    }

    // probes points around prevX at offsets scaled from (x - prevX)
    private int subdivisionSearch() {

        // Each round of 16 probes goes to prevX plus shrink, shrink/2, /4 and /8, then plus mult,
        // 2mult, 4mult and 8mult, then the same on the minus side. With a spread of 1 and prevX 0,
        // that is 0.5 down to 0.0625, 2 up to 16, and their negatives.
        int newCode;
        double spread = x - prevX;

        double mult = spread * 2;
        double shrink = spread / 2;
        double newX = 0;
        double space = 0;
        double off = 0;
        while (true) {
            for (int i = 0; i < 16; i++) {
                int quarter = i >>> 2;
                int step = i & 3;
                // even quarters use a shrinking offset, odd quarters a growing one
                if (quarter % 2 == 0) {
                    space = step == 0 ? shrink : space / 2;
                } else {
                    off = step == 0 ? mult : off * 2;
                }
                switch (quarter) {
                    case 0:
                        newX = prevX + space;
                        break;
                    case 1:
                        newX = prevX + off;
                        break;
                    case 2:
                        newX = prevX - space;
                        break;
                    case 3:
                        newX = prevX - off;
                        break;
                }
                newX = clampFinite(newX);
                double newY = function.evaluate(newX);
                newCode = evaluateStep(newX, newY, BRACKETMETHOD_SUBDIVISION);
                if (newCode != CONTINUE)
                    return newCode;
            }
            // Dividing shrink and multiplying mult by 16 makes the next round carry on where this
            // one stopped, at 0.03125 inward and 32 outward in the example above.
            shrink /= 16;
            mult *= 16;
        }
    }

    /*
     * Bisects the interval (prevX, x) until a step chooses the next stage.
     */
    private int bisectionSearch() {
        double newX;
        double newY;
        int newCode;
        // Only one midpoint is taken per call, because for this stage evaluateStep never returns
        // CONTINUE: it either ends, falls back to secant, or moves to inverse fit.
        do {
            newX = (prevX + x) * 0.5;
            newX = clampFinite(newX);
            newY = function.evaluate(newX);
            newCode = evaluateStep(newX, newY, BRACKETMETHOD_BISECTION);
        } while (newCode == CONTINUE);
        return newCode;
    }

    // inverse interpolation through up to eight points, restarted from (x, prevX) when full
    private int inverseQuadraticSearch() {
        // xs[0] holds x, xs[1] onward hold coefficients built from successive divided differences,
        // and fs holds the matching function values. The forward loop derives the next
        // coefficient, and the backward loop evaluates the chain at target to get the next point.
        // The first pass is a secant step: x 2, fx 1, prevX 1, prevFx -1 and target 0 give
        // coefficient 2 and newX 1.5.
        double newX = 0.0;
        int allocSize = 0;
        while (true) {
            if (allocSize == 0) {
                xs[0] = x;
                fs[0] = fx;
                fs[1] = prevFx;
                newX = prevX;
                allocSize = 1;
            }
            for (int i = 0; i < allocSize; i++) {
                // A difference below the smallest normal double would make the division overflow,
                // so this stage hands over to subdivision instead.
                if (Math.abs(newX - xs[i]) < 2.2250738585072e-308)
                    return BRACKETMETHOD_SUBDIVISION;
                newX = snapToInteger((fs[allocSize] - fs[i]) / (newX - xs[i]));
            }
            xs[allocSize] = newX;
            for (int i = allocSize - 1; i >= 0; i--) {
                if (Math.abs(newX) < 2.2250738585072e-308)
                    return BRACKETMETHOD_SUBDIVISION;
                newX = xs[i] - (fs[i] - target) / newX;
            }
            allocSize++;
            newX = clampFinite(newX);
            fs[allocSize] = function.evaluate(newX);
            int newCode = evaluateStep(newX, fs[allocSize], BRACKETMETHOD_INVERSEFIT);
            if (newCode != CONTINUE)
                return newCode;
            // Masking with 7 wraps allocSize from 8 back to 0, which keeps every index within the
            // nine-slot arrays.
            allocSize &= 8 - 1;
        }
    }


    /**
     * Runs on the caller's thread with no throttling unless it is reached through run(). The
     * search always begins with bracketSearch; after that, the code each stage returns picks the
     * next stage until DONE.
     */
    public void solve() {
        initialize();
        if (finished)
            return;
        int newCode = bracketSearch();
        while (newCode != DONE) {

            switch (newCode) {
                case BRACKETMETHOD_SECANT:
                    newCode = secantSearch();
                    break;
                case BRACKETMETHOD_SUBDIVISION:
                    newCode = subdivisionSearch();
                    break;
                case BRACKETMETHOD_BISECTION:
                    newCode = bisectionSearch();
                    break;
                case BRACKETMETHOD_INVERSEFIT:
                    newCode = inverseQuadraticSearch();
                    break;
                default:
                    newCode = DONE;
            }
        }
    }

    /**
     * Returns true if a function value within the tolerance of the target was
     * reached before the iteration limit.
     * @return whether the search converged
     */
    public boolean isConverged() {
        return this.converged;
    }

    /**
     * @return the last evaluated point, the root of the equation if converged.
     */
    public double getRoot() {

        return this.root;
    }


    /**
     * Setting started enables throttle in evaluateStep, and startTime seeds its first elapsed
     * measurement.
     */
    public void run() {
        started = true;
        startTime = System.currentTimeMillis();
        solve();
    }
}
