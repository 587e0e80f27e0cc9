/*
 * Builds one Jackson ObjectMapper when the class loads and gives the same instance to every
 * caller. It binds fields and constructors directly and is lenient toward extra or odd input.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * 共享的 Jackson ObjectMapper: 直接读写字段(不要求 setter/getter), 忽略未知属性
 */
public class JsonObjectMapper {
	private static final ObjectMapper mapper = create();

	private static ObjectMapper create() {
		ObjectMapper m = new ObjectMapper();
		// Turns off auto-detection for every accessor first, so only the two kinds re-enabled
		// below count and getters and setters are ignored.
		m.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		m.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		m.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
		m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// A lone JSON value where a list is expected is read as a one-element list.
		m.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// Objects with no detectable properties serialize as an empty object instead of failing.
		m.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		return m;
	}

	public static ObjectMapper getObjectMapper() {
		return mapper;
	}
}
