/*
 * Empty abstract handler base with no members of its own.
 */
package com.lanbezo.iloveyoga.app.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class FileAsyncHttpResponse extends AsyncHttpResponseHandler {

}
