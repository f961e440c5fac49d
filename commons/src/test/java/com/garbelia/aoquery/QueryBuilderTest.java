/*
 * Checks how a Condition tree becomes an ActiveObjects Query: the where clause text, the order of
 * its parameters, and that the query finds the expected rows.
 */
package com.garbelia.aoquery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.garbelia.commons.CommonsHostTest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.java.ao.Query;

import org.junit.jupiter.api.Test;

class QueryBuilderTest extends CommonsHostTest {

	@Test
	void findsTheRowsOfTheConditionThroughActiveObjects() {
		ActiveObjects ao = host.activeObjects("com.garbelia.test");
		// Four rows, a to d; only d has null flags, so only d can meet the FLAGS IS NULL branch.
		for (String name : new String[] {"a", "b", "c", "d"}) {
			Thing thing = ao.create(Thing.class);
			thing.setName(name);
			thing.setFlags(name.equals("d") ? null : 1);
			thing.save();
		}
		Condition condition = Condition.Builder.or().or("NAME", " IN ", Arrays.asList("a", "b")).subAnd()
				.and("NAME", " = ", "d").and("FLAGS", " IS NULL", null).endSub();
		// a and b match the IN list, d matches the sub-condition, and c matches neither; ordering
		// by NAME keeps the list comparison stable.
		Thing[] found = ao.find(Thing.class, QueryBuilder.getQuery(condition).order("NAME"));
		assertEquals(List.of("a", "b", "d"), Arrays.stream(found).map(Thing::getName).collect(Collectors.toList()));
		// A scalar after IN acts as a one-item list, and NOT IN an empty list always holds, so
		// only b is found.
		Thing[] lone = ao.find(Thing.class, QueryBuilder.getQuery(Condition.Builder.and().and("NAME", " IN ", "b").and("FLAGS", " NOT IN ", List.of())));
		assertEquals(List.of("b"), Arrays.stream(lone).map(Thing::getName).collect(Collectors.toList()));
	}

	@Test
	void buildsTheClauseAndItsValuesInOrder() {
		// The criterion with a null value is dropped, leaving two placeholders and two parameters.
		Query single = QueryBuilder.getQuery(Condition.Builder.and().and("A", " = ", 1).and("B", " < ", 2).and("C", " = ", null));
		assertEquals("(A  =  ? AND B  <  ?)", single.getWhereClause());
		assertArrayEquals(new Object[] {1, 2}, single.getWhereParams());

		Query mixed = QueryBuilder.getQuery(Condition.Builder.and().and("X", " IN ", new Object[] {1, 2, 3}).and("N", " IS NULL", null)
				.and("F", "&", 4).and("Y", " NOT IN ", Arrays.asList("p", "q")));
		// Criteria come out sorted by column, F, N, X, Y, rather than in the order added, and the
		// parameters follow that order. The & operator becomes a bitwise test against zero, and IS
		// NULL takes no parameter.
		assertEquals("(F & ? > 0 AND N  IS NULL AND X  IN (?, ?, ?) AND Y  NOT IN (?, ?))", mixed.getWhereClause());
		assertArrayEquals(new Object[] {4, 1, 2, 3, "p", "q"}, mixed.getWhereParams());

		Query lists = QueryBuilder.getQuery(Condition.Builder.and().and("X", " IN ", 5).and("Y", " NOT IN ", List.of()).and("Z", " IN ", new Object[0]));
		// An empty NOT IN becomes 1 = 1 and an empty IN becomes 1 = 0, and neither adds a
		// parameter.
		assertEquals("(X  IN (?) AND 1 = 1 AND 1 = 0)", lists.getWhereClause());
		assertArrayEquals(new Object[] {5}, lists.getWhereParams());

		Query nested = QueryBuilder.getQuery(Condition.Builder.and().and("A", " = ", 1).subOr().or("B", " = ", 2).or("C", " = ", 3).endSub()
				.subAnd().endSub());
		// The empty AND sub-condition leaves nothing in the clause.
		assertEquals("(A  =  ? AND (B  =  ? OR C  =  ?))", nested.getWhereClause());
		assertArrayEquals(new Object[] {1, 2, 3}, nested.getWhereParams());

		Query empty = QueryBuilder.getQuery(Condition.Builder.and().and("A", " = ", null));
		assertEquals("", empty.getWhereClause());
		assertEquals(0, empty.getWhereParams().length);
	}

	@Test
	void anOrConditionPutsAnAndCriterionInASubCondition() {
		Query query = QueryBuilder.getQuery(Condition.Builder.or().or("A", " = ", 1).and("B", " = ", 2));
		assertEquals("(A  =  ? OR (B  =  ?))", query.getWhereClause());
		assertArrayEquals(new Object[] {1, 2}, query.getWhereParams());
	}
}
