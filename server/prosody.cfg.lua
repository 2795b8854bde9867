-- Local XMPP server for Chat for Facebook Pro; runtime files in $CFFP_RUN (default /tmp/cffp-run)
local run = ENV_CFFP_RUN or "/tmp/cffp-run"
run_as_root = true
pidfile = run.."/prosody.pid"
data_path = run.."/data"
log = { info = run.."/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { 5223 }
component_ports = { 5347 }
component_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
certificates = run -- localhost.crt/.key, made by services.sh
modules_enabled = { "roster", "saslauth", "disco", "private", "vcard", "pep", "ping" }
modules_disabled = { "s2s" }

VirtualHost "localhost"
  disco_items = { { "jabber.vendor.example", "Vendor" } } -- the vendor component, listed as a gateway
Component "conference.localhost" "muc"
  muc_room_locking = false -- a new room can be joined at once
Component "jabber.vendor.example"
  component_secret = "cffp-vendor-secret"
