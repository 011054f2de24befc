#!/usr/bin/env python3
"""Stand-in for the app's push registration server (the real one can't be had).

Accepts what rompratquf.PushRegistrar sends: POST <R.string.cjugemRespec>push/api-user/ with a JSON body
(gcm_regid, name, package, version, language, country, ver_code, ver_name, source, billing, fb, tw, ig, wa,
ch, ads, uid, ref, debug, emulator). Stores the registration keyed by gcm_regid in a JSON file and answers
a JSON body; PushRegistrar only hands the answer to its callback.

    python3 stubs/push-server/server.py [--host 127.0.0.1] [--port 8765] [--store path/to/tokens.json]
"""
import argparse
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

_lock = threading.Lock()


def load(path):
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def save(path, data):
    tmp = path + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(data, f, indent=1, sort_keys=True)
    os.replace(tmp, path)


class Handler(BaseHTTPRequestHandler):
    store = None

    def answer(self, code, body):
        raw = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_POST(self):
        if self.path.rstrip("/") not in ("/push/api-user", "/push"):
            return self.answer(404, {"success": 0, "error": "not found"})
        length = int(self.headers.get("Content-Length") or 0)
        try:
            reg = json.loads(self.rfile.read(length).decode("utf-8") or "{}")
        except ValueError:
            return self.answer(400, {"success": 0, "error": "body is not JSON"})
        token = reg.get("gcm_regid") if isinstance(reg, dict) else None
        if not token:
            return self.answer(400, {"success": 0, "error": "gcm_regid missing"})
        reg["registered_at"] = int(time.time())
        with _lock:
            data = load(self.store)
            data[token] = reg
            save(self.store, data)
        return self.answer(200, {"success": 1, "gcm_regid": token})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in push registration server")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8765)
    p.add_argument("--store", default=os.path.join(here, "tokens.json"))
    args = p.parse_args()
    Handler.store = os.path.abspath(args.store)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("push stand-in on http://%s:%d/push/api-user/ storing in %s" % (args.host, args.port, Handler.store), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
