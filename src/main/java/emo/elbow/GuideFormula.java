package emo.elbow;

import app.shape.edit.LayoutHelper;

/**
 * GuideFormula - Parsed formula for computing guide (adjustment) values.
 *
 * A GuideFormula consists of an operator (index into FormulaTables.functionNames)
 * and a list of string arguments that are resolved at evaluation time.
 *
 * Evaluation is performed by the evaluate(ShapeObject) method which dispatches
 * on the operator index to compute the result from the resolved arguments.
 */
public class GuideFormula
{
    // Operator code constants (index into FormulaTables.functionNames)
    static final int VAL         = 0;   // "val"
    static final int SUM         = 1;   // "sum"
    static final int PROD        = 2;   // "prod"
    static final int MID         = 3;   // "mid"
    static final int ABS         = 4;   // "abs"
    static final int MIN         = 5;   // "min"
    static final int MAX         = 6;   // "max"
    static final int IF_GT0      = 7;   // "if"
    static final int MOD         = 8;   // "mod"
    static final int ATAN2_FN    = 9;   // "atan2"
    static final int SIN         = 10;  // "sin"
    static final int COS         = 11;  // "cos"
    static final int COSATAN2    = 12;  // "cosatan2"
    static final int SINATAN2    = 13;  // "sinatan2"
    static final int SQRT        = 14;  // "sqrt"
    static final int SUMANGLE    = 15;  // "sumangle"
    static final int ELLIPSE_FN  = 16;  // "ellipse"
    static final int TAN         = 17;  // "tan"


    String text;      // original expression text
    int operator;     // operator index (into FormulaTables.functionNames)
    String[] args;    // argument expressions
    int argCount;     // number of arguments

    /**
     * Evaluate this formula against a shape.
     *
     * Resolves all arguments via FormulaEvaluator, then dispatches on the
     * operator code to compute the result using the resolved argument values.
     *
     * @param shape the shape providing geometry context
     * @return the computed value
     */
    final double evaluate(ShapeObject shape)
    {
        // Each case reads a fixed number of arguments, so a formula with fewer arguments than its
        // operator needs throws ArrayIndexOutOfBounds rather than returning 0.
        if (argCount == 0) return 0.0;

        FormulaEvaluator evaluator = FormulaEvaluator.instance();
        // The buffer comes from the shared evaluator, so evaluate is not reentrant while the
        // result is still being used.
        float[] resolved = evaluator.allocate(argCount);

        // Resolve all arguments
        for (int i = 0; i < argCount; i++)
        {
            resolved[i] = (float) FormulaEvaluator.resolveValue(
                    shape, args[i], false, 0);
        }

        switch (operator)
        {
            case VAL:          // val a => return a
                return resolved[0];

            case SUM:          // sum a b c => a + b - c
                return resolved[0] + resolved[1] - resolved[2];

            case PROD:         // prod a b c => round(a * b / c)
                // A third argument of 0 gives Infinity or NaN; Math.round then maps these to
                // Long.MAX_VALUE or 0. For example, prod 10 3 4 gives 8.
                return Math.round(resolved[0] * resolved[1] / resolved[2]);

            case MID:          // mid a b => floor((a + b) / 2)
                // For example, mid 3 4 gives 3, and mid -3 -4 gives -4, because floor rounds
                // toward negative infinity.
                return Math.floor((resolved[0] + resolved[1]) / 2.0f);

            case ABS:          // abs a => |a|
                return Math.abs(resolved[0]);

            case MIN:          // min a b => min(a, b)
                return Math.min(resolved[0], resolved[1]);

            case MAX:          // max a b => max(a, b)
                return Math.max(resolved[0], resolved[1]);

            case IF_GT0:       // if cond thenVal elseVal => cond > 0 ? thenVal : elseVal
                return resolved[0] > 0.0f ? resolved[1] : resolved[2];

            case MOD:          // mod a b c => sqrt(a^2 + b^2 + c^2)
                return Math.sqrt((double) resolved[0] * resolved[0]
                        + (double) resolved[1] * resolved[1]
                        + (double) resolved[2] * resolved[2]);

            // Angles are in degrees times 65536, so an angle of 90 degrees is 5898240. Note that
            // the first argument is x.
            case ATAN2_FN:     // atan2 x y => atan2(y, x) * (180/pi) * 65536
                return Math.atan2(resolved[1], resolved[0])
                        * 180.0 / Math.PI * 65536.0;

            case SIN:          // sin r angle => r * sin(angle / 65536 * pi / 180)
                return resolved[0]
                        * Math.sin((resolved[1] / 65536.0f * Math.PI) / 180.0);

            case COS:          // cos r angle => r * cos(angle / 65536 * pi / 180)
                return resolved[0]
                        * Math.cos((resolved[1] / 65536.0f * Math.PI) / 180.0);

            case COSATAN2:     // cosatan2 r x y => r * cos(atan2(y, x))
                return resolved[0] * Math.cos(
                        Math.atan2(resolved[2], resolved[1]));

            case SINATAN2:     // sinatan2 r x y => r * sin(atan2(y, x))
                return resolved[0] * Math.sin(
                        Math.atan2(resolved[2], resolved[1]));

            case SQRT:         // sqrt a => sqrt(a)
                return Math.sqrt(resolved[0]);

            case SUMANGLE:     // sumangle a b c => a + b*65536 - c*65536
                return resolved[0] + resolved[1] * 65536.0f
                        - resolved[2] * 65536.0f;

            // When |g| > |h| the square root yields NaN, and h = 0 also propagates NaN or
            // Infinity.
            case ELLIPSE_FN:   // ellipse g h k => k * sqrt(1 - (g/h)^2)
                return resolved[2]
                        * Math.sqrt(1.0 - Math.pow(
                                resolved[0] / resolved[1], 2.0));

            case TAN:          // tan r angle => r * tan(angle / 65536 * pi / 180)
                return resolved[0]
                        * Math.tan((resolved[1] / 65536.0f * Math.PI) / 180.0);

            // An unknown name parses to operator -1 and falls through to 0.
            default:
                return 0.0;
        }
    }

    /**
     * Return the original expression text used to construct this formula.
     *
     * @return the expression text
     */
    public final String getText()
    {
        return text;
    }

    /**
     * Parse a formula expression string into operator + arguments.
     *
     * Splits the expression at the first space to separate the function name
     * from its argument list, then looks up the function name in
     * FormulaTables.functionNames to determine the operator index. Arguments are
     * further split on spaces.
     *
     * @param expr the expression string (e.g. "sum a b c")
     */
    final void parse(String expr)
    {
        this.text = expr;
        // Character code 32 is a space. An expression with no space makes indexOf return -1, and
        // substring then throws. The index is taken on the untrimmed text but applied to the
        // trimmed text, so leading spaces shift the split point.
        int spaceIdx = expr.indexOf(32);
        String funcName = expr.substring(0, spaceIdx);
        args = LayoutHelper.splitItems(expr.trim().substring(spaceIdx + 1), ' ');
        argCount = args.length;
        operator = -1;
        int count = FormulaTables.functionNames.length;
        for (int i = 0; i < count; i++)
        {
            if (FormulaTables.functionNames[i].equalsIgnoreCase(funcName))
            {
                operator = i;
                return;
            }
        }
    }
}
