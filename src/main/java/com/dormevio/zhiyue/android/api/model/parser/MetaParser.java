package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

public class MetaParser {

	/**
	 * Parses a push payload into a PushVO. Parse failures surface as DataParserException.
	 */
	public PushVO toPushVo(String json) throws DataParserException {
		return JsonParser.getValueEx(json, PushVO.class);
	}
}
