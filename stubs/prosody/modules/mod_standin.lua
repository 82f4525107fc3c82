-- Stand-in glue between prosody and the stand-in backend (stubs/backend), loaded on service.example.
--
-- 1. The app sends its group messages to <room>@conference.xmpp.example (the placeholder names
--    replaced one original host differently in different places). That domain is taken here as
--    another name of conference.service.example (and xmpp.example of service.example), so the
--    message reaches the same room instead of failing as a remote domain.
-- 2. A small HTTP API, on 127.0.0.1 only, for the backend:
--      GET  /standin/online   JSON array of the user names that have an available session
--      POST /standin/user     {"username":..,"password":..} creates the account or sets its password

local jid = require "util.jid";
local json = require "util.json";
local usermanager = require "core.usermanager";

local host = module.host;

local aliases = {
	["xmpp.example"] = "service.example";
	["conference.xmpp.example"] = "conference.service.example";
};

module:hook("route/remote", function (event)
	local target = aliases[event.to_host];
	if not target then return; end
	local stanza = event.stanza;
	local node, _, resource = jid.split(stanza.attr.to);
	stanza.attr.to = jid.join(node, target, resource);
	prosody.core_post_stanza(event.origin, stanza);
	return true;
end, 100);

module:depends("http");

module:provides("http", {
	route = {
		["GET /online"] = function (event)
			local names = {};
			for username, user in pairs(prosody.hosts[host].sessions or {}) do
				for _, session in pairs(user.sessions or {}) do
					if session.presence then
						names[#names + 1] = username;
						break;
					end
				end
			end
			event.response.headers.content_type = "application/json";
			return json.encode_array(names);
		end;
		["POST /user"] = function (event)
			local request = json.decode(event.request.body or "");
			if type(request) ~= "table" or type(request.username) ~= "string" or type(request.password) ~= "string" then
				return 400;
			end
			local ok, err;
			if usermanager.user_exists(request.username, host) then
				ok, err = usermanager.set_password(request.username, request.password, host);
			else
				ok, err = usermanager.create_user(request.username, request.password, host);
			end
			if not ok then
				module:log("warn", "account %s: %s", request.username, tostring(err));
				return 500;
			end
			event.response.headers.content_type = "application/json";
			return "{\"ok\":true}";
		end;
	};
});
