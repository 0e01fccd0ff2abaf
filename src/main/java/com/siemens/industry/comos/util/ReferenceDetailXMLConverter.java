/*
 * Downloads a document over HTTP GET and turns it into an HTML string in one of two ways:
 * transformXMLtoHTML runs the XML through the XSLT stylesheet bundled as raw resource
 * detailtohtml, and appendCSStoHTML puts the bundled style_detail text in front of the downloaded
 * text. Both methods first replace spaces in the URL with %20, then open the connection, and
 * return null when reading or transforming fails. inputStreamToString is the shared reader used by
 * appendCSStoHTML.
 */
package com.siemens.industry.comos.util;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.connect.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ReferenceDetailXMLConverter {

	public String transformXMLtoHTML(Context context, String xmlurl) {
		try {
			if (Comos.DEBUG)
				Log.d("Comos",
						"ReferenceDetailXMLConverter.transformXMLtoHTML("
								+ xmlurl + ")");
			// Only spaces are encoded, so "a b.xml" becomes "a%20b.xml"; every other character
			// reaches the URL constructor unchanged.
			xmlurl = xmlurl.replaceAll(" ", "%20");
			URL url = new URL(xmlurl);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			Source xmlSource = (new StreamSource(
					httpConnection.getInputStream()));
			Source xsltSource = new StreamSource(context.getResources()
					.openRawResource(R.raw.detailtohtml));
			TransformerFactory transFact = TransformerFactory.newInstance();
			// The stylesheet is compiled for each call, because a new factory and transformer are
			// created every time.
			Transformer trans = transFact.newTransformer(xsltSource);

			// The result stream will contain the output HTML
			OutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);
			trans.transform(xmlSource, result);
			// The output bytes become a String using the platform default charset.
			return result.getOutputStream().toString();
		} catch (TransformerException e) {
			if (Comos.DEBUG)
				Log.e("Comos",
						"ReferenceDetailXMLConverter.transformXMLtoHTML()", e);
		} catch (IOException e) {
			if (Comos.DEBUG)
				Log.e("Comos",
						"ReferenceDetailXMLConverter.transformXMLtoHTML()", e);
		}
		return null;
	}

	public String appendCSStoHTML(Context context, String uri) {

		String html = "";

		try {
			uri = uri.replaceAll(" ", "%20");
			URL url = new URL(uri);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();

			String xmlToHtmlString = inputStreamToString(httpConnection
					.getInputStream());
			String styleHeader = inputStreamToString(context.getResources()
					.openRawResource(R.raw.style_detail));
			// Each percent sign in the downloaded text becomes the character reference &#x25;, so
			// "50%" turns into "50&#x25;". The style header is added afterwards, so its percent
			// signs stay as they are.
			xmlToHtmlString = xmlToHtmlString.replaceAll("%", "&#x25;");
			// the html is ready
			httpConnection.disconnect();
			html = styleHeader + xmlToHtmlString;
		}

		catch (IOException e) {
			if (Comos.DEBUG)
				Log.e("Comos",
						"ReferenceDetailXMLConverter.appendCSStoHTML()", e);
			return null;
		}

		return html;
	}

	private String inputStreamToString(InputStream inStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inStream));
		String temp;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			while ((temp = bufferedReader.readLine()) != null) {
				// readLine drops the line terminator, and a "\n" is appended for each line
				// instead, so "\r\n" endings become "\n" and any non-empty result ends with "\n".
				stringBuilder.append(temp + "\n");
			}
			bufferedReader.close();
		} catch (IOException e) {
			throw e;
		}
		return stringBuilder.toString();
	}

}
