package mars.InsunAndroid;

/**
 * A Weibo access token and its secret.
 */
public class UserInfo {
	private String token;
	private String tokenSecret;

	public UserInfo(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
