package emo.ss.d.solver;

/**
 * The solver looks for x where evaluate(x) is within the tolerance of its target, starting from
 * getInitialPoint.
 */
public interface RealFunction {

    /**
     *
     * This method gets the initial value at which the equation search for root should start
     * @return the initial value
     *
     */
    public double getInitialPoint();


    /**
     *
     * This method calculates and returns the function value
     * @param x the variable
     * @return f(x)
     */
    public double evaluate(double x);

}
