/*
 * Defines result holders that pair Jira's ServiceResultImpl error collection with either a payload
 * or a set of reasons, in single-entity and collection variants, plus an enum of failure kinds.
 * Each holder is immutable after construction, and its constructors are exclusive. A reasons
 * constructor leaves the payload null, while a payload constructor sets the reasons to an empty
 * set. As a result, getReasons never returns null once construction succeeds.
 */
package fr.garbelia.jira.apm.client.bc;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Result of a manager
 */
public interface EntityResultManager {

  public enum Reason {
    FORBIDDEN,
    MISSING_FIELD,
    BAD_NAME,
    DUPLICATE_NAME,
    INVALID_SYNTAX,
    OPERATION_FAILED
  }


  public static class EntityValidationResult<E, R> extends ServiceResultImpl {
    private static final long serialVersionUID = 1L;
    private final E entity;
    private final Set<R> reasons;

    public EntityValidationResult(final ErrorCollection errorCollection, final Set<R> _reasons) {
      super(errorCollection);
      this.entity = null;
      // The set is wrapped, not copied, so later changes to the caller's set show through. A null
      // set makes unmodifiableSet throw NullPointerException.
      this.reasons = Collections.unmodifiableSet(_reasons);
    }

    public EntityValidationResult(final ErrorCollection errorCollection, final E _entity) {
      super(errorCollection);
      this.reasons = Collections.emptySet();
      this.entity = _entity;
    }

    public E getEntity() {
      return entity;
    }

    public Set<R> getReasons() {
      return reasons;
    }
  }

  /**
   * The result of an operation on a single entity.
   */
  @PublicApi
  public static class EntityResult<E, R> extends ServiceResultImpl {
    private static final long serialVersionUID = 1L;
    private final E entity;
    private final Set<R> reasons;

    @SuppressWarnings("unchecked")
    public EntityResult(final ErrorCollection errorCollection) {
      // In this error-only form, casting null to E selects the entity constructor rather than the
      // reasons one, so reasons become an empty set. The cast is what needs the unchecked
      // suppression.
      this(errorCollection, (E) null);
    }

    public EntityResult(final ErrorCollection errorCollection, final Set<R> _reasons) {
      super(errorCollection);
      this.entity = null;
      this.reasons = Collections.unmodifiableSet(_reasons);
    }

    public EntityResult(final ErrorCollection errorCollection, final E _entity) {
      super(errorCollection);
      this.entity = _entity;
      this.reasons = Collections.emptySet();
    }

    public E getEntity() {
      return entity;
    }

    public Set<R> getReasons() {
      return reasons;
    }
  }

  @PublicApi
  public static class EntitiesResult<E, R> extends ServiceResultImpl {
    private static final long serialVersionUID = 1L;
    private final Collection<E> entities;
    private final Set<R> reasons;

    public EntitiesResult(final ErrorCollection errorCollection) {
      // Same disambiguation as EntityResult: the cast selects the collection constructor, which
      // leaves entities null and reasons empty.
      this(errorCollection, (Collection<E>) null);
    }

    public EntitiesResult(final ErrorCollection errorCollection, final Set<R> _reasons) {
      super(errorCollection);
      this.entities = null;
      this.reasons = Collections.unmodifiableSet(_reasons);
    }

    public EntitiesResult(final ErrorCollection errorCollection, final Collection<E> _entities) {
      super(errorCollection);
      // The collection is stored as given, so the caller still owns it and can still change it.
      this.entities = _entities;
      this.reasons = Collections.emptySet();
    }

    public Collection<E> getEntities() {
      return entities;
    }

    public Set<R> getReasons() {
      return reasons;
    }
  }
}
