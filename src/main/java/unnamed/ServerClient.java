/*
 * Converts text to and from the wire form used for server requests, and posts one form field over
 * HTTP. toWire Base64-encodes the text's bytes and then swaps the characters at positions 1 and 6.
 * fromWire applies the same swap, which undoes itself, before decoding. postMultipart sends
 * content as the multipart form field "r" and returns the response body. It returns
 * "NETWORK_ERROR" on a non-200 status or on any exception.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import org.bouncycastle.util.encoders.Base64;

public final class ServerClient {

static {
char[] letters = {
'\u05d0' , '\u05d1' , '\u05d2' , '\u05d3' , '\u05d4' , '\u05d5' , '\u05d6' , '\u05d7' , '\u05d8' , '\u05d9' , '\u05da' , '\u05db' , '\u05dc' , '\u05dd' , '\u05de' , '\u05df' , '\u05e0' , '\u05e1' , '\u05e2' , '\u05e3' , '\u05e4' , '\u05e5' , '\u05e6' , '\u05e7' , '\u05e8' , '\u05e9' , '\u05ea'};
}

public static String toWire(final String _text) {
  String text = _text;
  text = new String(Base64.encode(StringUtil.toBytes(text)));
  // Swap example: the encoded text "ABCDEFGH" becomes "AGCDEFBH". The encoded text needs at least
  // seven characters, so at least four input bytes; shorter input throws
  // StringIndexOutOfBoundsException.
  String a = text.substring(0, 1);
  String b = text.substring(1, 2);
  String c = text.substring(6, 7);
  StringBuffer sb = new StringBuffer(a);
  sb.append(c);
  sb.append(text.substring(2, 6));
  sb.append(b);
  sb.append(text.substring(7));
  text = sb.toString();
  return text;
}

public static byte[] fromWire(final String _text) {
String text = _text;
// This is the same swap of positions 1 and 6, so "AGCDEFBH" goes back to "ABCDEFGH" before
// decoding.
String a = text.substring(0, 1);
String b = text.substring(1, 2);
String c = text.substring(6, 7);
StringBuffer sb = new StringBuffer(a);
sb.append(c);
sb.append(text.substring(2, 6));
sb.append(b);
sb.append(text.substring(7));
text = sb.toString();
byte[] ret = Base64.decode(text);
new StringBuffer().append("ret ").append(ret).toString();
return ret;
}

public static String postMultipart(final String url, final String content) {
new StringBuffer().append("sendHttpPost start ").append(url).append(" ").append(content).toString();
HttpConnection conn = null;
StringBuffer ret = new StringBuffer();
String boundary = "-----------------------------4664151417711";

OutputStream outputstream  = null;
InputStream inputstream = null;

try {
String params = "";
params += "\r\n" + boundary + "\r\n";
params += "Content-Disposition: form-data; name=\"r\"\r\n";
params += "\r\n";
String end = "\r\n" + boundary + "--\r\n";
// Content-Length adds up the byte lengths of the three parts written below, using the same
// getBytes() calls, so the header matches the body.
int length = params.getBytes().length + content.getBytes().length + end.getBytes().length;
new StringBuffer().append("sendHttpPost ").append(url).toString();
conn = (HttpConnection) Connector.open(url);
conn.setRequestMethod(HttpConnection.POST);
conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");
conn.setRequestProperty("Content-Length", String.valueOf(length));
outputstream  = conn.openOutputStream();
outputstream.write(params.getBytes());
outputstream.write(content.getBytes());
outputstream.write(end.getBytes());
outputstream.flush();
int retCode  = conn.getResponseCode();
if (retCode==HttpConnection.HTTP_OK)  {
 new StringBuffer().append("sendHttpPost response > ").append(retCode).toString();
	new StringBuffer().append(">>http response :").append(retCode).toString();
	// Each byte read becomes one char, so multi-byte characters in the response are not decoded.
	inputstream = conn.openDataInputStream();
	int ch;
	while ( (ch = inputstream.read()) != -1)  {
	 ret.append((char) ch);
	}
} else {
 new StringBuffer().append("sendHttpPost #Error> ").append(retCode).toString();
 new StringBuffer().append(">>Problem with your connection #Error :").append(retCode).toString();
 ret = new StringBuffer();
 ret.append("NETWORK_ERROR");
}

} catch (Exception e) {
// Any exception throws away a partly read response and replaces it with the error marker.
ret = new StringBuffer();
ret.append("NETWORK_ERROR");
} finally  {
// Each close failure is ignored, so one failing close does not stop the others.
if (inputstream !=null) {
try {
inputstream.close();
} catch(IOException ioe) {}
}

if (outputstream !=null) {
try {
outputstream.close();
} catch(IOException ioe) {}
}

if (conn !=null) {
try {
conn.close();
} catch(IOException ioe) {}
}
}
new StringBuffer().append("sendHttpPost END ").append(ret).toString();
return ret.toString();
}
}
