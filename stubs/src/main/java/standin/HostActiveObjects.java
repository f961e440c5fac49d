// Stand-in host (not Jira): a plug-in's ActiveObjects, handing on to a real net.java.ao EntityManager
// on an in-memory HSQLDB database of its own.
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.builder.EntityManagerBuilder;
import net.java.ao.schema.Case;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

public class HostActiveObjects implements ActiveObjects {

  private static int databases;
  private final EntityManager entityManager;

  HostActiveObjects() {
    // Each instance opens its own in-memory HSQLDB database, and table names get no
    // plug-in-specific AO_ prefix, unlike the ActiveObjects plug-in, which adds one to every
    // table.
    entityManager = EntityManagerBuilder.url("jdbc:hsqldb:mem:ao" + (++databases)).username("sa").password("").auto()
        .tableNameConverter(new UnderscoreTableNameConverter(Case.UPPER))
        .fieldNameConverter(new UnderscoreFieldNameConverter(Case.UPPER)).build();
  }

  @SuppressWarnings("unchecked")
  void migrate(List<Class<? extends RawEntity<?>>> _entities) {
    try {
      entityManager.migrate(_entities.toArray(new Class[0]));
    } catch (SQLException e) {
      // Here and in every method below, database errors surface as IllegalStateException, where
      // the ActiveObjects plug-in throws a subtype of ActiveObjectsException.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public <T extends RawEntity<K>, K> T create(Class<T> _type, DBParam... _params) {
    try {
      return entityManager.create(_type, _params);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public <T extends RawEntity<K>, K> T create(Class<T> _type, Map<String, Object> _params) {
    try {
      return entityManager.create(_type, _params);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public <T extends RawEntity<K>, K> T[] find(Class<T> _type) {
    return find(_type, Query.select());
  }

  @Override
  public <T extends RawEntity<K>, K> T[] find(Class<T> _type, Query _query) {
    try {
      return entityManager.find(_type, _query);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public <T extends RawEntity<K>, K> T[] find(Class<T> _type, String _criteria, Object... _parameters) {
    return find(_type, Query.select().where(_criteria, _parameters));
  }

  @Override
  public <T extends RawEntity<K>, K> T get(Class<T> _type, K _key) {
    try {
      return entityManager.get(_type, _key);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public <K> int count(Class<? extends RawEntity<K>> _type, Query _query) {
    try {
      return entityManager.count(_type, _query);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void delete(RawEntity<?>... _entities) {
    try {
      entityManager.delete(_entities);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }
}
