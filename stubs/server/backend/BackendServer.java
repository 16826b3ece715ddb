/*
 * Stand-in for the app's backend (the sites the app calls) and for the Weibo API
 * (api.t.sina.com.cn: OAuth 1.0 sign-in, verify_credentials, repost, follow). A plain stand-in:
 * JDK only, no signature checks, everything kept in memory.
 *
 * Run it alone from the project root:   java stubs/server/backend/BackendServer.java
 * (the source is UTF-8; under a non-UTF-8 locale add -Dfile.encoding=UTF-8 before the file name).
 * It listens on 127.0.0.1:80 (port 80 needs root) and answers by path, whatever the Host header.
 * stubs/server/hosts maps every host name the app uses to 127.0.0.1; the test JVM gets it as
 * -Djdk.net.hosts.file=stubs/server/hosts. Tests call BackendServer.start(), which starts the server
 * once per JVM on daemon threads.
 *
 * Every answer is computed from stubs/server/data.txt (found from the working directory upwards) and
 * from what users sent: registered users, comments, cinema ratings, favourites, feedback, Weibo tokens.
 * Formats are the ones the app's callers parse (tags read with indexOf/substring, @insun@, @yingyuan@,
 * @yy@, insunandroid-wrapped picture lists, RSS 2.0); GB2312 where the caller decodes GB2312.
 */
package backend;

import java.io.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class BackendServer {

	static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1, GB2312 = Charset.forName("GB2312");
	static final String PIC = "http://www.cinema-host.example/develop.aspx?pram=/pu/Picture/";
	static final String VIDEO = "http://3g.video.example/video/";
	static final String TID_NORTH_AMERICA = "20075303161696", TID_CHINESE = "20072427978184", TID_PROGRAMME = "20117221118370";
	static final String AD_NAME = "ad_480_800_2012_1_20.jpg", AD_LINES = "theLines_2012_1_20.json"; // findNewAdInSD scans this year back to 2011
	static final String WEIBO_SUFFIX = "(新浪微博用户)";
	static final int MAX_COMMENT_TAGS = 9; // newest comments a page tags
	static final int MAX_CINEMA_DB = 27;   // MoviesDB keeps 27 cinema rows

	// ---------------------------------------------------------------- data (data.txt)

	static final class Movie {
		String id, title, en, cls, country, company, director;
		int seq, runtime;
		LocalDate date;
		long takings;
		double score;
		List<String> cast, reviews, taici, lists;
		boolean in(String list) { return lists.contains(list); }
	}

	static final class Cinema {
		String id, name, city, district, address, tel;
		int seq;
		double score;
		List<String> aliases;
		List<Movie> movies = new ArrayList<Movie>();
	}

	static final class Account { String uid, screenName, name, location; } // a Weibo account

	static final class User { String login, username, password, nickname, uid, token = "", secret = "", location = "", icon; }

	static final class Comment { String username, nickname, icon, text; int points; }

	static final List<Movie> movies = new ArrayList<Movie>();
	static final Map<String, Movie> movieById = new HashMap<String, Movie>();
	static final List<Cinema> cinemas = new ArrayList<Cinema>();
	static final Map<String, String> genres = new LinkedHashMap<String, String>();
	static final List<String[]> episodes = new ArrayList<String[]>();
	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static int verCode;
	static String verName, verNews;
	static boolean loaded;

	// ---------------------------------------------------------------- state (what users sent)

	static final Map<String, User> usersByName = new HashMap<String, User>();   // username -> user
	static final Map<String, User> usersByLogin = new HashMap<String, User>();  // lower-case e-mail or Weibo uid -> user
	static final Map<String, LinkedList<Comment>> comments = new HashMap<String, LinkedList<Comment>>();       // movie id, newest first
	static final Map<String, LinkedList<Comment>> cinemaRatings = new HashMap<String, LinkedList<Comment>>();  // cinema id, newest first
	static final Map<String, LinkedHashSet<String>> favourites = new HashMap<String, LinkedHashSet<String>>(); // username -> movie ids
	static final List<String[]> feedbackKept = new ArrayList<String[]>();
	static final Map<String, String[]> requestTokens = new HashMap<String, String[]>(); // token -> {secret, callback, verifier, uid}
	static final Map<String, String[]> accessTokens = new HashMap<String, String[]>();  // token -> {secret, uid}
	static final Set<String> follows = new HashSet<String>();                           // "uid>target"
	static final List<String[]> repostsKept = new ArrayList<String[]>();                // {uid, status id, text}
	static final SecureRandom random = new SecureRandom();
	static long statusIds = 3477052751845600L;

	static ServerSocket server;
	static final Map<String, Boolean> faults = new HashMap<String, Boolean>(); // path part -> cut off (true) or 500 (false)

	// ---------------------------------------------------------------- public API

	/** Starts the server on 127.0.0.1:80 once per JVM (daemon threads); later calls do nothing. */
	public static synchronized void start() {
		if (server != null) return;
		ensureLoaded();
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		try {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 100);
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException("backend stand-in: cannot listen on 127.0.0.1:80", e);
		}
		Thread t = new Thread(new Runnable() {
			public void run() { acceptLoop(); }
		}, "backend-accept");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in listening on 127.0.0.1:80 (" + movies.size() + " movies, " + cinemas.size() + " cinemas)");
		Thread.currentThread().join();
	}

	/** The version VaneAndroidVer.xml announces (default: data.txt's, the app's own). */
	public static synchronized void setVersion(int code, String name) {
		ensureLoaded();
		verCode = code;
		verName = name;
	}

	/**
	 * A test's own call: requests whose path contains pathPart fail until heal(), with a 500 error page,
	 * or, when cut, with the whole answer's length announced and only its first half sent.
	 */
	public static synchronized void fail(String pathPart, boolean cut) {
		faults.put(pathPart.toLowerCase(Locale.ROOT), cut);
	}

	public static synchronized void heal() {
		faults.clear();
	}

	static synchronized Boolean fault(String path) {
		for (Map.Entry<String, Boolean> f : faults.entrySet()) if (path.toLowerCase(Locale.ROOT).contains(f.getKey())) return f.getValue();
		return null;
	}

	/** Feedback kept so far, oldest first: each entry is {user ("" when logged out), text}. */
	public static synchronized List<String[]> feedback() {
		List<String[]> copy = new ArrayList<String[]>();
		for (String[] f : feedbackKept) copy.add(f.clone());
		return copy;
	}

	/** Reposts received so far, oldest first: each entry is {Weibo uid, id of the reposted status, text}. */
	public static synchronized List<String[]> reposts() {
		List<String[]> copy = new ArrayList<String[]>();
		for (String[] r : repostsKept) copy.add(r.clone());
		return copy;
	}

	// ---------------------------------------------------------------- loading

	static synchronized void ensureLoaded() {
		if (loaded) return;
		Path file = null;
		for (Path d = Paths.get("").toAbsolutePath(); d != null && file == null; d = d.getParent()) {
			if (Files.isRegularFile(d.resolve("stubs/server/data.txt"))) file = d.resolve("stubs/server/data.txt");
		}
		if (file == null) throw new IllegalStateException("backend stand-in: stubs/server/data.txt not found from " + Paths.get("").toAbsolutePath());
		try {
			for (String line : Files.readAllLines(file, UTF8)) if (!line.isBlank() && !line.startsWith("#")) record(line.split("\\|", -1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		check();
		loaded = true;
	}

	static void record(String[] f) {
		switch (f[0]) {
		case "version":
			verCode = Integer.parseInt(f[1]);
			verName = f[2];
			verNews = String.join("\n", items(f[3]));
			break;
		case "movie": {
			Movie m = new Movie();
			m.seq = movies.size();
			m.id = f[1]; m.title = f[2]; m.en = f[3]; m.cls = f[4]; m.runtime = Integer.parseInt(f[5]);
			m.country = f[6]; m.company = f[7]; m.date = LocalDate.parse(dashed(f[8])); m.director = f[9];
			m.cast = items(f[10]); m.reviews = items(f[11]); m.taici = items(f[12]);
			m.takings = Long.parseLong(f[13]); m.score = Double.parseDouble(f[14]); m.lists = items(f[15]);
			movies.add(m);
			movieById.put(m.id, m);
			break;
		}
		case "cinema": {
			Cinema c = new Cinema();
			c.seq = cinemas.size();
			c.id = f[1]; c.name = f[2]; c.aliases = items(f[3]); c.city = f[4]; c.district = f[5];
			c.address = f[6]; c.tel = f[7]; c.score = Double.parseDouble(f[8]);
			for (String id : items(f[9])) c.movies.add(need(movieById.get(id), "movie " + id));
			cinemas.add(c);
			break;
		}
		case "genre":
			genres.put(f[1], f[2]);
			break;
		case "episode":
			episodes.add(new String[] { f[1], f[2], f[3] });
			break;
		case "weibo": {
			Account a = new Account();
			a.uid = f[1]; a.screenName = f[2]; a.name = f[3]; a.location = f[4];
			accounts.put(a.uid, a);
			break;
		}
		case "user":
			addUser(f[1], f[2], f[3], f[4], "", "");
			break;
		case "comment": {
			User u = need(usersByLogin.get(f[2].toLowerCase(Locale.ROOT)), "user " + f[2]);
			need(movieById.get(f[1]), "movie " + f[1]);
			listFor(comments, f[1]).addFirst(comment(u, u.nickname, Integer.parseInt(f[3]), f[4]));
			break;
		}
		default:
			throw new IllegalArgumentException("data.txt: unknown record " + f[0]);
		}
	}

	/** What the callers rely on: titles never inside one another (LIKE '%title%'), GB2312-safe lines without ',' or '"'. */
	static void check() {
		for (Movie a : movies) {
			for (Movie b : movies) {
				if (a != b && a.title.contains(b.title)) throw new IllegalStateException("data.txt: title " + b.title + " is inside " + a.title);
			}
			for (String s : concat(List.of(a.title), a.taici)) {
				if (!GB2312.newEncoder().canEncode(s) || s.contains(",") || s.contains("\"") || s.contains("@")) {
					throw new IllegalStateException("data.txt: not usable in the GB2312 lines file: " + s);
				}
			}
		}
		if (homeCinemas().size() > MAX_CINEMA_DB) {
			throw new IllegalStateException("data.txt: CinemaDB.asp may hold " + MAX_CINEMA_DB + " cinemas at most");
		}
	}

	static User addUser(String login, String password, String nickname, String uid, String location, String icon) {
		User u = new User();
		u.login = login;
		u.password = password;
		u.nickname = nickname;
		u.uid = uid;
		u.username = uid.isEmpty() ? login : nickname + WEIBO_SUFFIX;
		u.secret = uid.isEmpty() ? "" : password;
		u.location = location;
		u.icon = !icon.isEmpty() ? icon : uid.isEmpty()
				? "http://3g.movieapp.example/avatar/" + Integer.toHexString(login.toLowerCase(Locale.ROOT).hashCode()) + "_50x50.png"
				: avatar(uid);
		usersByName.put(u.username, u);
		usersByLogin.put(login.toLowerCase(Locale.ROOT), u);
		return u;
	}

	// ---------------------------------------------------------------- HTTP

	static final class Req {
		String method, host = "", path, client;
		final Map<String, String> headers = new HashMap<String, String>();
		final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String get(String name) { String v = params.get(name); return v == null ? "" : v; }
		boolean has(String name) { return params.containsKey(name); }
	}

	static final class Res {
		final int status;
		final String type;
		final byte[] body;
		String location;
		Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	static void acceptLoop() {
		while (true) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() { serve(s); }
				}, "backend-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (server.isClosed()) return;
			}
		}
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(20000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Req q = read(in, out);
			if (q == null) return;
			q.client = s.getInetAddress().getHostAddress();
			Res r;
			try {
				r = dispatch(q);
			} catch (RuntimeException e) {
				r = text(500, "text/plain; charset=utf-8", "server error: " + e);
			}
			Boolean cut = fault(q.path);
			if (cut != null && !cut) r = text(500, "text/html; charset=utf-8", "<html><body>500 Internal Server Error</body></html>");
			StringBuilder h = new StringBuilder("HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\n");
			h.append("Content-Type: ").append(r.type).append("\r\nContent-Length: ").append(r.body.length).append("\r\n");
			if (r.location != null) h.append("Location: ").append(r.location).append("\r\n");
			h.append("Connection: close\r\n\r\n");
			out.write(h.toString().getBytes(UTF8));
			if (!q.method.equals("HEAD")) out.write(r.body, 0, cut != null && cut ? r.body.length / 2 : r.body.length);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Reads the request line (raw '|', spaces and UTF-8 bytes allowed in the target), headers and a form body. */
	static Req read(InputStream in, OutputStream out) throws IOException {
		String line = line(in);
		if (line == null || line.isEmpty()) return null;
		Req q = new Req();
		int a = line.indexOf(' '), b = line.lastIndexOf(' ');
		q.method = a < 0 ? line : line.substring(0, a).toUpperCase(Locale.ROOT);
		String target = a < 0 ? "/" : b > a && line.startsWith("HTTP/", b + 1) ? line.substring(a + 1, b) : line.substring(a + 1);
		for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
			int c = h.indexOf(':');
			if (c > 0) q.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
		}
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		String host = q.headers.containsKey("host") ? q.headers.get("host") : "";
		q.host = (host.indexOf(':') >= 0 ? host.substring(0, host.indexOf(':')) : host).toLowerCase(Locale.ROOT);
		int qm = target.indexOf('?');
		q.path = decode(qm < 0 ? target : target.substring(0, qm), false);
		if (qm >= 0) form(target.substring(qm + 1), q.params);
		int length = 0;
		try {
			length = Integer.parseInt(q.headers.getOrDefault("content-length", "0"));
		} catch (NumberFormatException e) {
			length = 0;
		}
		if (length > 0) {
			if ("100-continue".equalsIgnoreCase(q.headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
				out.flush();
			}
			byte[] body = in.readNBytes(Math.min(length, 1 << 20));
			if (q.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, LATIN1), q.params);
			}
		}
		// OAuth 1.0 parameters sent in the Authorization header (signpost) count as request parameters
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(q.headers.getOrDefault("authorization", ""));
		while (m.find()) {
			q.params.putIfAbsent(m.group(1), decode(m.group(2), false));
		}
		return q;
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			b.write(c);
		}
		if (c == -1 && b.size() == 0) return null;
		String s = b.toString(LATIN1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	static void form(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int e = pair.indexOf('=');
				into.put(decode(e < 0 ? pair : pair.substring(0, e), true), e < 0 ? "" : decode(pair.substring(e + 1), true));
			}
		}
	}

	/** Percent-decodes a Latin-1 view of raw bytes as UTF-8; raw (unencoded) UTF-8 bytes pass through. */
	static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+' && plusIsSpace) {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				b.write(c);
			}
		}
		return b.toString(UTF8);
	}

	/**
	 * Any status not listed, 500 included, gets the phrase "Error" rather than the standard one
	 * ("Internal Server Error" for 500); HTTP clients go by the number.
	 */
	static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 302: return "Found";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		default: return "Error";
		}
	}

	static Res dispatch(Req q) {
		String p = q.path.toLowerCase(Locale.ROOT);
		// files that need no state
		if (p.startsWith("/video/") && p.endsWith(".mp4")) return video(q.path);
		if (p.equals("/app/newapp2.0/vaneandroid.apk")) return apk();
		if (p.equals("/develop.aspx")) {
			String[] pram = q.get("pram").split("\\|");
			return png(pram[0], size(pram, "w=", 320), size(pram, "h=", 240));
		}
		if (p.startsWith("/app/newapp2.0/ad/") && !p.startsWith("/app/newapp2.0/ad/lines/")) return png(q.path, 480, 800);
		if (p.matches(".*\\.(png|jpe?g|gif)")) {
			Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$").matcher(p);
			if (m.find()) return png(q.path, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			if (p.startsWith("/pu/picture/")) { // an "original" behind develop.aspx
				return p.contains("/poster") ? png(q.path, 768, 1024) : png(q.path, 1024, 768);
			}
			return png(q.path, 160, 120);
		}
		synchronized (BackendServer.class) {
			return route(q, p);
		}
	}

	static Res route(Req q, String p) {
		switch (p) {
		// start-up
		case "/app/newapp2.0/vaneandroidver.xml": return versionJson();
		case "/ph.xml": return boxOffice();
		case "/movievane_json.asp": return posterJson();
		case "/movievane.asp": return cinemaOrHotList(q.get("ct"));
		case "/cinemadb.asp": return cinemaDb();
		case "/iplookup/iplookup.php": return ipLookup(q);
		// movies
		case "/moviewill.asp": return rss("国内即将上映", list("即将"));
		case "/movielocal.asp": return rss("国内正在热映", list("热映"));
		case "/movietid.asp":
			if (q.get("tid").equals(TID_NORTH_AMERICA)) return rss("北美新片", list("北美"));
			return q.get("tid").equals(TID_CHINESE) ? rss("华语新片", list("华语")) : rss("影片列表", new ArrayList<Movie>());
		case "/moviexml.asp": return rss("搜索“" + term(q.get("kt")) + "”的影片", search(q.get("kt")));
		case "/movieinsuntid.asp": return favouriteList(q.get("u"));
		case "/movieitem.asp": return movieItem(q.get("i"));
		case "/addcomments.asp": return addComment(q);
		case "/addfav.asp": return addFavourite(q);
		case "/moviepic.asp": return moviePictures(q);
		case "/postercenter.asp": return posterCenter();
		// cinemas
		case "/movieyx.asp": return cinema(q.has("i") ? cinemaById(q.get("i")) : findCinema(q.get("t")));
		case "/addcinemacomments.asp": return addCinemaRating(q);
		// videos
		case "/videoxml.asp":
		case "/insunvideoxml.asp": return videos(q);
		// accounts
		case "/addusers.asp": return register(q);
		case "/android_checkuserlogin.asp": return login(q);
		case "/feedback.asp": return keepFeedback(q);
		// Weibo
		case "/oauth/request_token": return requestToken(q);
		case "/oauth/authorize": return authorize(q);
		case "/oauth/access_token": return accessToken(q);
		case "/account/verify_credentials.json": return verifyCredentials(q);
		case "/statuses/repost.json": return repost(q);
		case "/friendships/create.json": return follow(q);
		// pages the web views open
		case "/":
		case "/index.asp":
			return q.host.equals("weibo.cn") ? weiboPage(q) : homePage(q);
		case "/article_se.asp": return articlesPage(q.get("kt"));
		case "/movie.asp": return moviePage(movieById.get(q.get("i")));
		case "/yingxun_c.asp": return cinemaPage(cinemaById(q.get("id")));
		case "/ad.asp": return adPage();
		default:
		}
		if (p.startsWith("/app/newapp2.0/ad/lines/")) return linesFile();
		if (q.host.equals("weibo.cn")) return weiboPage(q);
		return notFound(q);
	}

	// ---------------------------------------------------------------- start-up

	static Res versionJson() {
		return text(200, "application/json; charset=utf-8", "[{\"verCode\":\"" + verCode + "\",\"verName\":" + js(verName)
				+ ",\"verNews\":" + js("\n" + verNews) + ",\"adName\":\"" + AD_NAME + "\",\"adUrl\":\"http://m.cinemavane.example/ad.asp?n="
				+ AD_NAME.replace(".jpg", "") + "\",\"adTheLines\":\"" + AD_LINES + "\"}]");
	}

	/** GB2312; splashScreen splits it on ',' into "title" and "lines" pieces, so values hold no ','. */
	static Res linesFile() {
		StringBuilder b = new StringBuilder("[");
		for (Movie m : movies) {
			if (!m.taici.isEmpty()) {
				b.append(b.length() > 1 ? "," : "").append("{\"title\":\"《").append(m.title).append("》\",\"lines\":\"").append(m.taici.get(0)).append("\"}");
			}
		}
		return new Res(200, "application/json; charset=gb2312", b.append("]").toString().getBytes(GB2312));
	}

	/** The top 10 current movies by takings, in the week of the latest release. */
	static Res boxOffice() {
		List<Movie> hot = list("热映");
		LocalDate monday = hot.stream().map(m -> m.date).max(Comparator.naturalOrder()).orElse(LocalDate.now()).with(DayOfWeek.MONDAY);
		StringBuilder b = new StringBuilder("<piaofang><maintitle>内地票房排行榜（").append(cn(monday, true)).append("-")
				.append(cn(monday.plusDays(6), false)).append("）</maintitle><danwei>单位：万元</danwei>");
		for (int i = 0; i < Math.min(10, hot.size()); i++) {
			int n = i + 1;
			b.append("<no" + n + ">" + n + "</no" + n + "><ti" + n + ">" + hot.get(i).title + "</ti" + n + "><mo" + n + ">" + hot.get(i).takings + "</mo" + n + ">");
		}
		return xml(b.append("</piaofang>").toString());
	}

	static Res posterJson() {
		StringBuilder b = new StringBuilder("[");
		for (Movie m : list("热映")) {
			b.append(b.length() > 1 ? "," : "").append("{\"picurl\":\"").append(poster(m, 120, 168)).append("\"}");
		}
		return new Res(200, "application/json; charset=gb2312", b.append("]").toString().getBytes(GB2312));
	}

	static Res cinemaOrHotList(String ct) {
		Cinema c = findCinema(ct);
		return c == null ? rss("国内正在热映", list("热映")) : rss(c.name + " 正在上映", c.movies);
	}

	static Res cinemaDb() {
		List<Cinema> home = homeCinemas();
		StringBuilder b = new StringBuilder("<sumnum>" + home.size() + "</sumnum>");
		for (int i = 0; i < home.size(); i++) {
			Cinema c = home.get(i);
			List<String> shows = new ArrayList<String>();
			for (Movie m : c.movies) {
				String[] st = showtimes(c, m);
				shows.add(m.title + "|" + st[0] + "|" + st[1]);
			}
			b.append(i > 0 ? "@yingyuan@" : "").append(c.id).append("@yingyuanitem@<title>").append(c.name).append("</title>@yingyuanitem@<add>")
					.append(c.address).append("</add>@yingyuanitem@<tel>").append(c.tel).append("</tel>@yingyuanitem@<inf>")
					.append(String.join("@yy@", shows)).append("</inf>");
		}
		return xml(b.toString());
	}

	static Res ipLookup(Req q) {
		boolean local = false;
		try {
			InetAddress a = InetAddress.getByName(q.client);
			local = a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress();
		} catch (IOException e) {
			local = false;
		}
		String place = local ? "中国\t湖北\t" + cinemas.get(0).city + "\t\t局域网" : "中国\t\t\t\t";
		return text(200, "text/plain; charset=utf-8", "1\t" + q.client + "\t" + q.client + "\t" + place);
	}

	// ---------------------------------------------------------------- movies

	/** A list in its natural order: coming movies by date (dates not fixed last), current ones by takings, others newest first. */
	static List<Movie> list(String name) {
		List<Movie> l = new ArrayList<Movie>();
		for (Movie m : movies) if (m.in(name)) l.add(m);
		if (name.equals("即将")) {
			l.sort(Comparator.comparing((Movie m) -> m.date.getYear() == 1900 ? LocalDate.MAX : m.date));
		} else if (name.equals("热映")) {
			l.sort(Comparator.comparingLong((Movie m) -> -m.takings));
		} else {
			l.sort(Comparator.comparing((Movie m) -> m.date).reversed());
		}
		return l;
	}

	static String term(String kt) {
		String t = kt.trim();
		int a = t.indexOf('《'), b = t.indexOf('》');
		if (a >= 0 && b > a) t = t.substring(a + 1, b);
		return t.replace("《", "").replace("》", "").replace("：", "").trim();
	}

	static List<Movie> search(String kt) {
		String t = term(kt).toLowerCase(Locale.ROOT);
		List<Movie> l = new ArrayList<Movie>();
		for (Movie m : movies) if (m.title.contains(t) || m.en.toLowerCase(Locale.ROOT).contains(t)) l.add(m);
		return l;
	}

	static Res rss(String title, List<Movie> list) {
		List<String[]> items = new ArrayList<String[]>();
		for (Movie m : list) {
			String desc = m.cls + "　导演：" + m.director + "　主演：" + String.join("、", m.cast.subList(0, Math.min(2, m.cast.size())));
			if (m.in("即将")) desc = "上映：" + cn(m.date, true) + "　" + desc;
			items.add(new String[] { "《" + m.title + "》", m.id, desc, poster(m, 120, 168) });
		}
		return rssOf(title, items);
	}

	static Res rssOf(String title, List<String[]> items) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>").append(esc(title)).append("</title>");
		for (String[] i : items) {
			b.append("<item><title>").append(esc(i[0])).append("</title><link>").append(esc(i[1])).append("</link><description>")
					.append(esc(i[2])).append("</description><enclosure url=\"").append(esc(i[3])).append("\" type=\"image/png\"/></item>");
		}
		return xml(b.append("</channel></rss>").toString());
	}

	static Res favouriteList(String username) {
		User u = usersByName.get(username);
		List<Movie> l = new ArrayList<Movie>();
		if (u != null) {
			for (String id : favouritesOf(u)) {
				l.add(0, movieById.get(id)); // newest first
			}
		}
		return rss((u == null ? username : u.nickname) + " 的收藏夹", l);
	}

	static Res movieItem(String id) {
		Movie m = movieById.get(id);
		if (m == null) return text(404, "text/plain; charset=utf-8", "no movie " + id);
		LinkedList<Comment> cs = listFor(comments, m.id);
		StringBuilder pics = new StringBuilder();
		for (int i = 1; i <= stills(m); i++) {
			pics.append("insunandroid").append(picture(m, String.format("still%02d", i))).append("|w=160|h=120|makemode=Cut").append("insunandroid");
		}
		StringBuilder b = new StringBuilder();
		tag(b, "movie_title01", "《" + m.title + "》");
		tag(b, "movie_title02", (m.date.getYear() == 1900 ? "年份待定" : m.date.getYear() + "年") + "　" + m.country + "　" + m.cls);
		tag(b, "movie_haibao", poster(m, 160, 224));
		tag(b, "movie_class", m.cls);
		tag(b, "movie_rtime", m.runtime + "分钟");
		tag(b, "movie_enname", m.en);
		tag(b, "movie_thecom", m.company);
		tag(b, "movie_pubdate", cn(m.date, true));
		tag(b, "movie_daoyan", m.director);
		tag(b, "movie_zhuyan", String.join("、", m.cast));
		tag(b, "movie_juqing", plot(m));
		tag(b, "movie_huaxu", trivia(m));
		tag(b, "movie_yijuhua", m.reviews.isEmpty() ? "暂无影评，欢迎在下方发表你的短评。" : String.join("\n", m.reviews));
		tag(b, "movie_taici", String.join(m.taici.size() >= 3 ? "\n" : "　", m.taici)); // the caller folds the text to its first three lines when there is a newline
		tag(b, "sumpoint", String.valueOf(points(m.score, cs)));
		tag(b, "movie_piclist", pics.toString());
		tag(b, "movie_urltitle", URLEncoder.encode(m.title, UTF8));
		commentTags(b, cs);
		return xml(b.toString());
	}

	static String plot(Movie m) {
		String lead = m.cast.get(0), lead2 = m.cast.size() > 1 ? m.cast.get(1) : lead;
		String sentence = genres.get("剧情");
		for (String g : m.cls.split("/")) {
			if (genres.containsKey(g)) {
				sentence = genres.get(g);
				break;
			}
		}
		String release = m.date.getYear() == 1900 ? "　　影片的国内上映日期尚未确定。"
				: m.in("即将") ? "　　影片定于" + cn(m.date, true) + "在国内上映，敬请期待。"
				: m.in("热映") ? "　　影片自" + cn(m.date, true) + "起在全国各大影院热映。"
				: "　　影片已于" + cn(m.date, true) + "上映，累计票房" + m.takings + "万元。";
		return "　　《" + m.title + "》是" + m.director + "执导，" + String.join("、", m.cast) + "主演的" + m.country + m.cls.replace("/", "、")
				+ "片，片长" + m.runtime + "分钟，由" + m.company + "出品。\n"
				+ sentence.replace("{title}", m.title).replace("{lead}", lead).replace("{lead2}", lead2).replace("{director}", m.director) + "\n" + release;
	}

	static String trivia(Movie m) {
		int s = m.seq;
		return "●" + m.director + "为筹备本片花了" + (2 + s % 3) + "年时间，剧本前后改了" + (5 + s % 7) + "稿。\n"
				+ "●" + m.cast.get(0) + "为演好角色提前" + (2 + s % 4) + "个月进组，"
				+ (s % 2 == 0 ? "所有危险镜头都没有用替身。" : "还专门拜师学了一门手艺。") + "\n"
				+ "●影片拍摄历时" + (60 + s * 7 % 90) + "天，" + m.company + "为后期特效投入了大量心血。";
	}

	static Res addComment(Req q) {
		Movie m = movieById.get(q.get("i"));
		User u = usersByName.get(q.get("e"));
		String text = clean(q.get("t"));
		if (m == null) return result("影片不存在");
		if (u == null) return result("用户不存在，请重新登录");
		if (text.isEmpty()) return result("评论内容不能为空");
		listFor(comments, m.id).addFirst(comment(u, q.get("u").isEmpty() ? u.nickname : clean(q.get("u")), intParam(q.get("p")), text));
		if (q.get("f").equalsIgnoreCase("add")) favouritesOf(u).add(m.id);
		return result(m.id + "评论添加成功");
	}

	static Res addFavourite(Req q) {
		Movie m = movieById.get(q.get("i"));
		User u = usersByName.get(q.get("e"));
		if (u == null) return result("请先登录");
		if (m == null) return result("影片不存在");
		if (q.get("f").equalsIgnoreCase("add")) {
			favouritesOf(u).add(m.id);
			return result("收藏成功");
		}
		favouritesOf(u).remove(m.id);
		return result("已取消收藏");
	}

	static Res moviePictures(Req q) {
		Movie m = q.has("t") ? movieByTitle(term(q.get("t"))) : movieById.get(q.get("i"));
		if (m == null) return text(404, "text/plain; charset=utf-8", "no movie");
		boolean posters = q.has("t") || q.has("mu");
		StringBuilder b = new StringBuilder("<pic_url>");
		for (int i = 1; i <= (posters ? 2 + m.seq % 3 : stills(m)); i++) {
			b.append("insunandroid").append(picture(m, String.format(posters ? "poster%02d" : "still%02d", i)))
					.append("|w=480|h=854|makemode=H").append("insunandroid");
		}
		return xml(b.append("</pic_url>").toString());
	}

	static Res posterCenter() {
		List<Movie> l = new ArrayList<Movie>(list("热映"));
		l.addAll(list("即将"));
		for (Movie m : movies) if (!l.contains(m)) l.add(m);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Math.min(40, l.size()); i++) {
			int n = i + 1;
			b.append("<pic_url" + n + ">" + poster(l.get(i), 240, 336) + "</pic_url" + n + "><pic_title" + n + ">" + l.get(i).title + "</pic_title" + n + ">");
		}
		return xml(b.toString());
	}

	static Movie movieByTitle(String title) {
		for (Movie m : movies) if (m.title.equals(title)) return m;
		return null;
	}

	static int stills(Movie m) { return 6 + m.seq % 4; }

	static String poster(Movie m, int w, int h) { return picture(m, "poster01") + "|w=" + w + "|h=" + h + "|makemode=Cut"; }

	/** A picture of the movie, its file name unique to it (PicActivity saves originals by file name). */
	static String picture(Movie m, String name) { return PIC + m.id + "/" + name + "_" + m.id + ".jpg"; }

	// ---------------------------------------------------------------- cinemas

	static List<Cinema> homeCinemas() {
		List<Cinema> l = new ArrayList<Cinema>();
		for (Cinema c : cinemas) if (c.city.equals(cinemas.get(0).city)) l.add(c);
		return l;
	}

	static Cinema cinemaById(String id) {
		for (Cinema c : cinemas) if (c.id.equals(id.trim())) return c;
		return null;
	}

	/** By full name or any name the app sends for it; then by one name containing the other. */
	static Cinema findCinema(String name) {
		String n = plain(name);
		if (n.isEmpty()) return null;
		for (Cinema c : cinemas) {
			if (plain(c.name).equals(n)) return c;
			for (String a : c.aliases) if (plain(a).equals(n)) return c;
		}
		for (Cinema c : cinemas) if (n.length() >= 2 && (plain(c.name).contains(n) || n.contains(plain(c.name)))) return c;
		return null;
	}

	static String plain(String s) { return s.trim().replace('（', '(').replace('）', ')'); }

	/** {hall, times}: the movie's own hall in that cinema and the day's starts, spaced by the runtime. */
	static String[] showtimes(Cinema c, Movie m) {
		int start = 9 * 60 + (c.seq * 7 + m.seq * 11) % 12 * 10, step = ((m.runtime + 25) / 10 + 1) * 10;
		List<String> times = new ArrayList<String>();
		for (int t = start; t <= 22 * 60 + 30 && times.size() < 6; t += step) times.add(String.format("%02d:%02d", t / 60, t % 60));
		return new String[] { ((c.movies.indexOf(m) + c.seq) % halls(c) + 1) + "号厅", String.join(" ", times) };
	}

	static int halls(Cinema c) { return Math.max(c.movies.size(), 4 + Integer.parseInt(c.id) % 6); }

	static Res cinema(Cinema c) {
		if (c == null) return text(404, "text/plain; charset=utf-8", "no such cinema");
		StringBuilder info = new StringBuilder(LocalDate.now().toString()).append(' '); // the caller skips these 11 characters
		for (Movie m : c.movies) {
			String[] st = showtimes(c, m);
			info.append("<p><a href=\"movieitem.asp?i=").append(m.id).append("\">").append(m.title).append("</a> ")
					.append(st[0]).append(' ').append(st[1]).append("</p>");
		}
		int price = 20 + Integer.parseInt(c.id) % 4 * 5;
		String[] offers = {
			"　　每周二全天会员票价半价（特殊场次除外）。\n　　凭当日电影票根购买爆米花套餐立减5元。",
			"　　每周三影迷日，全天普通场次" + price + "元。\n　　学生凭有效学生证购票享8折优惠。",
			"　　周一至周五中午12点前的场次一律" + price + "元。\n　　办理会员卡即送两张2D电影兑换券。" };
		LinkedList<Comment> rs = listFor(cinemaRatings, c.id);
		StringBuilder b = new StringBuilder();
		tag(b, "yx_id", c.id);
		tag(b, "yx_title", c.name);
		tag(b, "yx_add", c.address);
		tag(b, "yx_tel", c.tel);
		tag(b, "yx_content", "　　" + c.name + "位于" + c.city + c.district + "，地址：" + c.address + "。影城共有" + halls(c) + "个影厅、"
				+ (halls(c) * 150 + c.seq * 10) + "个座位，全部配备数字放映设备和立体声音响系统。\n　　今日上映" + c.movies.size()
				+ "部影片，订票电话：" + c.tel + "。");
		tag(b, "yx_info", info.toString());
		tag(b, "yx_board", offers[Integer.parseInt(c.id) % 3] + (c.movies.isEmpty() ? "" : "\n　　本周推荐：《" + c.movies.get(0).title + "》。"));
		tag(b, "sumpoint", String.valueOf(points(c.score, rs)));
		commentTags(b, rs);
		return xml(b.toString());
	}

	static Res addCinemaRating(Req q) {
		Cinema c = cinemaById(q.get("i"));
		User u = usersByName.get(q.get("e"));
		if (c == null) return result("影院不存在");
		if (u == null) return result("用户不存在，请重新登录");
		LinkedList<Comment> rs = listFor(cinemaRatings, c.id);
		rs.removeIf(r -> r.username.equals(u.username)); // one rating per user
		String text = clean(q.get("t"));
		rs.addFirst(comment(u, q.get("u").isEmpty() ? u.nickname : clean(q.get("u")), intParam(q.get("p")), text.isEmpty() ? "打分" : text));
		return result(c.id + "评论添加成功");
	}

	// ---------------------------------------------------------------- videos

	static Res videos(Req q) {
		List<String[]> items = new ArrayList<String[]>();
		if (q.has("tid")) {
			if (q.get("tid").equals(TID_PROGRAMME)) {
				for (String[] e : episodes) {
					items.add(new String[] { e[1], VIDEO + "jiemu" + e[0] + ".mp4", e[2], PIC + "jiemu/ep" + e[0] + ".jpg|w=160|h=120|makemode=Cut" });
				}
			}
			return rssOf(q.get("tid").equals(TID_PROGRAMME) ? "原创节目" : "视频", items);
		}
		List<Movie> l;
		if (q.has("kt")) {
			l = search(q.get("kt"));
		} else {
			l = new ArrayList<Movie>(list("热映"));
			l.addAll(list("即将"));
			for (Movie m : movies) if (!l.contains(m)) l.add(m);
		}
		for (Movie m : l) {
			items.add(new String[] { (m.in("热映") ? "热映：" : "") + "《" + m.title + "》预告片", VIDEO + m.id + ".mp4",
					"时长" + (1 + m.seq % 2) + "分" + (10 + m.seq * 7 % 50) + "秒　" + m.cls, picture(m, "trailer") + "|w=160|h=120|makemode=Cut" });
		}
		return rssOf(q.has("kt") ? "“" + term(q.get("kt")) + "”的预告片" : "最新预告片", items);
	}

	/** A small MP4-shaped file: an ftyp box and a free box whose length depends on the name. */
	static Res video(String path) {
		int size = 32 * 1024 + Math.floorMod(path.hashCode(), 32 * 1024);
		byte[] b = new byte[size];
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(head, 0, b, 0, head.length);
		int free = size - 24;
		byte[] freeHead = { (byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free, 'f', 'r', 'e', 'e' };
		System.arraycopy(freeHead, 0, b, 24, 8);
		for (int i = 32; i < size; i++) b[i] = (byte) (path.charAt(i % path.length()) ^ i);
		return new Res(200, "video/mp4", b);
	}

	/** The update download: a zip (as an APK is) naming the announced version. */
	static Res apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(entry("META-INF/MANIFEST.MF"));
			z.write("Manifest-Version: 1.0\r\nCreated-By: backend stand-in\r\n".getBytes(UTF8));
			z.putNextEntry(entry("assets/version.txt"));
			synchronized (BackendServer.class) {
				z.write(("package=mars.InsunAndroid\nversionCode=" + verCode + "\nversionName=" + verName + "\n").getBytes(UTF8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Res(200, "application/vnd.android.package-archive", out.toByteArray());
	}

	/** A zip entry with a fixed time, so the same version always downloads the same bytes. */
	static ZipEntry entry(String name) {
		ZipEntry e = new ZipEntry(name);
		e.setTime(0);
		return e;
	}

	// ---------------------------------------------------------------- accounts

	static Res register(Req q) {
		String e = q.get("e").trim(), p = q.get("p"), a = clean(q.get("a")), uid = q.get("u").trim();
		if (!uid.isEmpty()) { // through Weibo: e = uid, p = token secret
			if (a.isEmpty()) return result("注册信息不完整");
			if (usersByLogin.containsKey(uid) || usersByName.containsKey(a + WEIBO_SUFFIX)) return result("该微博帐号已注册");
			addUser(uid, p, a, uid, q.get("l"), q.get("i").trim());
			return result("通过Android客户端注册成功");
		}
		if (e.isEmpty() || p.isEmpty() || a.isEmpty()) return result("注册信息不完整");
		if (e.indexOf('@') <= 0) return result("邮箱地址格式不正确");
		if (usersByLogin.containsKey(e.toLowerCase(Locale.ROOT))) return result("该邮箱已被注册");
		addUser(e, p, a, "", "", "");
		return result("通过Android客户端注册成功");
	}

	static Res login(Req q) {
		User u;
		if (q.has("Uid")) {
			u = usersByLogin.get(q.get("Uid").trim());
			if (u == null || u.uid.isEmpty()) return loginAnswer("用户不存在", null);
			u.token = q.get("Token");
			u.secret = q.get("TokenSecret");
			return loginAnswer("登录成功", u);
		}
		u = usersByLogin.get(q.get("UserName").trim().toLowerCase(Locale.ROOT));
		if (u == null) return loginAnswer("用户不存在", null);
		if (u.password.isEmpty() || !u.password.equals(q.get("PassWord")) || !u.uid.isEmpty()) return loginAnswer("用户名或密码错误", null);
		return loginAnswer("登录成功", u);
	}

	static Res loginAnswer(String tag, User u) {
		return xml("<tag>" + tag + "</tag><username>" + (u == null ? "" : u.username) + "</username><userrealname>" + (u == null ? "" : u.nickname)
				+ "</userrealname><useruid>" + (u == null ? "" : u.uid) + "</useruid><usertoken>" + (u == null ? "" : u.token)
				+ "</usertoken><usertokensecret>" + (u == null || u.uid.isEmpty() ? "" : u.secret) + "</usertokensecret>");
	}

	static Res keepFeedback(Req q) {
		String t = q.get("t").trim();
		if (t.isEmpty()) return result("反馈内容不能为空");
		feedbackKept.add(new String[] { q.get("u"), t });
		return result("感谢你的反馈！");
	}

	// ---------------------------------------------------------------- Weibo (OAuth 1.0, no signature check)

	static Res requestToken(Req q) {
		// Any non-empty consumer key is accepted, while a real OAuth 1.0 provider rejects a key it
		// never issued.
		if (q.get("oauth_consumer_key").isEmpty()) return text(401, "text/plain; charset=utf-8", "oauth_problem=consumer_key_unknown");
		String token = newToken(), secret = newToken();
		requestTokens.put(token, new String[] { secret, q.get("oauth_callback"), null, null });
		return text(200, "text/plain; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/** The sign-in page: the browser user names the account with userId=<uid>; answers 302 back to the callback. */
	static Res authorize(Req q) {
		String[] rt = requestTokens.get(q.get("oauth_token"));
		if (rt == null) return page(401, "新浪微博 - 授权失败", "<p>oauth_token 无效或已过期。</p>");
		String uid = q.has("userId") ? q.get("userId") : q.get("uid");
		// No password is asked for or checked, and there is no confirm step, unlike the real Weibo
		// sign-in page: naming a data.txt uid in the query is enough, and the redirect comes at
		// once.
		Account a = accounts.get(uid.trim());
		if (a == null) {
			StringBuilder l = new StringBuilder("<p>请在地址后加上 userId=&lt;微博 uid&gt;，以该帐号登录并授权。可用帐号：</p><ul>");
			for (Account x : accounts.values()) l.append("<li>").append(x.uid).append(" ").append(esc(x.screenName)).append("</li>");
			return page(200, "新浪微博 - 登录并授权", l.append("</ul>").toString());
		}
		rt[2] = String.valueOf(100000 + random.nextInt(900000));
		rt[3] = a.uid;
		String callback = rt[1].isEmpty() || rt[1].equals("oob") ? q.get("oauth_callback") : rt[1];
		if (callback.isEmpty() || callback.equals("oob")) return page(200, "新浪微博 - 授权成功", "<p>授权码：" + rt[2] + "</p>");
		Res r = page(302, "新浪微博", "<p>授权成功</p>");
		r.location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + rt[2];
		return r;
	}

	static Res accessToken(Req q) {
		String[] rt = requestTokens.get(q.get("oauth_token"));
		if (rt == null || rt[2] == null || !rt[2].equals(q.get("oauth_verifier"))) return text(401, "text/plain; charset=utf-8", "oauth_problem=token_rejected");
		requestTokens.remove(q.get("oauth_token"));
		String token = newToken(), secret = newToken();
		accessTokens.put(token, new String[] { secret, rt[3] });
		return text(200, "text/plain; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + rt[3]);
	}

	static Account signedIn(Req q) {
		String[] at = accessTokens.get(q.get("oauth_token"));
		return at == null ? null : accounts.get(at[1]);
	}

	static Res verifyCredentials(Req q) {
		Account a = signedIn(q);
		// Only id, screen_name, name, location and profile_image_url are sent. The public API's
		// user object carries many more fields, so a caller reading any other field finds nothing
		// here.
		return a == null ? weiboError(401, "invalid access token") : text(200, "application/json; charset=utf-8", accountJson(a));
	}

	static Res repost(Req q) {
		Account a = signedIn(q);
		if (a == null) return weiboError(401, "invalid access token");
		if (q.get("id").isEmpty()) return weiboError(400, "id is required");
		if (q.get("status").codePointCount(0, q.get("status").length()) > 140) return weiboError(400, "text too long, please input text less than 140 characters");
		// Any non-empty id is taken without checking that such a status exists, unlike the real
		// API. The answer's retweeted_status carries only that id, not the whole status.
		repostsKept.add(new String[] { a.uid, q.get("id"), q.get("status") });
		return text(200, "application/json; charset=utf-8", "{\"id\":\"" + (++statusIds) + "\",\"text\":" + js(q.get("status"))
				+ ",\"created_at\":" + js(new java.util.Date().toString()) + ",\"user\":" + accountJson(a) + ",\"retweeted_status\":{\"id\":" + js(q.get("id")) + "}}");
	}

	static Res follow(Req q) {
		Account a = signedIn(q);
		if (a == null) return weiboError(401, "invalid access token");
		Account target = accounts.get(q.get("uid"));
		for (Account x : accounts.values()) if (target == null && x.screenName.equals(q.get("screen_name"))) target = x;
		if (target == null) return weiboError(400, "user does not exist");
		// There is no friendships/destroy route and follows lives in memory, so once a pair is
		// made, following again answers 403 until the JVM ends.
		if (target == a || !follows.add(a.uid + ">" + target.uid)) return weiboError(403, target == a ? "can not follow yourself" : "already followed");
		return text(200, "application/json; charset=utf-8", accountJson(target));
	}

	static String accountJson(Account a) {
		return "{\"id\":" + js(a.uid) + ",\"screen_name\":" + js(a.screenName) + ",\"name\":" + js(a.name) + ",\"location\":" + js(a.location)
				+ ",\"profile_image_url\":" + js(avatar(a.uid)) + "}";
	}

	static Res weiboError(int status, String error) {
		return text(status, "application/json; charset=utf-8", "{\"error\":" + js(error) + ",\"error_code\":" + status + "}");
	}

	static String avatar(String uid) { return "http://api.t.sina.com.cn/avatar/" + uid + "_50x50.png"; }

	static String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---------------------------------------------------------------- pages for the web views

	static Res homePage(Req q) {
		StringBuilder b = new StringBuilder("<h2>正在热映</h2><ul>");
		for (Movie m : list("热映")) b.append(movieLink(m)).append(esc(m.cls)).append("</li>");
		b.append("</ul><h2>即将上映</h2><ul>");
		for (Movie m : list("即将")) b.append(movieLink(m)).append(cn(m.date, true)).append("</li>");
		return page(200, "电影风向标手机站", b.append("</ul><p>").append(esc(q.host)).append("</p>").toString());
	}

	static String movieLink(Movie m) { return "<li><a href=\"/movie.asp?i=" + m.id + "\">《" + esc(m.title) + "》</a> "; }

	static Res articlesPage(String kt) {
		List<Movie> l = search(kt);
		StringBuilder b = new StringBuilder("<p>共找到" + l.size() + "部影片的影评</p>");
		for (Movie m : l) {
			b.append("<h2><a href=\"/movie.asp?i=").append(m.id).append("\">《").append(esc(m.title)).append("》</a></h2>");
			for (String r : m.reviews) b.append("<p>").append(esc(r)).append("</p>");
			for (Comment c : listFor(comments, m.id)) {
				b.append("<p>").append(esc(c.nickname)).append("：").append(esc(c.text)).append("（").append(c.points).append("分）</p>");
			}
		}
		return page(200, "影评：" + term(kt), b.toString());
	}

	static Res moviePage(Movie m) {
		if (m == null) return page(404, "电影风向标", "<p>没有这部影片。</p>");
		return page(200, "《" + m.title + "》", "<p>" + esc(m.en) + "</p><p>类型：" + esc(m.cls) + "　片长：" + m.runtime + "分钟　上映：" + cn(m.date, true)
				+ "</p><p>导演：" + esc(m.director) + "　主演：" + esc(String.join("、", m.cast)) + "</p><p>" + esc(plot(m)).replace("\n", "<br>") + "</p>");
	}

	static Res cinemaPage(Cinema c) {
		if (c == null) return page(404, "电影风向标", "<p>没有这家影院。</p>");
		StringBuilder b = new StringBuilder("<p>" + esc(c.address) + "　电话：" + esc(c.tel) + "</p><p>今日影讯（" + LocalDate.now() + "）</p><ul>");
		for (Movie m : c.movies) {
			String[] st = showtimes(c, m);
			b.append("<li><a href=\"/movie.asp?i=").append(m.id).append("\">").append(esc(m.title)).append("</a> ").append(st[0]).append(' ').append(st[1]).append("</li>");
		}
		return page(200, c.name, b.append("</ul>").toString());
	}

	static Res adPage() {
		Movie m = list("热映").get(0);
		return page(200, "新片推荐：《" + m.title + "》", "<p>" + esc(m.reviews.isEmpty() ? m.cls : m.reviews.get(0))
				+ "</p><p><a href=\"/movie.asp?i=" + m.id + "\">查看影片详情</a></p>");
	}

	static Res weiboPage(Req q) {
		Account a = accounts.get(q.get("uid"));
		if (a == null) return page(200, "新浪微博", "<p>" + esc(q.host + q.path) + "</p>");
		int followers = 0;
		for (String f : follows) if (f.endsWith(">" + a.uid)) followers++;
		return page(200, a.screenName + "的微博", "<p>" + esc(a.name) + "　" + esc(a.location) + "</p><p>电影风向标用户中有" + followers + "人关注了TA</p>");
	}

	static Res notFound(Req q) {
		return page(404, "404 Not Found", "<p>" + esc(q.host + q.path) + "</p>");
	}

	// ---------------------------------------------------------------- pictures

	static final Map<String, byte[]> pictureCache = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) { return size() > 300; }
	});

	/** A PNG of the requested size: a frame in a colour taken from the picture's path, and a lighter middle. */
	static Res png(String path, int w, int h) {
		int width = Math.max(1, Math.min(2048, w)), height = Math.max(1, Math.min(2048, h));
		String key = path + "|" + width + "x" + height;
		byte[] bytes = pictureCache.get(key);
		if (bytes == null) {
			Color c = Color.getHSBColor(Math.floorMod(path.hashCode(), 360) / 360f, 0.5f, 0.75f);
			int dark = c.getRGB(), light = c.brighter().brighter().getRGB();
			int[] px = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					boolean inner = x > width / 6 && x < width * 5 / 6 && y > height / 6 && y < height * 5 / 6;
					px[y * width + x] = inner ? light : dark;
				}
			}
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, width, height, px, 0, width);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			bytes = out.toByteArray();
			pictureCache.put(key, bytes);
		}
		return new Res(200, "image/png", bytes);
	}

	static int size(String[] pram, String prefix, int fallback) {
		for (String p : pram) {
			if (p.startsWith(prefix)) {
				try {
					return Integer.parseInt(p.substring(prefix.length()).trim());
				} catch (NumberFormatException e) {
					return fallback;
				}
			}
		}
		return fallback;
	}

	// ---------------------------------------------------------------- small helpers

	static Comment comment(User u, String nickname, int points, String text) {
		Comment c = new Comment();
		c.username = u.username;
		c.nickname = nickname;
		c.icon = u.icon;
		c.points = Math.max(0, Math.min(10, points));
		c.text = text;
		return c;
	}

	/** <commentnum> is the total; at most MAX_COMMENT_TAGS newest comments are tagged. */
	static void commentTags(StringBuilder b, List<Comment> cs) {
		tag(b, "commentnum", String.valueOf(cs.size()));
		for (int i = 0; i < Math.min(MAX_COMMENT_TAGS, cs.size()); i++) {
			Comment c = cs.get(i);
			tag(b, "user_comment_" + (i + 1), c.username + "@insun@" + c.points + "@insun@" + c.nickname + "@insun@" + c.icon + "@insun@" + c.text);
		}
	}

	/** The data score averaged with users' points (a score of 0 means not rated yet). */
	static long points(double score, List<Comment> cs) {
		double sum = score;
		int n = score > 0 ? 1 : 0;
		for (Comment c : cs) {
			sum += c.points;
			n++;
		}
		return n == 0 ? 0 : Math.max(0, Math.min(10, Math.round(sum / n)));
	}

	static LinkedList<Comment> listFor(Map<String, LinkedList<Comment>> map, String key) {
		return map.computeIfAbsent(key, k -> new LinkedList<Comment>());
	}

	static LinkedHashSet<String> favouritesOf(User u) {
		return favourites.computeIfAbsent(u.username, k -> new LinkedHashSet<String>());
	}

	/** User text goes into tagged answers: no tag brackets, no field separator. */
	static String clean(String s) {
		return s.trim().replace("@insun@", " ").replace("<", "＜").replace(">", "＞");
	}

	static int intParam(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void tag(StringBuilder b, String name, String value) {
		b.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
	}

	static Res result(String message) { return xml("<Result>" + message + "</Result>"); }

	static Res xml(String s) { return text(200, "text/xml; charset=utf-8", s); }

	static Res text(int status, String type, String s) { return new Res(status, type, s.getBytes(UTF8)); }

	static Res page(int status, String title, String body) {
		return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default: b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return b.append('"').toString();
	}

	/** 2012年1月20日 (with the year) or 1月20日. */
	static String cn(LocalDate d, boolean year) {
		return (year ? d.getYear() + "年" : "") + d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
	}

	static String dashed(String ymd) {
		String[] p = ymd.split("-");
		return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	static List<String> items(String field) {
		List<String> l = new ArrayList<String>();
		for (String s : field.split(";")) if (!s.trim().isEmpty()) l.add(s.trim());
		return l;
	}

	static List<String> concat(List<String> a, List<String> b) {
		List<String> l = new ArrayList<String>(a);
		l.addAll(b);
		return l;
	}

	static <T> T need(T value, String what) {
		if (value == null) throw new IllegalStateException("data.txt: unknown " + what);
		return value;
	}

	private BackendServer() {
	}
}
