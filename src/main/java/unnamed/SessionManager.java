/*
 * Runs the handshake with the server that yields the session key and, on resume, update notices
 * and promotional links. createHandshakeJson assembles the request from SettingsStore state
 * (errors, connection, udId, locale, session key). getAccessToken encodes it with
 * ServerClient.toWire, posts it, takes the r field of the reply, decodes it with
 * ServerClient.fromWire and parses the JSON inside. The key lives in SettingsStore.sessionKey and
 * is saved through setSessionKey, with the string 0|0-0|0 serving as the cleared value. Results
 * come back as status strings rather than exceptions, and the handshake also sets the shared
 * XmppSession.useTls flag.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import msonar.SMidlet;

public final class SessionManager 
{

    private static int _defaultAdRefresh = 300000;
    /**
     * Shared settings singleton; every session key, udId, error, locale and connection value read
     * or written here goes through it.
     */
    private SettingsStore store;
    /**
     * Null until a handshake response reaches the promotional section, then replaced by a new
     * Vector on each such response.
     */
    private Vector promoLinks;
    /**
     * Update fields are filled only by a RESUME handshake, from the response's update object, and
     * otherwise keep their last values.
     */
    private String updateUrl;
    private String updateTitle;
    private String updateMessage;
    private static SessionManager instance = null;

    public final String getUpdateUrl()
    {
        return updateUrl;
    }

    public final String getUpdateTitle()
    {
        return updateTitle;
    }

    public final String getUpdateMessage()
    {
       return updateMessage;
    } 

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static SessionManager /* singleton */ getInstance()
    {
        if (instance == null)
        {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager()
    {
        store = SettingsStore.getInstance();
    }

    /**
     * Generates a new random 40 character key, starting with
     * 10 characters derived from the current time.
     */
    public static String generateRandomKey()
    {
        // The first ten characters come from the clock's digits and the rest from Random picks.
        String result = "";
        Random random = new Random(System.currentTimeMillis());
        // Digit values map to the first ten characters of this alphabet, while random picks range
        // over all of it.
        String numToChar = "ABBDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        String baseInput = System.currentTimeMillis() + "";
        int _48 = '0';
        // currentTimeMillis prints as decimal digits, so each byte minus '0' is an index from 0 to
        // 9.
        byte[] baseInputArray = baseInput.getBytes();
        for (int i = 0; i < baseInputArray.length; i++) {
            int index = baseInputArray[i] - _48;
            result += numToChar.charAt(index);
        }
        // Keeps the characters for the first ten digits; this needs the time string to be at least
        // ten digits long, otherwise substring throws.
        result = result.substring(0, 10);
        // Each round appends ten random characters, so the length goes 10, 20, 30, 40 and the loop
        // ends at exactly 40.
        while (result.length() < 40) {
            int numberOfChars = 10;
            int i = 0;
            while (i < numberOfChars) {
                int index = random.nextInt(numToChar.length());
                char nextChar = numToChar.charAt(index);
                result += nextChar;

                i++;
            }


            try {
                // Pauses between rounds for a random number of milliseconds below the alphabet
                // length; an interrupted sleep is ignored.
                Thread.sleep(random.nextInt(numToChar.length()));
            } catch (Exception exc) {
            }

        }

        return result;
    }




    /**
     * Returns the session key we have saved in memory.
     * Will return an empty string if no session key is known.
     * This will NOT open a HTTP connection. It just returns what
     * we have.
     *
     * @return The session key as a String.
     */
    public final String getSessionKey() {
        String result = this.store.sessionKey;
        new StringBuffer()
                .append("getSessionKey=")
                .append(result)
                .toString();
        // Null becomes an empty string, which is how getAccessToken detects that no key is known.
        if (result == null) {
            result = "";
        }
        return result;
    }

      /**
     * Save the string sessionKey to memory as the current session key.
     * The string sessionKey may be null.
     * This method will save to the persistent store.
     * @param sessionKey
     */
    private void setSessionKey(String sessionKey) {
        new StringBuffer()
                .append("setSessionKey=")
                .append(sessionKey)
                .toString();
        // The field is set before saveSessionKey is called, so the save serialises the new key
        // rather than the old one.
        this.store.sessionKey = sessionKey;
        this.store
                .saveSessionKey();

    }

    /**
     * Builds the handshake request as JSON text. action must be NULL, RETRIEVE or RESET, and type
     * is passed through unchecked. store.reset() is called once the errors are copied, even if the
     * caller never sends the request.
     */
    private String createHandshakeJson(String action, String type) throws Exception {
        // Comparison is case-sensitive, so a lowercase action also throws before anything is
        // built.
        if (!(action.equals("NULL"))
                && !(action.equals("RETRIEVE"))
                && !(action.equals("RESET"))) {
            throw new Exception("action must be NULL/RETRIEVE/RESET");
        }

        new StringBuffer()
                .append("plugin_connection createHandShakeJson action = ")
                .append(action)
                .toString();

        // The request has top-level device, client, user, action, type, errors and connection
        // members.
        JsonObject userObject = new JsonObject();

        JsonObject clientObject = new JsonObject();
        JsonObject deviceObject = new JsonObject();
        JsonObject connection = new JsonObject();
        JsonObject errorObject = new JsonObject();
        JsonObject json = new JsonObject();
        json.put("device", deviceObject);
        json.put("client", clientObject);
        json.put("user", userObject);

        json.put("action", action);
        json.put("type", type);
        json.put("errors", errorObject);

        // Only non-null, non-empty slots are sent, keyed by 1-based position: a message in
        // errors[2] becomes error3, and gaps keep their numbers.
        for (int i = 0; i < store.errors.length; i++) {
            if ((store.errors[i] != null) && !(store.errors[i].equals(""))) {
                errorObject.put("error" + (i + 1), store.errors[i]);

            }

        }
        store.reset();


        json.put("connection", connection);

        connection.put("type", store.connectionType);
        // Multiplied as a long, so a duration of 5 becomes 5000 without int overflow.
        connection.put("duration", store.duration * 1000L);



        String clientVersion = "";
        clientVersion = SMidlet.midlet.getAppProperty("MIDlet-Version");
        // Falls back to 2.0.0 when the MIDlet-Version application property is missing.
        if (clientVersion == null) {
            clientVersion = "2.0.0";
        }

        deviceObject.put("udid", store.udId);
        new StringBuffer()
                .append("UdId =")
                .append(store.udId)
                .toString();
        // platform, carrier and user_agent are fixed strings; udid and the device locale come from
        // the store and StringUtil.
        deviceObject.put("platform", "j2me");

        deviceObject.put("carrier", "au_telstra");
        deviceObject.put("locale", StringUtil.getLocale());
        deviceObject.put("user_agent", "chat-for-facebook-pro");
        clientObject.put("version", clientVersion);

        // An empty client locale falls back to en.
        String locale = (store.locale + "");
        if (locale.equals("")) {
            locale = "en";
        }
        clientObject.put("locale", locale);
        new StringBuffer()
                .append("AccessToken =")
                .append(this.getSessionKey())
                .toString();
        // The access_token field carries the stored session key, or an empty string when none is
        // known.
        userObject.put("access_token",
                this.getSessionKey());
        new StringBuffer()
                .append("SND to server ")
                .append(json.toString())
                .toString();

        return json.toString();
    }

    /**
     * Performs the handshake chosen by the stored key. No key sends RETRIEVE/INIT, a real key
     * sends RETRIEVE/RESUME, and the cleared value 0|0-0|0 sends RETRIEVE/INIT again. Returns OK
     * on success, JSON_ERROR if the request cannot be built, NETWORK_ERROR for a failed post or
     * any parse failure, and NON_MANDATORY_UPFATE or MANDATORY_UPFATE when a resume response
     * announces an update.
     */
    public final String getAccessToken() {
        new StringBuffer()
                .append("getSessionKey = ")
                .append(store.sessionKey)
                .toString();

                new StringBuffer()
                        .append("getUdId = ")
                        .append(this.store.udId)
                        .toString();
        if (getSessionKey().equals("")) {
            String body = null;
            try {
                String raw = createHandshakeJson("RETRIEVE", "INIT");
                body = ServerClient.toWire(raw);
            } catch (Exception exc) {
                return "JSON_ERROR";
            }

            // Only the exact string NETWORK_ERROR is treated as a transport failure here; any
            // other reply is parsed as JSON.
            String response = ServerClient.postMultipart("https://apps.vendor.example/chat-for-facebook-pro/handshake", body);
            if (response.equals("NETWORK_ERROR")) {
                return response;
            }

            try {
                JsonObject rootobject = new JsonObject(response);
                JsonObject fromJson = null;
                fromJson = rootobject;
                // The reply is an envelope whose r field holds the real response in wire form;
                // fromWire decodes it and the result is parsed again.
                body = (String) fromJson.get("r");
                byte[] jsonbytes = ServerClient.fromWire(body);

                String bodyjson = new String(jsonbytes);
                JsonObject root = new JsonObject(bodyjson);
                new StringBuffer()
                        .append("RCV from server :  ")
                        .append(root)
                        .toString();

                // session and its access_token must be present; if either is missing, the
                // resulting exception is caught below and NETWORK_ERROR is returned.
                JsonObject session = root.getObject("session");
                String access_token = (String) session.get("access_token");
                boolean use_tls = session.getBoolean("use_tls");
                System.out.println(new StringBuffer().append("use_tls ").append(use_tls).toString());
                // use_tls goes into the static XmppSession.useTls, where other code shares it.
                XmppSession.useTls = use_tls;
                


                new StringBuffer()
                        .append("access_token ")
                        .append(access_token)
                        .toString();

                // The key defaults to the cleared value, which is also kept when the server
                // returns that same value.
                String session_key = "0|0-0|0";

                if (!access_token.equals("0|0-0|0")) {
                    // When a '|' appears after the first character, the key is the text between
                    // the first and second '|' (a|b|c gives b); a token with no '|', or with one
                    // only at the start, is used whole.
                    if (access_token.indexOf("|") > 0) {

                        session_key = access_token.substring(access_token.indexOf("|") + 1).substring(0, access_token.substring(access_token.indexOf("|") + 1).indexOf("|"));
                    } else {
                        session_key = access_token;
                    }

                }


                // Persists the key, so the next call takes the RESUME branch unless the key is the
                // cleared value.
                setSessionKey(session_key);

            } catch (JsonException ex) {

                return "NETWORK_ERROR";


            } catch (Exception ex) {
                return "NETWORK_ERROR";

            }

        } else if (!getSessionKey().equals("0|0-0|0")) {
            // A stored real key resumes the session; this response carries update and promotional
            // data rather than a new key, so the stored key stays as it is.
            String body = null;

            try {
                String raw = createHandshakeJson("RETRIEVE", "RESUME");
                body = ServerClient.toWire(raw);
            } catch (Exception exc) {
                return "JSON_ERROR";
            }

            String response = ServerClient.postMultipart("https://apps.vendor.example/chat-for-facebook-pro/handshake", body);
            if (response.equals("NETWORK_ERROR")) {
                return response;
            }

            try {

                JsonObject rootobject = new JsonObject(response);
                JsonObject fromJson = null;
                fromJson = rootobject;
                body = (String) fromJson.get("r");
                byte[] jsonbytes = ServerClient.fromWire(body);

                String bodyjson = new String(jsonbytes);
                JsonObject root = new JsonObject(bodyjson);
                new StringBuffer()
                        .append("RCV from server :  ")
                        .append(root)
                        .toString();
               
                // update and its status must be present; a missing one throws inside the try and
                // the method returns NETWORK_ERROR.
                JsonObject update = (JsonObject) root.get("update");
                new StringBuffer()
                        .append("in Facebook : update ")
                        .append(update)
                        .toString();
              

                String status = (String) update.get("status");
                String message = (String) update.get("message");
                String title = (String) update.get("title");
                String download_url = (String) update.get("download_url");
                // Title, URL and message are stored before the status check, so after an update
                // status is returned the caller can read them through the getters.
                this.updateTitle = title;
                this.updateUrl = download_url;
                this.updateMessage = message;
                // Status 1 or 2 returns at once and skips the promotional links; any other status
                // goes on.
                if (status.equals("1")) {
                    return "NON_MANDATORY_UPFATE";
                } else if (status.equals("2")) {
                    return "MANDATORY_UPFATE";
                }
              
                // A fresh Vector replaces the earlier links. The inner catch keeps links added
                // before a malformed entry, and a missing promotional or apps member leaves the
                // Vector empty.
                this.promoLinks = new Vector();
                try {
                    JsonObject promo = (JsonObject) root.get("promotional");
                    new StringBuffer()
                            .append("in Facebook : promotional ")
                            .append(promo)
                            .toString();

                    JsonArray apps = (JsonArray) promo.get("apps");
                    // Each apps entry becomes one PromoLink; a missing title or URL stays null in
                    // it.
                    for (int i = 0; i < apps.values.size(); i++) {
                        JsonObject q = (JsonObject) apps.get(i);
                        PromoLink l = new PromoLink();


                        String title2 = (String) q.get("title");
                        l.title = title2;
                        String image_url = (String) q.get("image_url");
                        l.imageUrl = image_url;
                        String target_url = (String) q.get("target_url");
                        l.targetUrl = target_url;
                        new StringBuffer()
                                .append("->link ")
                                .append(l)
                                .toString();
                        this.promoLinks.addElement(l);
                    }
                } catch (Exception exc) {
                }


                try {
                    JsonObject promo = (JsonObject) root.get("promotional");
                    new StringBuffer()
                            .append("in Facebook : promotional ")
                            .append(promo)
                            .toString();

                    String ad_engine = (String) promo.get("ad_engine");
                    ad_engine = (ad_engine == null) ? "" : ad_engine;
                    new StringBuffer()
                            .append("ad_engine ")
                            .append(ad_engine)
                            .toString();

                    boolean _ad_engine_none = false;
                    if (ad_engine.toUpperCase().equals("NONE")) {
                        _ad_engine_none = true;
                    }

                    String ad_type = null;
                    int _ad_type = 0;
                    try {
                        ad_type = (String) promo.get("ad_type");
                        _ad_type = Integer.parseInt(ad_type);
                    } catch (Exception exc) {
                    }

                    int _interval = _defaultAdRefresh;
                    String interval = (String) promo.get("ad_refresh");
                    interval = (interval == null) ? "5" : interval;
                    try {
                        _interval = Integer.parseInt(interval);
                    } catch (Exception exc) {
                        _interval = _defaultAdRefresh;
                    }



                } catch (Exception exc) {
                }


            } catch (JsonException ex) {
              
                return "NETWORK_ERROR";

               
            } catch (Exception ex) {
                return "NETWORK_ERROR";
              
            }

        } else {
            // The stored key equals the cleared value, so INIT runs again to get a fresh key, and
            // this branch also reads the promotional links.
            String body = null;
            try {
                String raw = createHandshakeJson("RETRIEVE", "INIT");
                body = ServerClient.toWire(raw);
            } catch (Exception exc) {
                return "JSON_ERROR";
            }

            String response = ServerClient.postMultipart("https://apps.vendor.example/chat-for-facebook-pro/handshake", body);
            if (response.equals("NETWORK_ERROR")) {
                return response;
            }

            try {
                JsonObject rootobject = new JsonObject(response);
                JsonObject fromJson = null;
                fromJson = rootobject;
                body = (String) fromJson.get("r");

                byte[] jsonbytes = ServerClient.fromWire(body);
                String bodyjson = new String(jsonbytes);
                JsonObject root = new JsonObject(bodyjson);

                new StringBuffer()
                        .append("RCV from server :  ")
                        .append(root)
                        .toString();

                JsonObject session = root.getObject("session");

                String access_token = (String) session.get("access_token");
                new StringBuffer()
                        .append("access_token ")
                        .append(access_token)
                        .toString();
                boolean use_tls = session.getBoolean("use_tls");
                System.out.println(new StringBuffer().append("use_tls ").append(use_tls).toString());
                // As in the first INIT branch, use_tls updates the shared XmppSession flag before
                // the key is derived.
                XmppSession.useTls = use_tls;

                String session_key = "0|0-0|0";

                if (!access_token.equals("0|0-0|0")) {
                    if (access_token.indexOf("|") > 0) {

                        // Same extraction as above: the segment between the first two '|'
                        // characters, or the whole token when it has no '|' after the first
                        // character.
                        session_key = access_token.substring(access_token.indexOf("|") + 1).substring(0, access_token.substring(access_token.indexOf("|") + 1).indexOf("|"));
                    } else {
                        session_key = access_token;
                    }

                }

                this.store.sessionKey = session_key;
                // setSessionKey both sets the field and persists the key.
                setSessionKey(session_key);
                new StringBuffer()
                        .append("saved session_key =")
                        .append(getSessionKey())
                        .toString();

                // Unlike the first INIT branch, this one also rebuilds the promotional links from
                // the response.
                this.promoLinks = new Vector();
                try {
                    JsonObject promo = (JsonObject) root.get("promotional");
                    new StringBuffer()
                            .append("in Facebook : promotional ")
                            .append(promo)
                            .toString();

                    JsonArray apps = (JsonArray) promo.get("apps");
                    for (int i = 0; i < apps.values.size(); i++) {
                        JsonObject q = (JsonObject) apps.get(i);
                        PromoLink l = new PromoLink();


                        String title2 = (String) q.get("title");
                        l.title = title2;
                        String image_url = (String) q.get("image_url");
                        l.imageUrl = image_url;
                        String target_url = (String) q.get("target_url");
                        l.targetUrl = target_url;
                        new StringBuffer()
                                .append("->link ")
                                .append(l)
                                .toString();
                        this.promoLinks.addElement(l);
                    }

                } catch (Exception exc) {
                }


                try {
                    JsonObject promo = (JsonObject) root.get("promotional");
                    new StringBuffer()
                            .append("in Facebook : promotional ")
                            .append(promo)
                            .toString();

                    String ad_type = null;
                    int _ad_type = 0;
                    try {
                        ad_type = (String) promo.get("ad_type");
                        _ad_type = Integer.parseInt(ad_type);
                    } catch (Exception exc) {
                    }

                    String ad_engine = (String) promo.get("ad_engine");
                    new StringBuffer()
                            .append("ad_engine ")
                            .append(ad_engine)
                            .toString();
                    ad_engine = (ad_engine == null) ? "" : ad_engine;

                    boolean _ad_engine_none = false;
                    if (ad_engine.toUpperCase().equals("NONE")) {
                        _ad_engine_none = true;
                    }

                    int _interval = _defaultAdRefresh;


                    String interval = (String) promo.get("ad_refresh");
                    interval = (interval == null) ? "5" : interval;
                    try {
                        _interval = Integer.parseInt(interval);
                    } catch (Exception exc) {
                        _interval = _defaultAdRefresh;
                    }

                } catch (Exception exc) {
                    int _interval = _defaultAdRefresh;

                }
            } catch (JsonException ex) {
               
                return "NETWORK_ERROR";

              
            } catch (Exception ex) {
                return "NETWORK_ERROR";
              
            }


        }
        new StringBuffer()
                .append("end getAccessToken()=")
                .append(getSessionKey())
                .toString();
        new StringBuffer()
                .append("end getBase64UDID()=")
                .append(ServerClient.toWire(this.store.udId))
                .toString();

        // Reached only when no branch returned early, meaning the response was parsed and any key
        // or links it carried are in place.
        return "OK";

    }

    // clear the session key
    public final String resetSession() {
        // Sends a RESET/RESET handshake without parsing the reply. Any response other than
        // NETWORK_ERROR sets the key to the cleared value 0|0-0|0 and returns OK, so the next
        // getAccessToken runs an INIT handshake.
        String body= null;
        try {
            String raw = createHandshakeJson("RESET", "RESET");
            body = ServerClient.toWire(raw);
        } catch (Exception exc) {
        }

        String response = ServerClient.postMultipart("https://apps.vendor.example/chat-for-facebook-pro/handshake", body);
        if (response.equals("NETWORK_ERROR")) {
            return response;
        }


        setSessionKey("0|0-0|0");
        return "OK";

    }
}
