/*
 * Downloads the category list for one gender value, parses its XML into a fresh CategoryData and
 * publishes it through a static field of CategoryActivity. The request runs synchronously on the
 * calling thread through HttpClient. Only a 200 response body reaches the parsing step, by way of
 * ResponseHolder. XmlParser then builds a DOM whose Category elements fill the arrays, and
 * computeOffsets completes the object before it is stored. The return value counts the categories
 * read, and it is 0 when offline, when the request throws or when no body is kept.
 */
package com.zalberen.emojimaker.server;

import android.app.Activity;
import android.util.Log;

import com.zalberen.emojimaker.CategoryActivity;
import com.zalberen.emojimaker.imaging.NetworkUtils;
import com.zalberen.emojimaker.model.CategoryData;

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

public class CategoryLoader {

	public int loadCategories(final Activity activity, int gender) {
		int categoryCount = 0;
		// gender goes straight into the cid query parameter, and the same value later picks which
		// static field receives the result.
		String service = "http://emoji-service.example/AvatarMaker/API/xml_CustomizeChatEmoji_categoryname_api.aspx?PackageString=YOUR_PACKAGE_STRING&cid="+gender;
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
					// Only a 200 status stores the body; any other status leaves data null, so the
					// method returns 0 below.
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
				// Runs on success and on failure alike, releasing the client's connections before
				// the body is parsed.
				httpClient.getConnectionManager().shutdown();
			}

			try {
				// Null here covers a thrown request, a missing entity and a non-200 status.
				if (response.getData() == null) {
					return categoryCount;
				}
				XmlParser xmlParser = new XmlParser();
				// parseXml returns null on malformed XML. The next line then throws
				// NullPointerException, which the outer catch logs, and both static fields stay
				// unchanged.
				Document dom = xmlParser.parseXml(response.getData());
				NodeList categoryList = dom.getElementsByTagName("Category");
				String[] categories = new String[categoryList.getLength()];
				String[] subCategories = new String[categoryList.getLength()];
				String[] layerPositions = new String[categoryList.getLength()];
				String[] viewTypes = new String[categoryList.getLength()];
				String[] categoryTypes = new String[categoryList.getLength()];
				String[] noOfLayers = new String[categoryList.getLength()];
				String[] imageNames = new String[categoryList.getLength()];

				for (int i = 0; i < categoryList.getLength(); i++) {
					Element categoryElement = (Element) categoryList.item(i);
					String errorMessage = xmlParser.getChildText(
							categoryElement, "Message");
					// getChildText yields an empty string when Message is absent, so this check
					// cannot throw. A match returns the count so far and discards every category
					// already read.
					if (errorMessage.contains("Error")) {
						return categoryCount;
					}
					categories[i] = xmlParser.getChildText(categoryElement,
							"CategoryName");
					subCategories[i] = xmlParser.getChildText(categoryElement,
							"SubCategoryId");
					layerPositions[i] = xmlParser.getChildText(categoryElement,
							"Layer_Position");
					viewTypes[i] = xmlParser.getChildText(categoryElement,
							"ViewType");
					categoryTypes[i] = xmlParser.getChildText(categoryElement,
							"CategoryType");
					noOfLayers[i] = xmlParser.getChildText(categoryElement,
							"NoOfLayer");
					imageNames[i] = xmlParser.getChildText(categoryElement,
							"ImageName");
					categoryCount++;
				}

				CategoryData categoryData = new CategoryData();
				categoryData.names = categories;
				categoryData.subCategoryIds = subCategories;
				categoryData.layerPositions = layerPositions;
				categoryData.viewTypes = viewTypes;
				categoryData.categoryTypes = categoryTypes;
				categoryData.layerCounts = noOfLayers;
				categoryData.imageNames = imageNames;
				// A missing NoOfLayer comes back as an empty string, and that or any non-numeric
				// value makes parseInt throw here. The catch then skips publishing, yet the method
				// still returns the full count.
				categoryData.computeOffsets();
				
				// A value of 11 stores into manCategory and 0 stores into womenCategory; for any
				// other value the object is built and then dropped.
				if(gender == 11) {
					CategoryActivity.manCategory = categoryData;
				} else if(gender == 0) {
					CategoryActivity.womenCategory = categoryData;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// When offline, no request is made: the message is posted to the UI thread and the
			// method returns 0.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NetworkUtils.showOfflineMessage(activity);

				}
			});
		}

		return categoryCount;

	}
}
