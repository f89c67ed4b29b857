/*
 * Callback that receives an engine error code along with an account ID string.
 */
package org.calbevel;

interface msbEngCallBackWithErrorAccountId {
	public void callback(msbEngineErrorCodes errorCode, String accountId);
}
