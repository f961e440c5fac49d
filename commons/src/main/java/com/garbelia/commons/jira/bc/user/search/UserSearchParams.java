package com.garbelia.commons.jira.bc.user.search;

/**
 * Condition class for "find users" ajax method: whether an empty query lists users, and whether
 * active and inactive users are returned.
 * To get an instance of this class, use the Builder.
 */
public class UserSearchParams {

	private final boolean allowEmptyQuery;
	private final boolean includeActive;
	private final boolean includeInactive;

	/**
	 * All flags are final, so an instance does not change after it is built.
	 */
	public UserSearchParams(boolean allowEmptyQuery, boolean includeActive, boolean includeInactive) {
		this.allowEmptyQuery = allowEmptyQuery;
		this.includeActive = includeActive;
		this.includeInactive = includeInactive;
	}

	public boolean allowEmptyQuery() {
		return allowEmptyQuery;
	}

	public boolean includeActive() {
		return includeActive;
	}

	public boolean includeInactive() {
		return includeInactive;
	}

	/**
	 * Internal class for the UserSearchParams object building.
	 * Based on the Builder pattern; every flag is false until set.
	 */
	public static class Builder {

		/**
		 * Every flag defaults to false, so a fresh builder allows no empty query and includes no
		 * user.
		 */
		protected boolean allowEmptyQuery;
		protected boolean includeActive;
		protected boolean includeInactive;

		/**
		 * Each call returns a new instance, so changing the builder afterwards leaves built
		 * instances unchanged.
		 */
		public UserSearchParams build() {
			return new UserSearchParams(allowEmptyQuery, includeActive, includeInactive);
		}

		/**
		 * Each setter returns the builder, for chaining.
		 */
		public Builder allowEmptyQuery(boolean allowEmptyQuery) {
			this.allowEmptyQuery = allowEmptyQuery;
			return this;
		}

		public Builder includeActive(boolean includeActive) {
			this.includeActive = includeActive;
			return this;
		}

		public Builder includeInactive(boolean includeInactive) {
			this.includeInactive = includeInactive;
			return this;
		}
	}
}
