/*
 * Asks the service for its API version number and returns it as an int. The request, the 200-only
 * body handling and the XmlParser step match CategoryLoader, but here each Category element
 * supplies one ApiVersion value. The result is 0 when offline or when no body is kept. It is also
 * 0 when the first element reports an error or fails to parse.
 */
package com.zalberen.emojimaker.server;

import android.app.Activity;
import android.util.Log;

import com.zalberen.emojimaker.imaging.NetworkUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionChecker {

	public int fetchVersion(final Activity activity) {

		int apiVersion = 0;
		String service = "http://emoji-service.example/AvatarMaker/API/xml_CustomizeChatEmoji_AppVersion_api.aspx?Appid=YOUR_APP_ID&PackageString=YOUR_PACKAGE_STRING";
		String logTag = "serverapi";

		ResponseHolder response = new ResponseHolder();
		HttpClient httpClient = new DefaultHttpClient();
		boolean isOnline = NetworkUtils.isOnline(activity);

		if (isOnline) {
			HttpGet httpGet = new HttpGet(service);

			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				response.setSuccess(false);
				response.setError(null);
				response.setData(null);

				Log.d(logTag, "" + httpResponse.getStatusLine().getStatusCode());
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					String httpResponseString = EntityUtils
							.toString(httpEntity);
					Log.d(logTag, "Response: " + httpResponseString);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						response.setSuccess(true);
						response.setData(httpResponseString);
					} else {
						response.setError(httpResponseString);
					}

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			try {
				if (response.getData() == null) {
					return apiVersion;
				}
				XmlParser xmlParser = new XmlParser();
				Document dom = xmlParser.parseXml(response.getData());
				NodeList categoryList = dom.getElementsByTagName("Category");
				for (int i = 0; i < categoryList.getLength(); i++) {
					Element categoryElement = (Element) categoryList.item(i);
					String errorMessage = xmlParser.getChildText(
							categoryElement, "Message");
					// An Error message returns the version read so far, so an error in the second
					// element still returns the first element's number.
					if (errorMessage.contains("Error")) {
						return apiVersion;
					}
					
					String version = xmlParser.getChildText(categoryElement, "ApiVersion");
					// Later elements overwrite earlier ones, so the last element that parses wins.
					// A missing ApiVersion gives an empty string and parseInt throws, which the
					// catch below absorbs. With versions "3" then "x", the result is 3.
					apiVersion = Integer.parseInt(version);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// When offline, the message is shown on the UI thread and the method returns 0.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NetworkUtils.showOfflineMessage(activity);

				}
			});
		}

		return apiVersion;
	}
}
