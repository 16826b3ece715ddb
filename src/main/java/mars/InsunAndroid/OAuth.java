package mars.InsunAndroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * Weibo sign-in (OAuth 1.0a through signpost). RequestAccessToken and GetAccessToken must be
 * called on the same instance: the consumer keeps the request token between them.
 */
public class OAuth {
	public String consumerKey = "YOUR_WEIBO_APP_KEY";
	public String consumerSecret = "YOUR_WEIBO_APP_SECRET";

	private static final String REQUEST_TOKEN_URL = "http://api.t.sina.com.cn/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "http://api.t.sina.com.cn/oauth/access_token";
	private static final String AUTHORIZE_URL = "http://api.t.sina.com.cn/oauth/authorize";

	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private CommonsHttpOAuthProvider httpOauthprovider;

	/** Gets a request token and opens the authorize page, which comes back to callBackUrl. */
	public boolean RequestAccessToken(Activity activity, String callBackUrl) {
		try {
			httpOauthConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
			httpOauthprovider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL);
			String authUrl = httpOauthprovider.retrieveRequestToken(httpOauthConsumer, callBackUrl);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Trades the verifier of the callback intent for the access token; null on failure. */
	public UserInfo GetAccessToken(Intent intent) {
		if (httpOauthprovider == null) {
			// No request token was asked for on this instance.
			return null;
		}
		try {
			Uri uri = intent.getData();
			String verifier = uri.getQueryParameter("oauth_verifier");
			httpOauthprovider.setOAuth10a(true);
			httpOauthprovider.retrieveAccessToken(httpOauthConsumer, verifier);
			return new UserInfo(httpOauthConsumer.getToken(), httpOauthConsumer.getTokenSecret());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Signs a form POST with the user's token and sends it; null when it cannot be sent. */
	public HttpResponse SignRequest(String token, String tokenSecret, String url, List<BasicNameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 关闭 Expect: 100-Continue 握手
			post.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
			consumer.setTokenWithSecret(token, tokenSecret);
			consumer.sign(post);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 20 * 1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 20 * 1000);
			return client.execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
