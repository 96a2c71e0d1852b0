/*
 * Declares shared integer codes for operator types and for the rule kinds of two rulesets, a rule
 * mode, and the string names and values of flags that choose between interpretations. Classes that
 * implement the interface, such as P2CRuleSet, can use these names without qualification.
 */
package welmefen.parser.mathml;

/**
 * P2CRuleConstants: A collection of constants used by all of the Parser 
 * to Content converter ruleset classes.
 *
 */
public interface P2CRuleConstants {
  // Operator types
  public final static int NOT_AN_OP          = -1;
  /**
   * UNKNOWN_OP_TYPE (0) is kept apart from NOT_AN_OP (-1), so a negative value means no operator
   * at all while zero marks an operator whose kind is unknown.
   */
  public final static int UNKNOWN_OP_TYPE    = 0;
  public final static int SIMPLE_PREFIX_OP   = 1;
  public final static int BINARY_INFIX_OP    = 2;
  public final static int REPEATING_INFIX_OP = 3;
  public final static int UNARY_POSTFIX_OP   = 4;

  // General Ruletypes for the Token ruleset.
  public final static int INVALID_RULE            = -1;
         /**
          * Interface fields are implicitly public, static and final, so the constants here without
          * the public modifier are just as visible as the others.
          */
         final static int ABS_RULE                = 1;
         final static int IDENTIFIER_RULE         = 2;
         final static int NUMBER_RULE             = 3;
         final static int FRACTION_RULE           = 4;
         final static int ROOT_RULE               = 5;
         final static int COMPLEX_POLAR_NUMBER_RULE=6;
         final static int POWER_RULE              = 7;
         final static int FUNCTION_RULE           = 8;
         final static int INFIX_BINARY_RULE       = 9;
         final static int REPEATING_INFIX_RULE    = 10;
         final static int UNARY_POSTFIX_RULE      = 11;
         final static int SUMPRODUCT_RULE         = 12;
         final static int LIMIT_RULE              = 13;
         final static int INTEGRAL_RULE           = 14;
         final static int EMBELLISHED_OPERATOR_RULE= 15;
  public final static int VECTOR_RULE             = 16;
  public final static int MATRIX_RULE             = 17;
  public final static int TRANSPOSE_RULE          = 18;
  public final static int DERIVATIVE_RULE         = 19;
  public final static int HATTED_RULE             = 20;
  public final static int LOGIC_CONSTRUCT_RULE    = 21;
  public final static int LIST_RULE               = 22;
  public final static int SET_RULE                = 23;
         final static int MEAN_RULE               = 24;
  public final static int OPERATOR_RULE           = 25;
  public final static int TRIG_POWER_RULE         = 26;
  public final static int PIECEWISE_RULE          = 27;
  public final static int INTERVAL_RULE           = 28;
  public final static int LAMBDA_RULE             = 29;
         final static int MOMENT_ABOUT_RULE       = 30;
         final static int FACTOROF_RULE           = 31;
         final static int SELECTOR_RULE           = 32;
  public final static int EXPONENTIAL_RULE        = 33;
         final static int QUOTIENT_RULE           = 34;
         final static int COMPLEX_CARTESIAN_NUMBER_RULE = 35;
         final static int MIXED_NUMBER_RULE       = 36;
         final static int REPEATING_DECIMAL_RULE  = 37;
  /**
   * LAST_RULE is one past the highest token rule code (37). The codes from 1 run without gaps, so
   * LAST_RULE can bound a loop or size an array indexed by rule code.
   */
  public final static int LAST_RULE               = 38;

  // Specific Ruletypes for the Function ruleset
  public final static int FN_POWER_RULE                  = 1;
  /**
   * Function ruleset codes restart at 1, so they overlap numerically with the token ruleset codes
   * (FN_POWER_RULE equals ABS_RULE). A code only has meaning together with the ruleset it belongs
   * to.
   */
  public final static int FN_INVERSE_RULE                = 2;
  public final static int FN_INVERSEPOWER_RULE           = 3;
  public final static int FN_SYMBOLICPOWER_RULE          = 4;
  /**
   * FN_LAST_RULE is one past the last function rule code, 4.
   */
  public final static int FN_LAST_RULE                   = 5;


  // Rule Mode
  public final static int FUNCTION_CONTEXT = 1;

  /* Names of flags capturing differences in the interpretation
   * of the specification.
   */
  public final static String VECTOR_INTERVAL_RULE  = 
    "vector-interval-rule";
  public final static String LIST_INTERVAL_RULE    = 
    "list-interval-rule";
  public final static String MEAN_MOMENT_RULE      = 
    "mean-moment-rule";
  public final static String CONJUGATE_MEAN_RULE   = 
    "conjugate-mean-rule";

  // These constants represent the possible values of the flags
  public final static String INTERVAL_PREFERRED    = "interval";
  public final static String VECTOR_PREFERRED      = "vector";
  public final static String LIST_PREFERRED        = "list";
  public final static String MEAN_PREFERRED        = "mean";
  public final static String MOMENT_PREFERRED      = "moment";
  public final static String CONJUGATE_PREFERRED   = "conjugate";

}
