-- Stand-in XMPP server configuration (Debian's prosody 0.12) for the app's chat: the virtual host
-- service.example on port 5222 with plain login and no TLS, offline messages kept, the group rooms
-- at conference.service.example, and mod_standin (modules/) that lets the stand-in backend create
-- accounts and see who is online. Started by backend.StandIn:
--   prosody --config stubs/prosody/prosody.cfg.lua -F
-- Its data and pid file live under /tmp/sixteenhours-prosody, which StandIn empties before a start.

run_as_root = true -- CI runs as root
daemonize = false
pidfile = "/tmp/sixteenhours-prosody/prosody.pid"
data_path = "/tmp/sixteenhours-prosody/data"
local here = debug.getinfo(1, "S").source:match("^@(.*)[/\\][^/\\]*$") or "."
if here:sub(1, 1) ~= "/" then here = require "lfs".currentdir() .. "/" .. here end
plugin_paths = { here .. "/modules" } -- mod_standin, beside this file
log = { info = "/tmp/sixteenhours-prosody/prosody.log" }
certificates = "/tmp/sixteenhours-prosody" -- none: no TLS

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }
http_default_host = "service.example"

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"offline";
	"time";
	"version";
	"posix";
	"http";
}
modules_disabled = { "s2s"; "tls" }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
conflict_resolve = "kick_old"

VirtualHost "service.example"
	modules_enabled = { "standin" }

Component "conference.service.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_history_length = 50
	max_history_messages = 50
