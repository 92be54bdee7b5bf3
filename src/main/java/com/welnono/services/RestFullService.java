/*
 * Contract for posting an encoded parameter string to a URL and getting the response body back as
 * text.
 */
package com.welnono.services;

public interface RestFullService
{
	String URLCaller(String strUrl, String strCompleteParams, String strJson);
}
