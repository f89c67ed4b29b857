/*
 * Callback that receives an engine operation's msbEngineErrorCodes result.
 */
package org.calbevel;

interface msbEngCallBackWithError {
	public void callback(msbEngineErrorCodes errorCode);
}
