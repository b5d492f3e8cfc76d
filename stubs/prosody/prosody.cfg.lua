-- prosody (Debian's XMPP server) config for the teacher app's chat, started by stubs/start.sh.
-- Loopback only, port 15222, no TLS (Smack 3.2.1 logs in with SASL PLAIN, SecurityMode.disabled),
-- accounts in plain files under a temp folder (K12_PROSODY_DIR, default /tmp/k12ter-prosody).
local dir = ENV_K12_PROSODY_DIR or "/tmp/k12ter-prosody"

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir
certificates = dir -- no certificates: no TLS
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_direct_tls_ports = { }
legacy_ssl_ports = { }
-- no server-to-server, no HTTP, no components: nothing listens but c2s
modules_disabled = { "s2s", "s2s_auth_certs" }
s2s_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }

modules_enabled = { "roster", "saslauth", "disco", "ping", "time", "version", "private", "vcard_legacy" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "im.example"
