/*
 * Turns JSON text into a single object or a List of a given class, using the shared mapper. Every
 * failure is reported as a DataParserException.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class JsonParser {

	public static <T> T getValueEx(String json, Class<T> clazz) throws DataParserException {
		// Null, empty or whitespace-only text is rejected before Jackson sees it.
		if (json == null || json.trim().length() == 0)
			throw new DataParserException("empty json");
		try {
			return JsonObjectMapper.getObjectMapper().readValue(json, clazz);
		} catch (Exception e) {
			// Any Jackson or other exception is wrapped with its cause kept, so callers handle one
			// checked type.
			throw new DataParserException(e.getMessage(), e);
		}
	}

	public static <T> List<T> getArrayEx(String json, Class<T> clazz) throws DataParserException {
		if (json == null || json.trim().length() == 0)
			throw new DataParserException("empty json");
		try {
			ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
			// Builds the List-of-clazz type at run time, because a Class object alone cannot carry
			// a list's element type.
			return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (Exception e) {
			throw new DataParserException(e.getMessage(), e);
		}
	}
}
