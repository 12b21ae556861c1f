// Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs a Request off the main thread and
// hands its Response to the request's callback on the main thread.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	private final Request mRequest;

	public RequestAsyncTask(Request request) {
		mRequest = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return mRequest.executeAndWait();
	}

	@Override
	protected void onPostExecute(Response response) {
		if (mRequest.mCallback != null) {
			mRequest.mCallback.onCompleted(response);
		}
	}
}
