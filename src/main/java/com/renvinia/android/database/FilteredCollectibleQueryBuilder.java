package com.renvinia.android.database;

import com.renvinia.android.entity.Collectible;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

/**
 * A collectible query builder with the clauses of a DatabaseFilter already added but not yet
 * joined. Callers may add their own clauses to the same where, then call finishWhere with the
 * total count so all of them are ANDed. The where is null when the filter added no clause.
 */
public class FilteredCollectibleQueryBuilder {
	private final QueryBuilder<? extends Collectible, Integer> queryBuilder;
	private final Where<? extends Collectible, Integer> where;
	private final int numClauses;

	public FilteredCollectibleQueryBuilder(QueryBuilder<? extends Collectible, Integer> queryBuilder,
		Where<? extends Collectible, Integer> where, int numClauses) {

		this.queryBuilder = queryBuilder;
		this.where = where;
		this.numClauses = numClauses;
	}

	public QueryBuilder<? extends Collectible, Integer> getQueryBuilder() {
		return queryBuilder;
	}

	public Where<? extends Collectible, Integer> getWhere() {
		return where;
	}

	public int getNumClauses() {
		return numClauses;
	}

	/**
	 * Joins the filter's own clauses with AND.
	 */
	public void finishWhere() {
		finishWhere(numClauses);
	}

	/**
	 * Joins the given number of clauses on the where with AND. One clause or none needs no join.
	 */
	public void finishWhere(int numClauses) {
		if (where != null && numClauses > 1) {
			where.and(numClauses);
		}
	}
}
