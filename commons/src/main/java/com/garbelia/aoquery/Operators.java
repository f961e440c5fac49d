package com.garbelia.aoquery;

/**
 * The kinds of operators a condition is built with.
 */
public interface Operators {

   /**
    * Logical operators (AND/OR) joining criteria.
    */
   public interface Logical {
   }

   /**
    * Relational operators (=, IS NULL, IN, &amp;...) of one criterion.
    */
   public interface Relational {
   }
}
