/*
 * Wraps a REST service behind a base url built from Bundle values. The constructor reads the app
 * id, realm key, secret and base url, then forms the built url as base/appId/realmKey. getHttp,
 * deleteHttp, postHttp, putHttp and postSecureHttpS append a path and all go through
 * connectGetHTTP. That method uses Apache HttpClient, adds a token Authorization header from
 * REST_APP_SECRET, retries on I/O failures and returns the body text or null. The two
 * URL_LINKED_PARAMETERS methods instead send a raw form-encoded string over HttpURLConnection and
 * return the joined response lines, or "" on failure. The network methods run synchronously on the
 * caller's thread.
 */
package com.pelrotor.eventyalibrary.helpers.http_utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RESTHelpers
{
	private static String TAG = "RESTLogBuilder";
	/**
	 * Static, so shared by all instances; each constructor overwrites it.
	 */
	private static Context context;
	private static String RESTLogBuilder = "RESTLogBuilder";
	
	private String REST_APP_ID = null;
	private String REST_REALM_KEY = null;
	private String REST_APP_SECRET = null;
	private String REST_BASE_URL = null;
	private String REST_BUILT_URL = null;

	public RESTHelpers(Context c, Bundle _bundle)
	{
		context = c;
		setREST_APP_ID(_bundle.getString("REST_APP_ID"));
		setREST_REALM_KEY(_bundle.getString("REST_REALM_KEY"));
		setREST_APP_SECRET(_bundle.getString("REST_APP_SECRET"));
		setREST_BASE_URL(_bundle.getString("REST_BASE_URL"));

		setREST_BUILT_URL(getREST_BASE_URL());
	}

	// get data
	public String getHttp(String requestedArguments)
	{
		String response = connectGetHTTP(getREST_BUILT_URL() + "/" + requestedArguments, "GET", null);
		return response;
	}

	/*
	 * delete method
	 */
	public String deleteHttp(String requestedArguments)
	{
		String response = connectGetHTTP(getREST_BUILT_URL() + "/" + requestedArguments, "DELETE", null);
		return response;
	}

	/*
	 * post method
	 */
	public String postHttp(String requestedArguments, List<NameValuePair> postParameters)
	{
		// The parameters become a url-encoded form body in connectGetHTTP.
		String response = connectGetHTTP(getREST_BUILT_URL() + "/" + requestedArguments, "POST", postParameters);
		return response;
	}

	/*
	 * put method
	 */
	public String putHttp(String requestedArguments, List<NameValuePair> postParameters)
	{
		String response = connectGetHTTP(getREST_BUILT_URL() + "/" + requestedArguments, "PUT", postParameters);
		return response;
	}

	/*
	 * post method over HTTPS
	 */
	public String postSecureHttpS(String requestedArguments, List<NameValuePair> postParameters)
	{
		// replaceFirst rewrites only a leading "http:", so a url that already starts with "https:"
		// is left as it is; the log line recomputes the same url.
		String response = connectGetHTTP((getREST_BUILT_URL() + "/" + requestedArguments).replaceFirst("^http:", "https:"), "POST",
				postParameters);
		Log.e("POST HTTPS", "" + (getREST_BUILT_URL() + "/" + requestedArguments).replaceFirst("^http:", "https:"));
		return response;
	}

	
	/*
	 * make http call and return data or null
	 */
	public String connectGetHTTP(String url, String httpProtocol, List<NameValuePair> postParameters)
	{
		// httpProtocol is matched case-insensitively against get, post, put and delete. Any other
		// value builds no request and returns null. Null also results from a malformed url, a
		// body-less response or nine failed attempts.
		HttpClient httpclient;
		
		//if call starts with HTTPS ..
		if (url.split("\\://")[0].compareToIgnoreCase("HTTPS") == 0)
		{
			httpclient = getNewHttpClientNoCertificatesHttps();
		} else
		{
			//call starts with HTTP 
			httpclient = new DefaultHttpClient();
		}

		((AbstractHttpClient) httpclient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

		String result = null;

		HttpResponse response = null;
		HttpGet httpGet = null;		
		HttpPost httpPost = null;
		HttpPut httpPut = null;
		HttpDelete httpDelete = null;
		
		if (httpProtocol.compareToIgnoreCase("get") == 0)
		{
			try
			{
				// An illegal url leaves httpGet null, so no request is made and null is returned.
				httpGet = new HttpGet(new URI(url));
			} catch (URISyntaxException e)
			{
				Log.e("URISyntaxException", "" + e);
				e.printStackTrace();
			}
			
			if (httpGet != null)
			{
				// Sent as: Token token="<REST_APP_SECRET>".
				httpGet.setHeader("Authorization", "Token token=\"" + REST_APP_SECRET + "\"");
			}
			
		} else if (httpProtocol.compareToIgnoreCase("post") == 0)
		{
			try
			{
				httpPost = new HttpPost(new URI(url));
			} catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			
			if (httpPost != null)
			{
				httpPost.setHeader("Authorization", "Token token=\"" + REST_APP_SECRET + "\"");
				
				UrlEncodedFormEntity entity = null;
				try
				{
					// If encoding fails the entity stays null and the request is sent without a
					// body.
					entity = new UrlEncodedFormEntity(postParameters);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				httpPost.setEntity(entity);
			}
			
		} else if (httpProtocol.compareToIgnoreCase("put") == 0)
		{
			try
			{
				httpPut = new HttpPut(new URI(url));
			} catch (URISyntaxException e)
			{
				Log.e("URISyntaxException", "" + e);
				e.printStackTrace();
			}
			
			if (httpPut != null)
			{
				httpPut.setHeader("Authorization", "Token token=\"" + REST_APP_SECRET + "\"");
				
				UrlEncodedFormEntity entity = null;
				try
				{
					entity = new UrlEncodedFormEntity(postParameters);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				httpPut.setEntity(entity);
			}
			
		} else if (httpProtocol.compareToIgnoreCase("delete") == 0)
		{
			try
			{
				httpDelete = new HttpDelete(new URI(url));
			} catch (URISyntaxException e)
			{
				Log.e("URISyntaxException", "" + e);
				e.printStackTrace();
			}
			
			if (httpDelete != null)
				httpDelete.setHeader("Authorization", "Token token=\"" + REST_APP_SECRET + "\"");
		}
		
		// At most nine attempts; tries counts only thrown failures, and a non-null result ends the
		// loop after one success.
		int RETRY_COUNT = 9;
		int tries = 0;

		if (httpGet != null || httpPost != null || httpPut != null || httpDelete != null)
		{
			while (result == null && tries < RETRY_COUNT)
			{
				try
				{
					
					if (httpProtocol.compareToIgnoreCase("get") == 0)
					{
						response = httpclient.execute(httpGet);
					} else if (httpProtocol.compareToIgnoreCase("post") == 0)
					{
						response = httpclient.execute(httpPost);
					} else if (httpProtocol.compareToIgnoreCase("put") == 0)
					{
						response = httpclient.execute(httpPut);
					} else if (httpProtocol.compareToIgnoreCase("delete") == 0)
					{
						response = httpclient.execute(httpDelete);
					}

					// The status code is not inspected, so any response body, including an error
					// page, becomes the result.
					HttpEntity entity = response.getEntity();

					if (entity != null)
					{
						InputStream instream = entity.getContent();
						result = convertStreamToString(instream);
						// Each pair of backslash characters in the text becomes a single
						// backslash.
						result = result.replace("\\\\", "\\");
						instream.close();
					} else
					{
						// response without a body, nothing to retry
						break;
					}

				} catch (ClientProtocolException e)
				{
					tries++;
					e.printStackTrace();
				} catch (IOException e)
				{
					tries++;
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	
	/*
	 * client for http call to a site over HTTPS
	 */
	public static HttpClient getNewHttpClientNoCertificatesHttps()
	{
		// Builds a client with HTTP/1.1, a UTF-8 content charset, plain sockets on 80 and the
		// default SSL socket factory on 443, over a thread-safe connection manager. If any step
		// throws, it falls back to a plain DefaultHttpClient.
		DefaultHttpClient client;
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e)
		{
			client = new DefaultHttpClient();
		}

		return client;
	}
	

	
	/*
	 * convert the response stream to a string format
	 */
	private static String convertStreamToString(InputStream is)
	{
		// No charset is given, so the platform default decodes the bytes.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		try
		{
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// Every line gets "\n" appended, so the result ends in a newline and any "\r\n"
				// becomes "\n".
				sb.append(line + "\n");
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	
	/*
	 * POST method
	 */
	public String sendPostRequest_URL_LINKED_PARAMETERS(String urlParams, String data)
	{
		// On any failure the buffer stays empty, so the caller gets "" rather than null, unlike
		// connectGetHTTP.
		StringBuffer answer = new StringBuffer();
		
		try
		{
			URL url = new URL(getREST_BUILT_URL() + "/" + urlParams);
			Log.e("post url", url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Redirects are not followed, so a redirect response is read as it is.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Authorization", "Token token=\"" + REST_APP_SECRET + "\"");
			// getBytes and the OutputStreamWriter both use the platform default charset, so the
			// length matches the bytes written.
			conn.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes().length));
			conn.setUseCaches(false);
			conn.setDoOutput(true);

			// Send request
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(data);
			writer.flush();

			// getInputStream throws for statuses of 400 and above, which lands in the IOException
			// catch and returns whatever was collected.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;

			while ((line = reader.readLine()) != null)
			{
				// Lines are joined without separators, so line breaks in the response are dropped.
				answer.append(line);
			}

			writer.close();
			reader.close();
			conn.disconnect();
			
			Log.e("post response", answer.toString());
		} catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
		
		
		return answer.toString();
	}

	/*
	 * PUT method
	 */
	public String sendPutRequest_URL_LINKED_PARAMETERS(String urlParams, String data)
	{
		// Same flow as the POST variant, with the PUT method.
		StringBuffer answer = new StringBuffer();
		
		try
		{
			URL url = new URL(getREST_BUILT_URL() + "/" + urlParams);
			Log.e("post url", url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Authorization", "Token token=\"" + REST_APP_SECRET + "\"");
			conn.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes().length));
			conn.setUseCaches(false);
			conn.setDoOutput(true);

			// Send request
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(data);
			writer.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;

			while ((line = reader.readLine()) != null)
			{
				answer.append(line);
			}

			writer.close();
			reader.close();
			conn.disconnect();
			
			Log.e("PUT response", answer.toString());
		} catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
		
		
		return answer.toString();
	}
	
	//SETTERs and GETTERs 
	public String getREST_APP_ID()
	{
		return REST_APP_ID;
	}

	public void setREST_APP_ID(String rEST_APP_ID)
	{
		REST_APP_ID = rEST_APP_ID;
	}

	public String getREST_REALM_KEY()
	{
		return REST_REALM_KEY;
	}

	public void setREST_REALM_KEY(String rEST_REALM_KEY)
	{
		REST_REALM_KEY = rEST_REALM_KEY;
	}

	public String getREST_APP_SECRET()
	{
		return REST_APP_SECRET;
	}

	public void setREST_APP_SECRET(String rEST_APP_SECRET)
	{
		REST_APP_SECRET = rEST_APP_SECRET;
	}

	public String getREST_BASE_URL()
	{
		return REST_BASE_URL;
	}

	public void setREST_BASE_URL(String rEST_BASE_URL)
	{
		REST_BASE_URL = rEST_BASE_URL;
	}

	public String getREST_BUILT_URL()
	{
		return REST_BUILT_URL;
	}

	/**
	 * The argument is not stored as given: "/appId/realmKey" is appended, so passing an already
	 * built url appends the pair twice.
	 */
	public void setREST_BUILT_URL(String rEST_BUILT_URL)
	{
		REST_BUILT_URL = rEST_BUILT_URL + "/" + getREST_APP_ID() + "/" + getREST_REALM_KEY();
	}

}
