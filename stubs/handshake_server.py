# Stand-in for the vendor's HTTPS handshake server https://apps.vendor.example/chat-for-facebook-pro/handshake (reached through the
# JVM's HTTPS proxy setting: the CONNECT tunnel ends here, in TLS with the certificate that server/services.sh makes).
import argparse, base64, json, os, re, ssl, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlsplit

env = os.environ.get
ap = argparse.ArgumentParser()
ap.add_argument("--port", type=int, default=int(env("CFFP_HANDSHAKE_PORT", "8088")))
ap.add_argument("--latest", default=env("CFFP_LATEST_VERSION", "2.0.0"))
ap.add_argument("--lowest", default=env("CFFP_LOWEST_VERSION", "2.0.0"))
ap.add_argument("--use-tls", default=env("CFFP_USE_TLS", "false"))
ap.add_argument("--download-url", default=env("CFFP_DOWNLOAD_URL", "http://apps.vendor.example/chat-for-facebook-pro/download"))
ap.add_argument("--cert", default=os.path.join(env("CFFP_RUN", "/tmp/cffp-run"), "vendor.crt"))
ap.add_argument("--key", default=os.path.join(env("CFFP_RUN", "/tmp/cffp-run"), "vendor.key"))
opt = ap.parse_args()
KEYS = os.path.join(env("CFFP_RUN", "/tmp/cffp-run"), "handshake-keys.json")  # issued keys, kept across stub calls
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(opt.cert, opt.key)
PROMO = {"apps": [], "ad_engine": "none", "ad_type": "0", "ad_refresh": "300"}


def swap16(s):  # ServerClient swaps the characters at indexes 1 and 6 both ways
    return s[0] + s[6] + s[2:6] + s[1] + s[7:]


def to_wire(obj):
    return swap16(base64.b64encode(json.dumps(obj).encode()).decode())


def from_wire(s):
    return json.loads(base64.b64decode(swap16(s.strip())).decode())


def version(v):
    return [int(p) if p.isdigit() else 0 for p in str(v).split(".")]


def load_keys():
    try:
        with open(KEYS) as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def save_keys(keys):
    with open(KEYS, "w") as f:
        json.dump(keys, f)


def answer(req):
    keys, kind = load_keys(), req.get("type")
    if kind == "INIT":
        key = uuid.uuid4().hex
        keys[key] = req.get("device", {}).get("udid", "")
        save_keys(keys)
        return {"session": {"access_token": "1|%s|1" % key, "use_tls": opt.use_tls.lower() == "true"}, "promotional": PROMO}
    token = req.get("user", {}).get("access_token", "")
    if kind == "RESET":
        keys.pop(token, None)
        save_keys(keys)
        return {"status": "OK"}
    if kind != "RESUME" or token not in keys:
        return None
    v = version(req.get("client", {}).get("version", "0"))
    if v < version(opt.lowest):
        upd = ["2", "Update required", "This version is no longer supported. Please install version %s." % opt.latest]
    elif v < version(opt.latest):
        upd = ["1", "Update available", "Version %s is available." % opt.latest]
    else:
        upd = ["0", "", ""]
    return {"update": dict(zip(["status", "title", "message"], upd), download_url=opt.download_url), "promotional": PROMO}


class Handler(BaseHTTPRequestHandler):
    def do_CONNECT(self):  # the request comes next, inside TLS
        self.send_response(200)
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")
        self.handle_one_request()

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("latin-1")
        m = re.search(r'name="r"\r\n\r\n(.*?)(\r\n--|$)', body, re.S)
        try:
            assert urlsplit(self.path).path.endswith("/chat-for-facebook-pro/handshake") and m
            reply = answer(from_wire(m.group(1)))
        except Exception:
            return self.send_error(400)
        if reply is None:
            return self.send_error(403)
        out = json.dumps({"r": to_wire(reply)}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


HTTPServer(("127.0.0.1", opt.port), Handler).serve_forever()
