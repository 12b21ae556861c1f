// Stand-in for the Facebook SDK 3.x Request. No Graph API is reached: the stand-in answers itself.
// "me" answers with the signed-in account, named by the Java system properties facebook.user.id
// and facebook.user.name (defaults "100001" and "Dana"). Any other request (e.g. a POST to
// me/feed) answers {"id": "<user id>_<n>"}, the id of the object it made. A session that is not
// open gets an error instead.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final AtomicInteger sNextId = new AtomicInteger(1);

	private final Session mSession;
	private final String mGraphPath;
	final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mCallback = callback;
	}

	// Answers on the main thread, like every RequestAsyncTask.
	public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
		return task;
	}

	Response executeAndWait() {
		if (mSession == null || !mSession.isOpened()) {
			return new Response(null, new FacebookRequestError("The session is not open"));
		}
		String userId = System.getProperty("facebook.user.id", "100001");
		try {
			JSONObject json = new JSONObject();
			if ("me".equals(mGraphPath)) {
				json.put("id", userId);
				json.put("first_name", System.getProperty("facebook.user.name", "Dana"));
			} else {
				json.put("id", userId + "_" + sNextId.getAndIncrement());
			}
			return new Response(new GraphObject(json), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
