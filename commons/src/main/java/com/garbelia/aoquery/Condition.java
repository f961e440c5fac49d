/*
 * Builds a tree of query criteria in which each node joins its entries with one logical operator,
 * and QueryBuilder turns the tree into a parenthesised where clause with ? placeholders. Each node
 * sorts added criteria into three lists by operator: null tests without a value, IN-style tests
 * with many values, and ordinary comparisons with one value. subAnd and subOr create a child
 * linked back through parentCondition, and endSub climbs back, so a call chain moves down and up
 * the tree. The operator string keeps its surrounding spaces because the and/or methods compare
 * against it and QueryBuilder uses it as join text.
 */
package com.garbelia.aoquery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A condition represents a logical operator (AND/OR) applied on a list
 * of criteria.
 */
public class Condition implements Operators.Logical, Operators.Relational {
   
        
   Condition parentCondition;
   String logicalOperator;
   /**
    * Single-value comparisons; the two-argument constructor swaps in the caller's collection
    * itself, so later additions land there too.
    */
   Collection<Criteria> criteria=new ArrayList<Criteria>();
   Collection<Criteria> criteriaWithoutRightOperand=new ArrayList<Criteria>();
   Collection<Criteria> criteriaWithManyRightOperand=new ArrayList<Criteria>();
   Collection<Condition> conditions=new ArrayList<Condition>();
   /**
    * Stored in trimmed form and matched case-sensitively against the trimmed operator, so a
    * lower-case "in" is filed as an ordinary comparison.
    */
   static List<String> operatorsWithoutRightOperand=new ArrayList<String>();
   static List<String> operatorsWithManyRightOperand=new ArrayList<String>();
   static
   {
	   operatorsWithoutRightOperand.add(" IS NULL".trim());
	   operatorsWithoutRightOperand.add(" IS NOT NULL".trim());
      
      operatorsWithManyRightOperand.add(" IN ".trim());
      operatorsWithManyRightOperand.add(" NOT IN ".trim());

   }
   public Condition(String _logicalOperator) {
      logicalOperator=_logicalOperator;
   }
   public Condition(String type,Collection<Criteria> criteria) {
      this.logicalOperator=type;
      this.criteria=criteria;
   }
   /**
    * Factories
    */
   public static class Builder{
      /**
       * Roots made here have no parent, so endSub on them returns null.
       */
      public static Condition and() {
         return new Condition(" AND ");
      }
      public static Condition or() {
         return new Condition(" OR ");
      }
   }
   public Condition and(Condition _condition)
   {
      conditions.add(new Condition(" AND ",criteria).setParentCondition(this));
      return this;
   }
   public Condition or(Condition _condition)
   {
      conditions.add(new Condition(" OR ",criteria).setParentCondition(this));
      return this;
   }
   /**
    * The criterion is stored on this node only when the operator is exactly " AND " with its
    * spaces. Otherwise it goes into a newly created child, so each such call adds a separate
    * child.
    */
   public Condition and(String leftOperand,String operator,Object rightOperand)
   {
      if(logicalOperator.equals(" AND "))
      {
    	  addCriteria(leftOperand, operator, rightOperand);
      }
      else
      {
    	 subOr().or(leftOperand, operator, rightOperand);
      }
      return this; 
   }
   
   
   public Condition or(String leftOperand,String operator,Object rightOperand)
   {  
      if(logicalOperator.equals(" OR "))
      {
    	  addCriteria(leftOperand, operator, rightOperand);
      }
      else
      {
         subAnd().and(leftOperand, operator, rightOperand);
      }
	  return this;  
   }
   /**
    * Routing order matters: null tests and IN lists are kept whatever the right operand is. Any
    * other operator with a null right operand is dropped silently, e.g. ("a", "=", null) adds
    * nothing.
    */
   private void addCriteria(String leftOperand, String operator,Object rightOperand)
   {
	   if(operatorsWithoutRightOperand.contains(operator.trim()))
	   {
		   criteriaWithoutRightOperand.add(new Criteria(leftOperand, operator, rightOperand));

	   }
	   else if(operatorsWithManyRightOperand.contains(operator.trim()))
	   {
		   criteriaWithManyRightOperand.add(new Criteria(leftOperand, operator, rightOperand));

	   }
	   else if(rightOperand != null)
	   {
		   criteria.add(new Criteria(leftOperand, operator, rightOperand));

	   }
   }
   
   /**
    * Returns the child rather than this, so chained calls act on the child until endSub.
    */
   public Condition subAnd()
   {
      Condition c= Condition.Builder.and();
      c.setParentCondition(this);
      conditions.add(c);
      return c;
   }
   public Condition subOr()
   {
      Condition c= Condition.Builder.or();
      c.setParentCondition(this);
      conditions.add(c);
      return c;
   }
   public Condition endSub() {
      return parentCondition;
   }
   public Condition and(Collection<Criteria> _criteria) {
      conditions.add(new Condition(" AND ",_criteria).setParentCondition(this));
      return this;
   }
   public Condition or(Collection<Criteria> _criteria) {
      conditions.add(new Condition(" OR ",_criteria));
      return this;
   }
   public Condition getParentCondition() {
      return parentCondition;
   }
   public Condition setParentCondition(Condition parentCondition) {
      this.parentCondition = parentCondition;
      return this;
   }
   public String getLogicalOperator() {
      return logicalOperator;
   }
   public Collection<Criteria> getCriteria() {
      return criteria;
   }
   /**
    * All three lists count, so a node holding only an IS NULL test still has criteria.
    */
   public boolean hasCriteria() {
      return !criteria.isEmpty() || !criteriaWithoutRightOperand.isEmpty()||!criteriaWithManyRightOperand.isEmpty();
   }
   /**
    * Also true when the only children are themselves empty, although QueryBuilder omits such
    * children from the clause.
    */
   public boolean hasClause() {
      return hasCriteria() || !getConditions().isEmpty();
   }
   public Collection<Condition> getConditions() {
      return conditions;
   }
   
   /**
    * Criteria without right operands
	*/
   public Collection<Criteria> getCriteriaWithoutRightOperand() {
      return criteriaWithoutRightOperand;
   }
   
   /**
    * Criteria with more than one right operands
    */
   public Collection<Criteria> getCriteriaWithManyRightOperand() {
	      return criteriaWithManyRightOperand;
   }
}
