/*
 * Fetches the images of one subcategory and collects them into an ImageList. It follows the same
 * flow as CategoryLoader: a synchronous GET when online, a body kept only on status 200, then a
 * DOM from XmlParser whose Image elements are read in document order. Each return path hands back
 * the list. It is empty when offline, when the request throws or when no body is kept.
 */
package com.zalberen.emojimaker.server;

import android.app.Activity;
import android.util.Log;

import com.zalberen.emojimaker.imaging.NetworkUtils;
import com.zalberen.emojimaker.model.ImageList;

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

public class SubCategoryImageFetcher {
	public ImageList loadSubCategoryImages(final Activity activity,
			String subCategoryId) {
		ImageList images = new ImageList();
		// subCategoryId is appended as the subcid query parameter.
		String service = "http://emoji-service.example/AvatarMaker/API/xml_CustomizeChatEmoji_subcategoryimagebyid.aspx?PackageString=YOUR_PACKAGE_STRING&subcid="
				+ subCategoryId;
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
				// Null here means the request threw, the entity was missing or the status was not
				// 200.
				if (response.getData() == null) {
					return images;
				}
				XmlParser xmlParser = new XmlParser();
				Document dom = xmlParser.parseXml(response.getData());
				NodeList subCategoryList = dom.getElementsByTagName("Image");

				for (int i = 0; i < subCategoryList.getLength(); i++) {
					Element subCategoryElement = (Element) subCategoryList
							.item(i);
					String errorMessage = xmlParser.getChildText(
							subCategoryElement, "Message");
					// Stops at the first element whose Message contains Error but, unlike
					// CategoryLoader, keeps and returns the images already added.
					if (errorMessage.contains("Error")) {
						return images;
					}
					// Each element adds one entry to each of the three lists, so position i refers
					// to the same image in all of them. A missing child adds an empty string, not
					// null.
					images.imageNames.add(xmlParser.getChildText(subCategoryElement,
							"ImageName"));
					images.imageThumbs.add(xmlParser.getChildText(subCategoryElement,
							"ImageThumb"));
					images.colorCodes.add(xmlParser.getChildText(subCategoryElement,
							"ColorCode"));
				}
			} catch (Exception e) {
				// Also catches the failure that follows a null DOM from parseXml, so malformed XML
				// yields whatever was added before the failure.
				e.printStackTrace();
			}

		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NetworkUtils.showOfflineMessage(activity);

				}
			});
		}

		return images;

	}
}
