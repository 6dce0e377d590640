/*
 * Stand-in for the T store SDK's payment answer (see IapPlugin): its JSON content.
 */
package com.skplanet.dodo;

public class IapResponse {
	private final String content;

	IapResponse(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return content.length();
	}

	public String getContentToString() {
		return content;
	}
}
