# Stand-in for the vendor's XMPP component jabber.vendor.example (fim@jabber.vendor.example), attached to prosody over XEP-0114.
import hashlib, socket, sys, uuid
import xml.parsers.expat
from xml.sax.saxutils import quoteattr

HOST, PORT, DOMAIN, SECRET = "127.0.0.1", 5347, "jabber.vendor.example", "cffp-vendor-secret"
FIM = "fim@" + DOMAIN
DISCO_INFO = "http://jabber.org/protocol/disco#info"
# fim_config item 'gateways': the shape GatewayHandler (mode 1) and Subscription.readMap read
CONFIG = ("<item id='gateways'><section xmlns='xmpp:msonar:cfg' name='gateways'>"
          "<i name='version' type='int'>1</i>"
          "<i name='facebook' type='map'><i name='name' type='str'>Facebook</i><i name='jid' type='str'>facebook.localhost</i></i>"
          "<i name='order' type='array'><i type='str'>facebook</i></i>"
          "</section></item>")

sock = socket.create_connection((HOST, PORT))
send = lambda s: sock.sendall(s.encode())
stack = []  # open elements below the stream: [name, attrs, children]


def bare(jid):
    return (jid or "").split("/")[0]


def child(el, name):
    return next((c for c in el[2] if c[0] == name), None)


def reply(iq, body="", kind="result"):
    send("<iq type='%s' id=%s from=%s to=%s>%s</iq>" % (kind, quoteattr(iq[1].get("id", "")), quoteattr(iq[1].get("to", DOMAIN)),
                                                       quoteattr(iq[1].get("from", "")), body))


def stanza(el):
    name, a = el[0], el[1]
    if name == "handshake":
        print("connected as", DOMAIN, flush=True)
    elif name == "presence" and a.get("type") == "subscribe" and bare(a.get("to")) in (FIM, DOMAIN):
        send("<presence type='subscribed' from='%s' to=%s/>" % (bare(a["to"]), quoteattr(bare(a.get("from")))))
    elif name == "presence" and a.get("type") == "probe" and a.get("to") == DOMAIN:  # the gateway is online
        send("<presence from='%s' to=%s/>" % (DOMAIN, quoteattr(a.get("from", ""))))
    elif name == "iq" and a.get("type") in ("get", "set"):
        q = el[2][0] if el[2] else ("", {}, [])
        items = child(q, "items")
        if a["type"] == "get" and a.get("to") == DOMAIN and q[0] == "pubsub" and items and items[1].get("node") == "fim_config":
            reply(el, "<pubsub xmlns='http://jabber.org/protocol/pubsub'><items node='fim_config'>%s</items></pubsub>" % CONFIG)
        elif a["type"] == "get" and a.get("to") == DOMAIN and q[0] == "query" and q[1].get("xmlns") == DISCO_INFO:
            reply(el, "<query xmlns='%s'><identity category='gateway' type='facebook' name='Facebook'/>"
                      "<feature var='http://jabber.org/protocol/rosterx'/></query>" % DISCO_INFO)
        elif a["type"] == "set" and bare(a.get("to")) == FIM and q[0] == "command" and q[1].get("node") == "uuid_gen":
            reply(el, "<command xmlns='http://jabber.org/protocol/commands' node='uuid_gen' sessionid='%s' status='completed'>"
                      "<x xmlns='jabber:x:data' type='result'><field var='uuid'><value>%s</value></field></x></command>"
                  % (uuid.uuid4().hex, uuid.uuid4()))
        else:
            reply(el, "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>", "error")
    elif name == "stream:error":
        sys.exit("stream error: %s" % [c[0] for c in el[2]])


def start(name, attrs):
    if name == "stream:stream":
        send("<handshake>%s</handshake>" % hashlib.sha1((attrs["id"] + SECRET).encode()).hexdigest())
    else:
        el = [name, attrs, []]
        if stack:
            stack[-1][2].append(el)
        stack.append(el)


def end(name):
    if name == "stream:stream":
        sys.exit(0)
    el = stack.pop()
    if not stack:
        stanza(el)


p = xml.parsers.expat.ParserCreate()
p.StartElementHandler, p.EndElementHandler = start, end
send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='%s'>" % DOMAIN)
while True:
    data = sock.recv(65536)
    if not data:
        break
    p.Parse(data, False)
