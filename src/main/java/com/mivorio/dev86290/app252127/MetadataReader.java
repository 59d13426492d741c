/*
 * Fetches stream facts over HTTP through one helper that sets the timeouts and the user agent.
 * readStatus downloads a status page whole and splits its text. readStream asks for interleaved
 * ICY metadata, skips the audio before the first block and pulls the title and url fields out of
 * it. Both disconnect in finally, so the connection is released on error too.
 */
package com.mivorio.dev86290.app252127;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a stream server tells about its stream into a MetadataRecord: the status line of a
 * Shoutcast server, or the title and url in a stream's ICY metadata.
 */
final class MetadataReader {

	/**
	 * Matches key='value'; pairs. The lazy value stops at the first quote that is followed by a
	 * semicolon.
	 */
	private static final Pattern ICY_FIELD = Pattern.compile("(\\w+)='(.*?)';");

	/**
	 * Reads a status page (7.html). The record's primary text is the page's text without its tags;
	 * its items are the comma-separated fields of that line, the seventh being the rest of it.
	 */
	MetadataRecord readStatus(String url) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			MetadataRecord record = new MetadataRecord(this);
			// Tags are stripped with a regex, so "<body>1,2,3</body>" becomes "1,2,3".
			record.primaryText = out.toString("UTF-8").replaceAll("<[^>]*>", "").trim();
			// The limit of 7 caps the split. "a,b,c,d,e,f,g,h" gives seven items, and the last one
			// is "g,h" with its comma kept.
			record.items.addAll(Arrays.asList(record.primaryText.split(",", 7)));
			return record;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the first ICY metadata block of a stream: StreamTitle becomes the primary text and
	 * StreamUrl the secondary text. A stream that sends no metadata leaves both empty.
	 */
	MetadataRecord readStream(String url) throws IOException {
		HttpURLConnection connection = open(url);
		// Must be set before the header read below, because that read opens the connection.
		connection.setRequestProperty("Icy-MetaData", "1");
		try {
			MetadataRecord record = new MetadataRecord(this);
			// icy-metaint is the count of audio bytes before each metadata block. When it is 0 or
			// missing, the stream is not read at all.
			int interval = connection.getHeaderFieldInt("icy-metaint", 0);
			if (interval > 0) {
				DataInputStream in = new DataInputStream(connection.getInputStream());
				in.readFully(new byte[interval]);
				// The length byte counts 16-byte units: 3 means a 48-byte block, and 0 means an
				// empty block with no fields.
				byte[] block = new byte[in.readUnsignedByte() * 16];
				in.readFully(block);
				Matcher matcher = ICY_FIELD.matcher(new String(block, "UTF-8"));
				while (matcher.find()) {
					if ("StreamTitle".equals(matcher.group(1))) {
						record.primaryText = matcher.group(2);
					} else if ("StreamUrl".equals(matcher.group(1))) {
						record.secondaryText = matcher.group(2);
					}
				}
			}
			return record;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Shoutcast answers its status page only to a browser's user agent.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second limits on connecting and on each read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		return connection;
	}
}
