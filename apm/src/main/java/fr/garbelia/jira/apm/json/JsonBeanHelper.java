/*
 * Keeps one shared helper whose methods parse JSON strings into a bean, a list, a map or a map of
 * maps of a given class. Each parse logs its input at debug level, uses its own default Jackson
 * mapper and turns any IOException into a MapperException with the original as cause. The inner
 * builder configures a separate mapper, with a date format, null skipping or indentation, and the
 * parse methods do not use it.
 */
package fr.garbelia.jira.apm.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import fr.garbelia.jira.apm.json.exception.MapperException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cette classe sert à pouvoir manipuler les classes de JSON dans l'application.
 * C'est une classe qui sert de couche d'abstraction.
 * Si on change de librairie, on change qu'ici.
 * Elle utilise actuellement la version 2.x de FasterXML Jackson.
 * 
 */
public class JsonBeanHelper {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static JsonBeanHelper instance;

	private Logger log = Logger.getLogger(JsonBeanHelper.class);

	/**
	 * A null logger keeps the class-level default logger.
	 */
	protected JsonBeanHelper(final Logger _log) {
		if (_log != null) {
			log = _log;
		}
		return;
	}

	/**
	 * Only the first call's logger is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static JsonBeanHelper getInstance(final Logger _log) {
		if (instance == null) {
			instance = new JsonBeanHelper(_log);
		}
		return instance;
	}

	/**
	 * Each builder owns one mapper that its configuring calls change before returning the builder,
	 * so they chain before get, e.g. getBuilder().withOnlyNonNull().withIndentOutput().get().
	 */
	public class ObjectMapperBuilder {

		private ObjectMapper objectMapper;

		public ObjectMapperBuilder() {
			this.objectMapper = new ObjectMapper();
			return;
		}

		public ObjectMapperBuilder usingSimpleDateFormat(
				final SimpleDateFormat _simpleDateFormat) {
			this.objectMapper.setDateFormat(_simpleDateFormat);
			return this;
		}

		public ObjectMapperBuilder withOnlyNonNull() {
			this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			return this;
		}

		public ObjectMapperBuilder withIndentOutput() {
			this.objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
			return this;
		}

		/**
		 * Returns the mapper itself, so later builder calls still change a mapper already handed
		 * out.
		 */
		public ObjectMapper get() {
			return this.objectMapper;
		}

	}

	public ObjectMapperBuilder getBuilder() {
		return new ObjectMapperBuilder();
	}

	public <R> R getBean(final Class<R> _clazz, final String _data)
			throws MapperException {
		this.log.debug("getBean [" + _clazz.getName() + "] - Parsing Data ["
				+ _data + "]");

		ObjectMapper mapper = new ObjectMapper();
		R bean = null;

		try {
			bean = mapper.readValue(_data, _clazz);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MapperException(e);
		}

		return bean;
	}

	public <R> List<R> getBeanList(final Class<R> _clazz, final String _data)
			throws MapperException {
		this.log.debug("getBeanList [" + _clazz.getName() + "] - Parsing Data ["
				+ _data + "]");

		ObjectMapper mapper = new ObjectMapper();
		List<R> beanList = null;

		try {
			// The list type carries the element class, e.g. Foo, so Jackson builds Foo items
			// rather than generic maps for each JSON object.
			CollectionType listType = mapper.getTypeFactory()
					.constructCollectionType(List.class, _clazz);
			beanList = mapper.readValue(_data, listType);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanList;
	}

	public <K, V> Map<K, V> getBeanMap(final Class<K> _keyClazz,
			final Class<V> _valueClazz, final String _data)
			throws MapperException {
		this.log.debug("getBeanMap [" + _valueClazz.getName()
				+ "] - Parsing Data [" + _data + "]");

		ObjectMapper mapper = new ObjectMapper();
		Map<K, V> beanMap = null;

		try {
			// JSON object keys are strings, so the key class must be one Jackson can build from a
			// string.
			MapType mapType = mapper.getTypeFactory().constructMapType(
					Map.class, _keyClazz, _valueClazz);
			beanMap = mapper.readValue(_data, mapType);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanMap;
	}

	/**
	 * Parses _data as a HashMap<String, HashMap<String, V>>.
	 * 
	 * @param _valueClazz
	 * @param _data
	 * @return map parsed from _data
	 * @throws MapperException
	 */
	public <V> HashMap<String, HashMap<String, V>> getBeanHashMapOfHashMap(
			final Class<V> _valueClazz, final String _data)
			throws MapperException {
		this.log.debug("getBeanMap [" + _valueClazz.getName()
				+ "] - Parsing Data [" + _data + "]");

		ObjectMapper mapper = new ObjectMapper();
		HashMap<String, HashMap<String, V>> beanMap = null;

		try {
			// The inner type is built first and nested as the value type of the outer map, so
			// input like {"a":{"b":value}} yields outer key a mapped to an inner HashMap with key
			// b.
			MapType innerType = mapper.getTypeFactory().constructMapType(
					HashMap.class, String.class, _valueClazz);
			MapType outerType = mapper.getTypeFactory().constructMapType(
					HashMap.class, mapper.getTypeFactory().constructType(String.class), innerType);
			beanMap = mapper.readValue(_data, outerType);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanMap;
	}

}
