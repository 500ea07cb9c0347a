/*
 * Sends sign-up, trial-activation and subscription-lookup requests to a remote service on
 * background tasks from a retained fragment, and hands the parsed replies to a listener. Each
 * perform method starts an AsyncTask whose doInBackground builds an XML envelope with
 * appendMetaTags, passes it through CLZStringMangler into the q parameter of a GET, and reads the
 * reply with doUrlRequest. On the UI thread, onPostExecute turns the reply into a Response with
 * parseResponse and calls the listener, or keeps it in mLastResponse until setConnectUtilListener
 * replays it. The mRunningTask field allows only one request at a time.
 */
package com.renvinia.android.workfragment;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renvinia.android.AppConstants;
import com.renvinia.android.ConnectSubscriptionInfo;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.renvinia.android.util.CLZStringMangler;
import com.renvinia.android.util.VTDHelp;
import com.google.inject.Inject;
import com.ximpleware.BookMark;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@Deprecated
public class ConnectUtilWorkFragment extends RoboORMSherlockFragment
{
	private static final String LOG = ConnectUtilWorkFragment.class.getSimpleName();
	
	private static final String REQUEST_URL = "https://validate.service.example/mobile/app";
	
	/**
	 * Tags each Response with the request that produced it, so a stored result can be replayed to
	 * the matching listener callback.
	 */
	private enum RequestType
	{
		SIGN_UP,
		ACTIVATE_TRIAL,
		FETCH_SUBSCRIPTION
	}
	
	/**
	 * The code, message and error flag come from the reply's response element; only the
	 * subscription callback also gets the parsed subscription list.
	 */
	public static interface ConnectUtilListener
	{
		void onSignUp(ConnectUtilWorkFragment fragment, int errorCode, String message, boolean isError);
		void onActivateTrial(ConnectUtilWorkFragment fragment, int errorCode, String message, boolean isError);
		void onRequestSubScriptionInfo(ConnectUtilWorkFragment fragment, int errorCode, String message, boolean isError, List<ConnectSubscriptionInfo> connectSubscriptionInfoList);
	}
	
	/**
	 * Holds one parsed reply so it can be held back while no listener is attached.
	 */
	private static class Response
	{
		int code;
		String message;
		boolean isError;
		List<ConnectSubscriptionInfo> connectSubscriptions;
		RequestType requestType;
		
		public Response(int code, String message, boolean isError, List<ConnectSubscriptionInfo> connectSubscriptions, RequestType requestType)
		{
			this.code = code;
			this.message = message;
			this.isError = isError;
			this.connectSubscriptions = connectSubscriptions;
			this.requestType = requestType;
		}
		
	}
	
	@Inject private AppConstants mAppConstants;
	
	private ConnectUtilListener mConnectUtilListener;
	/**
	 * Non-null from the moment a request starts until its onPostExecute runs; the perform methods
	 * refuse to start a second request while it is set.
	 */
	private AsyncTask mRunningTask;
	/**
	 * Holds at most one undelivered result; a later result that arrives with no listener
	 * overwrites it.
	 */
	private Response mLastResponse;
	
	/**
	 * Passing null detaches the listener but keeps any stored result for the next non-null
	 * listener.
	 */
	public void setConnectUtilListener(ConnectUtilListener listener)
	{
		mConnectUtilListener = listener;
		
		// A stored result is delivered once to the callback that matches its request type, then
		// cleared so a later reattach does not deliver it again.
		if(mLastResponse != null && mConnectUtilListener != null)
		{
			switch(mLastResponse.requestType)
			{
				case ACTIVATE_TRIAL:
					mConnectUtilListener.onActivateTrial(this, mLastResponse.code, mLastResponse.message, mLastResponse.isError);
					mLastResponse = null;
					break;
				case SIGN_UP:
					mConnectUtilListener.onSignUp(this, mLastResponse.code, mLastResponse.message, mLastResponse.isError);
					mLastResponse = null;
					break;
				case FETCH_SUBSCRIPTION:
					mConnectUtilListener.onRequestSubScriptionInfo(this, mLastResponse.code, mLastResponse.message, mLastResponse.isError, mLastResponse.connectSubscriptions);
					mLastResponse = null;
				default:
					break;
			}
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Keeps this fragment, its running task and any stored result alive across activity
		// recreation, so the new activity only has to call setConnectUtilListener to collect the
		// outcome.
		setRetainInstance(true);
	}

	/**
	 * A call made while another request is running is dropped, and no callback is ever made for
	 * it.
	 */
	public void performSignUp(String emailAddress)
	{
		if(mRunningTask != null)
			return;
		
		mRunningTask = new SignUpAsyncTask(emailAddress).execute();
	}

	public void performActivateTrial(String userName, String password)
	{
		if(mRunningTask != null)
			return;
		
		mRunningTask = new ActivateTrialTask(userName, password).execute();
	}
	
	public void performSubscriptionInfoFetch(String userName, String password)
	{
		if(mRunningTask != null)
			return;
		
		mRunningTask = new SubscriptionInfoTask(userName, password).execute();
	}
	
	/**
	 * Returns null if any caught exception occurs, and parseResponse reports that null as an
	 * error.
	 */
	private String doUrlRequest(String urlString)
	{
		String result = null;
		
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(urlString);
		
		BufferedInputStream reader = null;
		ByteArrayOutputStream baos = null;
		try
		{
			HttpResponse response = client.execute(getRequest);
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 8000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// The whole body is copied in chunks of up to 8192 bytes before decoding, so a
			// response of any length is read in full.
			reader = new BufferedInputStream(response.getEntity().getContent());
			
			baos = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			int read;
			while((read = reader.read(buf, 0, buf.length)) != -1)
			{
				baos.write(buf, 0, read);
			}
			byte[] data = baos.toByteArray();
			
			// The decoded text is what gets logged and parsed as XML.
			result = CLZStringMangler.unmangledString(data);
            
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	/**
	 * Writes the action, app name, app version, screen class and OS shared by every request
	 * envelope; it is called from doInBackground.
	 */
	private void appendMetaTags(StringBuilder stringBuilder, String action)
	{
		stringBuilder.append("<meta>");
		stringBuilder.append("<action>").append(action).append("</action>");
		stringBuilder.append("<app>").append(mAppConstants.getConnectUtilAppName()).append("</app>");
		stringBuilder.append("<appversion>");
		{
			PackageManager pm = getActivity().getPackageManager();
			// Stays empty if the package lookup fails, giving an empty appversion element.
			String versionName = "";
			try
			{
				versionName = pm.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			stringBuilder.append(versionName);
		}
		stringBuilder.append("</appversion>");
		stringBuilder.append("<device>");
		{
			String device;
			// Only the size bits of screenLayout are compared, so XLARGE screens report "large"; a
			// SIZE_LARGE or SIZE_NORMAL screen is below XLARGE and reports "small".
			if((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
				device = "large";
			else
				device = "small";
			
			stringBuilder.append(device);
		}
		stringBuilder.append("</device>");
		stringBuilder.append("<os>android</os>");
		stringBuilder.append("</meta>");
	}
	
	/**
	 * Starts from defaults of code 0, null message and isError true, so a null reply or one with
	 * no response element is reported as an error with code 0.
	 */
	private Response parseResponse(String responseXML, RequestType requestType)
	{
		int code = 0;
		String message = null;
		boolean isError = true;
		// Always non-null, even when the reply has no subscriptions.
		List<ConnectSubscriptionInfo> connectSubscriptionInfoList = new ArrayList<ConnectSubscriptionInfo>();
		
		// a failed request yields no response text; report it as an error
		if(responseXML == null)
			return new Response(code, message, isError, connectSubscriptionInfoList, requestType);
		
		VTDGen vg = new VTDGen();
		vg.setDoc(responseXML.getBytes());
		
		try
		{
			vg.parse(false);
			VTDNav vn = vg.getNav();
			// Records the root position right after parsing so the cursor can return there after
			// reading inside response.
			BookMark vb = new BookMark(vn);
			
			if(vn.toElement(VTDNav.FC, "response"))
			{
				code = VTDHelp.intForTag(vn, "code");
				message = VTDHelp.textForTag(vn, "message");
				// Any nonzero iserror value counts as an error: 0 gives false, while 1 or 2 gives
				// true.
				isError = VTDHelp.intForTag(vn, "iserror") == 0 ? false : true;
			}
			// Moves back to the root so data is looked up as a sibling of response rather than
			// inside it.
			vb.setCursorPosition();
			if(vn.toElement(VTDNav.FC, "data"))
			{
				if(vn.toElement(VTDNav.FC, "subscription"))
				{
					// After the first subscription child, the loop moves to the next sibling
					// element of any name, so every element following it inside data is read as a
					// subscription.
					do
					{
						String app = VTDHelp.textForTag(vn, "app");
						int licenseType = VTDHelp.intForTag(vn, "licenseType");
						String expireDate = VTDHelp.textForTag(vn, "expireDate");
						int expireDays = VTDHelp.intForTag(vn, "expireDays");
						
						ConnectSubscriptionInfo connectSubscriptionInfo = new ConnectSubscriptionInfo(app, licenseType, expireDate, expireDays);
						connectSubscriptionInfoList.add(connectSubscriptionInfo);
					}
					while(vn.toElement(VTDNav.NS));
				}
			}
		}
		catch (Exception e)
		{
			// malformed response: keep the values parsed so far
		}
		
		return new Response(code, message, isError, connectSubscriptionInfoList, requestType);
	}
	
	/**
	 * Sends the email address as a signup request and reports through onSignUp.
	 */
	private class SignUpAsyncTask extends AsyncTask<Void, Void, String>
	{
		private final String mEmailAddress;
		
		public SignUpAsyncTask(String emailAddress)
		{
			mEmailAddress = emailAddress;
		}
		
		@Override
		protected String doInBackground(Void... arg0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			stringBuilder.append("<renvinia>");
			appendMetaTags(stringBuilder, "signup");
			stringBuilder.append("<data>");
			// The email is XML-escaped so characters such as < or & cannot break the envelope's
			// structure.
			stringBuilder.append("<email>").append(StringEscapeUtils.escapeXml(mEmailAddress)).append("</email>");
			stringBuilder.append("</data>");
			stringBuilder.append("</renvinia>");

			// The whole envelope becomes the single q query parameter after passing through
			// CLZStringMangler.
			String urlString = REQUEST_URL + "?q=" + CLZStringMangler.mangledString(stringBuilder.toString());
			
			String result = doUrlRequest(urlString);
            
            return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if(result != null)
				Log.d(LOG, result);
			
			// Cleared before the listener runs, so the callback itself can start the next request.
			mRunningTask = null;
			
			Response response = parseResponse(result, RequestType.SIGN_UP);
			if(mConnectUtilListener != null)
			{
				mConnectUtilListener.onSignUp(ConnectUtilWorkFragment.this, response.code, response.message, response.isError);
			}
			else
			{
				// With no listener attached, for example between activity instances, the result
				// waits here for setConnectUtilListener.
				mLastResponse = response;
			}
		}
	}

	/**
	 * Sends the user name and password as an activate_trial request and reports through
	 * onActivateTrial.
	 */
	private class ActivateTrialTask extends AsyncTask<Void, Void, String>
	{
		private final String mUserName;
		private final String mPassword;
		
		public ActivateTrialTask(String userName, String password)
		{
			mUserName = userName;
			mPassword = password;
		}
		
		@Override
		protected String doInBackground(Void... arg0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			stringBuilder.append("<renvinia>");
			appendMetaTags(stringBuilder, "activate_trial");
			stringBuilder.append("<data>");
			stringBuilder.append("<username>").append(StringEscapeUtils.escapeXml(mUserName)).append("</username>");
			stringBuilder.append("<password>").append(StringEscapeUtils.escapeXml(mPassword)).append("</password>");
			stringBuilder.append("</data>");
			stringBuilder.append("</renvinia>");

			String urlString = REQUEST_URL + "?q=" + CLZStringMangler.mangledString(stringBuilder.toString());
			
			String result = doUrlRequest(urlString);
            
            return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if(result != null)
				Log.d(LOG, result);
			
			mRunningTask = null;
			
			Response response = parseResponse(result, RequestType.ACTIVATE_TRIAL);
			if(mConnectUtilListener != null)
			{
				mConnectUtilListener.onActivateTrial(ConnectUtilWorkFragment.this, response.code, response.message, response.isError);
			}
			else
			{
				mLastResponse = response;
			}
		}
	}
	
	/**
	 * Sends the user name and password as a fetch_subscriptions request and reports the parsed
	 * subscription list through onRequestSubScriptionInfo.
	 */
	private class SubscriptionInfoTask extends AsyncTask<Void, Void, String>
	{
		private final String mUserName;
		private final String mPassword;
		
		public SubscriptionInfoTask(String userName, String password)
		{
			mUserName = userName;
			mPassword = password;
		}
		
		@Override
		protected String doInBackground(Void... arg0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			stringBuilder.append("<renvinia>");
			appendMetaTags(stringBuilder, "fetch_subscriptions");
			stringBuilder.append("<data>");
			stringBuilder.append("<username>").append(StringEscapeUtils.escapeXml(mUserName)).append("</username>");
			stringBuilder.append("<password>").append(StringEscapeUtils.escapeXml(mPassword)).append("</password>");
			stringBuilder.append("</data>");
			stringBuilder.append("</renvinia>");

			String urlString = REQUEST_URL + "?q=" + CLZStringMangler.mangledString(stringBuilder.toString());
			
			String result = doUrlRequest(urlString);
            
            return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Cleared first, as in the other tasks, so a new request can start from inside the
			// callback.
			mRunningTask = null;
			
			if(result != null)
				Log.d(LOG, result);
			
			// The list holds one entry for each element parsed under data, and is empty when the
			// request failed or the reply had none.
			Response response = parseResponse(result, RequestType.FETCH_SUBSCRIPTION);
			if(mConnectUtilListener != null)
			{
				mConnectUtilListener.onRequestSubScriptionInfo(ConnectUtilWorkFragment.this, response.code, response.message, response.isError, response.connectSubscriptions);
			}
			else
			{
				mLastResponse = response;
			}
		}
	}
	
}
