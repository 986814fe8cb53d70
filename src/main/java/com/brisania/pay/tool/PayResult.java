package com.brisania.pay.tool;

/**
 * Splits the string that Alipay's PayTask.pay returns,
 * <code>resultStatus={9000};memo={...};result={...}</code>, into its three parts.
 * resultStatus "9000" means paid, "8000" means the result is still being confirmed.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * Null or empty input leaves all three parts null. Example:
	 * "resultStatus={9000};memo={a;b};result={x}" yields "9000", "a;b" and "x".
	 */
	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		// split only at a ';' that starts the next key, so a ';' inside a value stays in it
		for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
			// resultStatus must be tested before result, since "resultStatus" also starts with
			// "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	/**
	 * Returns what stands between "key={" and the last "}" of the part.
	 */
	private String getValue(String part, String key) {
		String prefix = key + "={";
		if (!part.startsWith(prefix)) {
			return null;
		}
		// The last brace is used so inner braces stay: "result={a{b}c}" gives "a{b}c". With no
		// closing brace the rest of the part is returned.
		int end = part.lastIndexOf("}");
		if (end < prefix.length()) {
			return part.substring(prefix.length());
		}
		return part.substring(prefix.length(), end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/**
	 * @return the status code, e.g. "9000"; null when the string had none
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the memo text
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @return the signed result string
	 */
	public String getResult() {
		return result;
	}
}
