package com.insertad.net;

import static org.junit.Assert.assertEquals;

import com.renbezo.SdkTestBase;

import java.util.Map;

import org.junit.Test;

public class HttpAdRequesterTest extends SdkTestBase {

	private Object answer(int tries, String url, Map<String, String> params) throws Exception {
		Object[] result = new Object[1];
		HttpAdRequester.post(app, 0, tries, url, params, response -> result[0] = response);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void errorAnswersAndFailedRequestsBecomeErrorResults() throws Exception {
		ErrorResult refused = (ErrorResult) answer(1, "https://ads.example:8808/getAds.php", Map.of("type", "none"));
		assertEquals("没有这种广告: none", refused.message);
		ErrorResult failed = (ErrorResult) answer(3, "https://ads.example:8808/apk/none.apk", null);
		assertEquals("网络连接失败", failed.message);
		assertEquals(3, server.received("/apk/none.apk").size());
	}
}
