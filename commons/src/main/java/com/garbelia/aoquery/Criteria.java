package com.garbelia.aoquery;

/**
 * A criterion: a left operand (a column), an operator and a right operand (the value, or the
 * values of an IN list).
 */
public class Criteria {

   String leftOperand;
   String operator;
   Object rightOperand;

   public Criteria(String _leftOperand, String _operator, Object _rightOperand) {
      leftOperand=_leftOperand;
      operator=_operator;
      rightOperand=_rightOperand;
   }
}
