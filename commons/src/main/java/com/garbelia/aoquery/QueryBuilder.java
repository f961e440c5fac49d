package com.garbelia.aoquery;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.java.ao.Query;

/** 
 * Query builder
 */
public class QueryBuilder implements Operators.Logical, Operators.Relational
{
   
   
   /**
    * The "&" operator is rendered as a bitwise test: "flags & ? > 0".
    */
   final static Function<Criteria,String> builtCriteria=new Function<Criteria,String>(){
   @Override
   public String apply(@Nullable Criteria input) {
       if(input.operator.equals("&"))
       {
    	   return input.leftOperand + " " +input.operator + " ? > 0";

       }
       else
       {
      return input.leftOperand + " " +input.operator + " ?";
       }
   }};
   final static Function<Criteria,String> builtCriteriaWithoutRightOperand=new Function<Criteria,String>(){
	      @Override
	      public String apply(@Nullable Criteria input) {
	         return input.leftOperand + " " +input.operator ;
	      }};
   final static Function<Criteria,String> builtCriteriaWithManyRightOperand=new Function<Criteria,String>(){
		      @Override
		      public String apply(@Nullable Criteria input) {
		    	  // A right operand that is neither an Iterable nor an array (null too) is one value,
		    	  // one placeholder, as flatList binds it.
		    	  Iterable<Object>rightOperands=null;
		    	  if (input.rightOperand instanceof Iterable)
		    	  {
		    		  rightOperands =(Iterable<Object>) input.rightOperand;
		    	  }
		    	  else if(input.rightOperand instanceof Object[])
		    	  {
		    		  rightOperands =Arrays.asList((Object[])input.rightOperand);
		    	  }
		    	  else
		    	  {
		    		  rightOperands = Collections.singletonList(input.rightOperand);
		    	  }
		    	  // An empty list matches no row with IN and every row with NOT IN, as "x IN()" is no valid SQL.
		    	  if (!rightOperands.iterator().hasNext())
		    	  {
		    		  return input.operator.trim().equals("IN") ? "1 = 0" : "1 = 1";
		    	  }
		    	  // One "?" per element, for example three values give "?, ?, ?".
		    	  String placeholderCommaList=Joiner.on(", ").join(Iterables.transform(rightOperands, Functions.constant("?")));
		    	  return input.leftOperand + " " +input.operator +"("+placeholderCommaList+")";
		      }};
   final static Function<Criteria,Object> builtValues=new Function<Criteria,Object>(){
   @Override
   public Object apply(@Nullable Criteria input) {
      return input.rightOperand;
   }};
   
   /**
    * Flattens one level only, so each IN list contributes its elements in order, matching the
    * placeholders built above.
    */
   private static List<Object> flatList(Iterable<Object> _iterable)
   {
	   List<Object> flattenedList = new ArrayList<Object>();
	   for (Object element:_iterable)
	   {
		   if (element instanceof Iterable<?>)
		   {
			   Iterables.addAll(flattenedList,(Iterable<?>)element);
		   }
		   else if (element instanceof Object[])
		   {
			   Iterables.addAll(flattenedList,Arrays.asList((Object[])element));
		   }
		   else
		   {
			   flattenedList.add(element);
		   }
	   }
	   return flattenedList;
   }
   
   /**
    * Placeholders and values are appended in the same order: single-value criteria, then IN lists,
    * then sub-conditions. Reordering either side breaks the binding. IS NULL criteria add no
    * values.
    */
   private static boolean buildWhereClause(StringBuffer _whereClause, Collection<Object> values,Condition _condition)
   {
      boolean criteriaAdded=false;
      // Built separately so that an empty condition leaves the caller's buffer untouched and does
      // not emit "()".
      StringBuffer whereClause = new StringBuffer();
      whereClause.append("(");
      if (!_condition.getCriteria().isEmpty())
      {
         whereClause.append(Joiner.on(_condition.getLogicalOperator()).join(Iterables.transform(_condition.getCriteria(), builtCriteria))); 
         Iterables.addAll(values, Iterables.transform(_condition.getCriteria(), builtValues));
         criteriaAdded=true;
      }

	  if (!_condition.getCriteriaWithoutRightOperand().isEmpty())
	  {
		 if(criteriaAdded)
		 { 
			 //Add logical operator
	         whereClause.append(_condition.getLogicalOperator());
		 }
		 	 
	     whereClause.append(Joiner.on(_condition.getLogicalOperator()).join(Iterables.transform(_condition.getCriteriaWithoutRightOperand(),
	      	    		builtCriteriaWithoutRightOperand))); 
         criteriaAdded=true;
	  }
      if (!_condition.getCriteriaWithManyRightOperand().isEmpty())
	  {
	     if(criteriaAdded)
		 { 
		    //Add logical operator
	        whereClause.append(_condition.getLogicalOperator());
		 }
		 	 
	     whereClause.append(Joiner.on(_condition.getLogicalOperator()).join(Iterables.transform(_condition.getCriteriaWithManyRightOperand(),
	      	    		builtCriteriaWithManyRightOperand)));

	     Iterables.addAll(values,flatList(Iterables.transform(_condition.getCriteriaWithManyRightOperand(), builtValues)));
         criteriaAdded=true;
	  }
      for (Condition condition:_condition.getConditions())
      {
         // Sub-conditions producing no clause are skipped
         StringBuffer subClause = new StringBuffer();
         // Values of a sub-condition are added even when it adds no clause, but that happens only
         // when it had no criteria with values.
         if(buildWhereClause(subClause,values,condition))
         {
            if(criteriaAdded)
            {
               //Add logical operator
               whereClause.append(_condition.getLogicalOperator());
            }
            whereClause.append(subClause);
            criteriaAdded=true;
         }
      }
      whereClause.append(")");
      if(criteriaAdded)
      {
         _whereClause.append(whereClause);
      }
      
      return criteriaAdded;
   }
   /**
    * Appends a where clause on a query object
    * based on a condition.
    * @param _query the query to append the clause on
    * @param _condition the condition from which the where clause will be built
    * @return the _query with the applied clause
    */
   public static Query applyWhereClause(Query _query,Condition _condition)
   {
      StringBuffer whereClause= new StringBuffer();
      Collection<Object> values=new ArrayList<Object>();
      // An empty condition yields an empty where string with no values.
      buildWhereClause(whereClause,values,_condition);
      _query.where(whereClause.toString(), Iterables.toArray(values,Object.class));
      return _query;
   }
   
   /**
    * Creates a query
    * @param _condition the condition from which the where clause will be built
    * @return a query built from the specified condition
    */
   public static Query getQuery(Condition _condition)
   {
      Query query=Query.select();
      applyWhereClause(query, _condition);
      return query;
   }
   
}
