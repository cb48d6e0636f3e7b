#!/usr/bin/env python3
"""Cloud stand-in for local runs and tests.

A small replacement for the cloud service the Android app calls, written from the app's client
calls (data/cloud/CloudApiClient.kt and its DTOs). It serves HTTPS on 127.0.0.1 with a
self-signed certificate made at start, keeps its state in <state-dir>/state.db, and delivers
e-mail and SMS codes by appending lines to <state-dir>/outbox.log. Licence and subscription
answers are never active; emergency-recovery requests are recorded and never authorised.
Standard library only; no outbound network. See README.md beside it.
"""
import argparse
import base64
import hashlib
import json
import os
import re
import secrets
import shutil
import sqlite3
import ssl
import subprocess
import sys
import tempfile
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

BUSINESS_SCOPE = {"business_profile", "user_access", "product", "expense_category", "stock_transfer",
                  "stock_transfer_item", "stock_transfer_event"}
MUTABLE = {"business_profile", "user_access", "product", "customer", "supplier", "expense_category", "expense",
           "stock_transfer"}
MAX_BRANCHES, DEVICES_PER_BRANCH = 5, 3
ACCESS_TTL, REFRESH_TTL, CODE_TTL, VERIFIER_TTL, ASSERTION_TTL = 3600, 30 * 86400, 1800, 7 * 86400, 12 * 3600
PBKDF2_ITERATIONS = 120_000
LICENSE = {"plan": "Premium", "status": "inactive", "expires_at": ""}
# An administrator holds every permission: the app stores and syncs no permission rows for one.
ADMIN_PERMISSIONS = ["auth.login", "dashboard.view", "users.view", "users.manage", "products.view", "products.manage",
                     "inventory.view", "inventory.adjust_stock", "inventory.receive_stock", "suppliers.view",
                     "suppliers.manage", "sales.view", "sales.create", "sales.hold", "sales.resume", "sales.refund",
                     "credit.view", "credit.manage", "credit.create_sale", "credit.record_payment", "customers.view",
                     "customers.manage", "expenses.view", "expenses.manage", "expense.create", "reports.view",
                     "analytics.view", "exports.create", "audit.view", "settings.manage"]
ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")

SCHEMA = """
CREATE TABLE IF NOT EXISTS businesses(id TEXT PRIMARY KEY, name TEXT, owner_name TEXT, phone TEXT, email TEXT,
  address TEXT, status TEXT, cursor INTEGER DEFAULT 0, created_at REAL);
CREATE TABLE IF NOT EXISTS accounts(id TEXT PRIMARY KEY, email TEXT UNIQUE, password TEXT, business_id TEXT,
  status TEXT, phone TEXT, phone_verified INTEGER DEFAULT 0, created_at REAL);
CREATE TABLE IF NOT EXISTS sessions(id TEXT PRIMARY KEY, account_id TEXT, access_hash TEXT, refresh_hash TEXT,
  expires_at REAL, refresh_expires_at REAL, revoked INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS codes(purpose TEXT, subject TEXT, code TEXT, token TEXT, extra TEXT, expires_at REAL,
  used INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS branches(id TEXT PRIMARY KEY, business_id TEXT, name TEXT, status TEXT,
  is_default INTEGER, max_devices INTEGER, created_at REAL);
CREATE TABLE IF NOT EXISTS devices(id TEXT PRIMARY KEY, business_id TEXT, fingerprint TEXT, name TEXT,
  key_hash TEXT, status TEXT, primary_branch_id TEXT, recovery_mode INTEGER, activation TEXT, created_at REAL,
  last_seen_at REAL);
CREATE TABLE IF NOT EXISTS device_branches(device_id TEXT, branch_id TEXT, PRIMARY KEY(device_id, branch_id));
CREATE TABLE IF NOT EXISTS user_branches(business_id TEXT, user_id TEXT, branch_id TEXT,
  PRIMARY KEY(business_id, user_id, branch_id));
CREATE TABLE IF NOT EXISTS records(business_id TEXT, entity_type TEXT, record_id TEXT, revision INTEGER,
  payload TEXT, payload_hash TEXT, deleted INTEGER, client_updated_at_ms INTEGER, branch_id TEXT,
  source_device_id TEXT, change_seq INTEGER, PRIMARY KEY(business_id, entity_type, record_id));
CREATE TABLE IF NOT EXISTS staff(business_id TEXT, user_id TEXT, password TEXT, password_version INTEGER,
  must_change INTEGER, updated_at REAL, PRIMARY KEY(business_id, user_id));
CREATE TABLE IF NOT EXISTS verified_channels(kind TEXT, value TEXT, verified_at REAL, PRIMARY KEY(kind, value));
CREATE TABLE IF NOT EXISTS receipt_keys(key_id TEXT PRIMARY KEY, business_id TEXT, device_id TEXT,
  device_fingerprint TEXT, public_key_b64 TEXT, status TEXT, registered_at REAL);
CREATE TABLE IF NOT EXISTS anchors(anchor_id TEXT PRIMARY KEY, business_id TEXT, device_id TEXT, key_id TEXT,
  chain_hash TEXT, code TEXT, body TEXT, anchored_at REAL, UNIQUE(business_id, chain_hash));
CREATE TABLE IF NOT EXISTS recoveries(request_id TEXT PRIMARY KEY, business_id TEXT, device_id TEXT, body TEXT,
  status TEXT, created_at REAL);
"""

LOCK = threading.Lock()
STATE_DIR = ""
DB: sqlite3.Connection = None  # type: ignore[assignment]

class ApiError(Exception):
    def __init__(self, status, code, detail):
        super().__init__(detail)
        self.status, self.code, self.detail = status, code, detail

def fail_if(condition, status, code, detail):
    if condition:
        raise ApiError(status, code, detail)

def iso(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ") if ts else ""

def sha(text):
    return hashlib.sha256(text.encode()).hexdigest()

def new_id(prefix, n=10):
    return prefix + "".join(secrets.choice(ALPHABET) for _ in range(n))

def q(sql, *args):
    return DB.execute(sql, args).fetchall()

def one(sql, *args):
    return DB.execute(sql, args).fetchone()

def run(sql, *args):
    DB.execute(sql, args)
    DB.commit()

def open_state(state_dir):
    global DB, STATE_DIR
    STATE_DIR = state_dir
    os.makedirs(os.path.join(state_dir, "backups"), exist_ok=True)
    DB = sqlite3.connect(os.path.join(state_dir, "state.db"), check_same_thread=False, timeout=30)
    DB.row_factory = sqlite3.Row
    DB.executescript(SCHEMA)

def deliver(channel, to, purpose, echo=True, **fields):
    line = " ".join([iso(time.time()), channel, f"to={to}", f"purpose={purpose}"] +
                    [f"{k}={v}" for k, v in fields.items()])
    with open(os.path.join(STATE_DIR, "outbox.log"), "a", encoding="utf-8") as out:
        out.write(line + "\n")
    if echo:
        print(line, flush=True)

def pbkdf2(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), salt, PBKDF2_ITERATIONS, 32).hex()

def make_password(password):
    salt = secrets.token_bytes(16)
    return f"{PBKDF2_ITERATIONS}${salt.hex()}${pbkdf2(password, salt)}"

def check_password(stored, password):
    iterations, salt, digest = stored.split("$")
    actual = hashlib.pbkdf2_hmac("sha256", password.encode(), bytes.fromhex(salt), int(iterations), 32).hex()
    return secrets.compare_digest(actual, digest)

def send_code(channel, to, purpose, subject, extra=""):
    code, token = f"{secrets.randbelow(10 ** 6):06d}", secrets.token_urlsafe(24)
    run("UPDATE codes SET used=1 WHERE purpose=? AND subject=? AND used=0", purpose, subject)
    run("INSERT INTO codes(purpose, subject, code, token, extra, expires_at) VALUES(?,?,?,?,?,?)",
        purpose, subject, code, token, extra, time.time() + CODE_TTL)
    deliver(channel, to, purpose, code=code, token=token)

def take_code(purpose, subject="", code="", token=""):
    if token:
        row = one("SELECT rowid, * FROM codes WHERE purpose=? AND token=? AND used=0", purpose, token)
    else:
        row = one("SELECT rowid, * FROM codes WHERE purpose=? AND subject=? AND code=? AND used=0",
                  purpose, subject, code) if subject and code else None
    if not row or row["expires_at"] < time.time():
        raise ApiError(400, "CODE_INVALID", "The code is invalid or has expired. Request a new one.")
    run("UPDATE codes SET used=1 WHERE rowid=?", row["rowid"])
    return row

def text(body, key):
    value = body.get(key)
    return value.strip() if isinstance(value, str) else ""

def secret(body, key):
    value = body.get(key)
    return value if isinstance(value, str) else ""

# ---- accounts and sessions ----

def business_json(biz):
    return {"business_id": biz["id"], "business_name": biz["name"], "owner_name": biz["owner_name"],
            "phone": biz["phone"], "email": biz["email"], "address": biz["address"], "status": biz["status"]}

def account_json(acc, session=None):
    biz = one("SELECT * FROM businesses WHERE id=?", acc["business_id"])
    out = {"account": {"account_id": acc["id"], "email": acc["email"], "status": acc["status"],
                       "phone": acc["phone"], "phone_verified": bool(acc["phone_verified"])},
           "business": business_json(biz), "subscription": {"status": "inactive", "expires_at": ""}}
    if session:
        out["session"] = session
    return out

def session_json(row, access="", refresh=""):
    out = {"session_id": row["id"], "expires_at": iso(row["expires_at"]),
           "refresh_expires_at": iso(row["refresh_expires_at"])}
    if access:
        out.update(access_token=access, refresh_token=refresh)
    return out

def account_by_password(body):
    acc = one("SELECT * FROM accounts WHERE email=?", text(body, "email").lower())
    if not acc or not check_password(acc["password"], secret(body, "password")):
        raise ApiError(401, "INVALID_CREDENTIALS", "Invalid email or password.")
    if acc["status"] != "verified":
        raise ApiError(403, "ACCOUNT_NOT_VERIFIED", "Verify the Business Owner email before signing in.")
    return acc

def account(r):
    token = r.bearer()
    sess = one("SELECT * FROM sessions WHERE access_hash=? AND revoked=0", sha(token)) if token else None
    if not sess or sess["expires_at"] < time.time():
        raise ApiError(401, "SESSION_EXPIRED", "Sign in to the business account again.")
    return one("SELECT * FROM accounts WHERE id=?", sess["account_id"]), sess

def device(r):
    dev = one("SELECT * FROM devices WHERE id=? AND business_id=?", r.header("X-Device-ID"), r.header("X-Business-ID"))
    if not dev or not secrets.compare_digest(dev["key_hash"], sha(r.bearer())):
        raise ApiError(401, "DEVICE_AUTH_FAILED", "This device is not authorised for this business. Reconnect it.")
    fail_if(dev["status"] != "active", 403, "DEVICE_DISABLED", "This device has been disabled for this business.")
    run("UPDATE devices SET last_seen_at=? WHERE id=?", time.time(), dev["id"])
    return dev


ROUTES = []

def route(method, pattern):
    def register(fn):
        ROUTES.append((method, re.compile(pattern + r"\Z"), fn))
        return fn
    return register

@route("POST", "/api/account/register")
def register_account(r):
    b, email, password = r.body, text(r.body, "email").lower(), secret(r.body, "password")
    fail_if(not EMAIL_RE.match(email), 400, "INVALID_EMAIL", "Enter a valid email address.")
    fail_if(len(password) < 8, 400, "WEAK_PASSWORD", "Password must contain at least 8 characters.")
    if len(text(b, "business_name")) < 2 or not text(b, "owner_name"):
        raise ApiError(400, "INVALID_BUSINESS", "Business name and owner name are required.")
    if one("SELECT 1 FROM accounts WHERE email=?", email):
        raise ApiError(409, "ACCOUNT_EXISTS", "A business account already exists for this email.")
    biz, acc, now = new_id("WTBIZ-"), new_id("WTACC-"), time.time()
    run("INSERT INTO businesses(id, name, owner_name, phone, email, address, status, created_at) VALUES(?,?,?,?,?,?,?,?)",
        biz, text(b, "business_name"), text(b, "owner_name"), text(b, "phone"), email, text(b, "address"), "active", now)
    run("INSERT INTO branches VALUES(?,?,?,?,?,?,?)", new_id("WTBR-"), biz, "Main Branch", "active", 1,
        DEVICES_PER_BRANCH, now)
    run("INSERT INTO accounts(id, email, password, business_id, status, phone, created_at) VALUES(?,?,?,?,?,?,?)",
        acc, email, make_password(password), biz, "pending_verification", text(b, "phone"), now)
    send_code("email", email, "account-verify", acc)
    return 201, {"business": {"business_id": biz, "business_name": text(b, "business_name")},
                 "account": {"account_id": acc, "email": email, "status": "pending_verification"},
                 "verification_required": True, "verification": {"sent": True, "channel": "email"},
                 "detail": "Business account created. Verify the Business Owner email to continue."}

@route("POST", "/api/account/verify/request")
def request_verification(r):
    acc = one("SELECT * FROM accounts WHERE email=?", text(r.body, "email").lower())
    if acc and acc["status"] != "verified":
        send_code("email", acc["email"], "account-verify", acc["id"])
    return 200, {"detail": "If the account is waiting for verification, a new code has been sent."}

@route("POST", "/api/account/verify/confirm")
def confirm_verification(r):
    acc = one("SELECT * FROM accounts WHERE email=?", text(r.body, "email").lower())
    row = take_code("account-verify", acc["id"] if acc else "", text(r.body, "code"), text(r.body, "token"))
    run("UPDATE accounts SET status='verified' WHERE id=?", row["subject"])
    return 200, {"detail": "Business Owner email verified.", "account": {"account_id": row["subject"], "status": "verified"}}

@route("POST", "/api/account/password/reset/request")
def request_reset(r):
    acc = one("SELECT * FROM accounts WHERE email=?", text(r.body, "email").lower())
    if acc:
        send_code("email", acc["email"], "account-reset", acc["id"])
    return 200, {"detail": "If an account exists for this email, reset instructions have been sent."}

@route("POST", "/api/account/password/reset/confirm")
def confirm_reset(r):
    acc = one("SELECT * FROM accounts WHERE email=?", text(r.body, "email").lower())
    fail_if(len(secret(r.body, "password")) < 8, 400, "WEAK_PASSWORD", "Password must contain at least 8 characters.")
    row = take_code("account-reset", acc["id"] if acc else "", text(r.body, "code"), text(r.body, "token"))
    run("UPDATE accounts SET password=? WHERE id=?", make_password(secret(r.body, "password")), row["subject"])
    run("UPDATE sessions SET revoked=1 WHERE account_id=?", row["subject"])
    return 200, {"detail": "Password changed. Sign in with the new password."}

@route("POST", "/api/account/login")
def login(r):
    acc, now = account_by_password(r.body), time.time()
    access, refresh = "wtat_" + secrets.token_urlsafe(32), "wtrt_" + secrets.token_urlsafe(32)
    sid = new_id("WTSES-", 12)
    run("INSERT INTO sessions(id, account_id, access_hash, refresh_hash, expires_at, refresh_expires_at) VALUES(?,?,?,?,?,?)",
        sid, acc["id"], sha(access), sha(refresh), now + ACCESS_TTL, now + REFRESH_TTL)
    return 200, account_json(acc, session_json(one("SELECT * FROM sessions WHERE id=?", sid), access, refresh))

@route("POST", "/api/account/session/refresh")
def refresh_session(r):
    refresh = text(r.body, "refresh_token")
    sess = one("SELECT * FROM sessions WHERE refresh_hash=? AND revoked=0", sha(refresh)) if refresh else None
    if not sess or sess["refresh_expires_at"] < time.time():
        raise ApiError(401, "SESSION_EXPIRED", "The account session has expired. Sign in again.")
    access = "wtat_" + secrets.token_urlsafe(32)
    run("UPDATE sessions SET access_hash=?, expires_at=? WHERE id=?", sha(access), time.time() + ACCESS_TTL, sess["id"])
    acc = one("SELECT * FROM accounts WHERE id=?", sess["account_id"])
    return 200, account_json(acc, session_json(one("SELECT * FROM sessions WHERE id=?", sess["id"]), access, refresh))

@route("GET", "/api/account/session")
def get_session(r):
    acc, sess = account(r)
    return 200, account_json(acc, session_json(sess))

@route("POST", "/api/account/logout")
def logout(r):
    _, sess = account(r)
    run("UPDATE sessions SET revoked=1 WHERE id=?", sess["id"])
    return 200, {"detail": "Signed out."}

@route("POST", "/api/account/phone/verify/request")
def request_phone(r):
    acc, _ = account(r)
    phone = text(r.body, "phone")
    fail_if(len(re.sub(r"\D", "", phone)) < 7, 400, "INVALID_PHONE", "Enter a valid phone number.")
    run("UPDATE accounts SET phone=?, phone_verified=0 WHERE id=?", phone, acc["id"])
    send_code("sms", phone, "account-phone", acc["id"])
    return 200, {"detail": "A verification code has been sent by SMS."}

@route("POST", "/api/account/phone/verify/confirm")
def confirm_phone(r):
    acc, _ = account(r)
    take_code("account-phone", acc["id"], text(r.body, "code"))
    run("UPDATE accounts SET phone_verified=1 WHERE id=?", acc["id"])
    return 200, {"detail": "Phone number verified."}

# ---- devices, claims and branches ----

def branch_json(b):
    active = one("SELECT COUNT(*) FROM devices WHERE primary_branch_id=? AND status='active'", b["id"])[0]
    history = one("SELECT COUNT(*) FROM records WHERE business_id=? AND branch_id=?", b["business_id"], b["id"])[0]
    users = [u for u, ids in user_branch_map(b["business_id"]).items() if b["id"] in ids]
    orphaned = [u for u, ids in user_branch_map(b["business_id"]).items() if ids == {b["id"]}]
    return {"branch_id": b["id"], "branch_name": b["name"], "status": b["status"], "is_default": bool(b["is_default"]),
            "max_devices": b["max_devices"], "active_devices": active, "history_records": history,
            "assigned_users": len(users), "orphaned_users": len(orphaned),
            "can_deactivate": b["status"] == "active" and not b["is_default"] and active == 0}

def device_json(d):
    ids = sorted(x[0] for x in q("SELECT branch_id FROM device_branches WHERE device_id=?", d["id"]))
    return {"device_id": d["id"], "device_name": d["name"], "status": d["status"], "primary_branch_id":
            d["primary_branch_id"], "branch_ids": ids, "created_at": iso(d["created_at"]),
            "last_seen_at": iso(d["last_seen_at"])}

def staff_records(biz_id):
    rows = q("SELECT record_id, payload FROM records WHERE business_id=? AND entity_type='user_access' AND deleted=0", biz_id)
    return [(row["record_id"], json.loads(row["payload"])) for row in rows]

def user_branch_map(biz_id):
    out = {}
    for uid, payload in staff_records(biz_id):
        assigned = {x[0] for x in q("SELECT branch_id FROM user_branches WHERE business_id=? AND user_id=?", biz_id, uid)}
        out[uid] = assigned or {str(x).strip().upper() for x in payload.get("branchIds") or [] if str(x).strip()}
    return out

def branch(biz_id, branch_id, active=True):
    b = one("SELECT * FROM branches WHERE business_id=? AND id=?", biz_id, branch_id.strip().upper())
    if not b or (active and b["status"] != "active"):
        raise ApiError(404, "BRANCH_NOT_FOUND", f"Branch {branch_id} is not an active branch of this business.")
    return b

def has_room(b, device_id=""):
    used = one("SELECT COUNT(*) FROM devices WHERE primary_branch_id=? AND status='active' AND id<>?", b["id"], device_id)[0]
    return used < b["max_devices"]

def connect_device(r, biz_id, fingerprint, name, branch_id="", recovery=False, activation=""):
    fail_if(not fingerprint, 400, "FINGERPRINT_REQUIRED", "The device fingerprint is required.")
    name = re.sub(r"\s+", " ", name).strip()[:80] or "Android POS"
    dev = one("SELECT * FROM devices WHERE business_id=? AND fingerprint=?", biz_id, fingerprint)
    current = dev and one("SELECT * FROM branches WHERE id=? AND status='active'", dev["primary_branch_id"])
    target = branch(biz_id, branch_id) if branch_id else current or next(
        (b for b in q("SELECT * FROM branches WHERE business_id=? AND status='active' ORDER BY is_default DESC, created_at",
                      biz_id) if has_room(b)), None)
    if not target or not has_room(target, dev["id"] if dev else ""):
        raise ApiError(409, "DEVICE_LIMIT_REACHED", "No branch of this business has room for another device.")
    key, now = "wtak_" + secrets.token_urlsafe(32), time.time()
    if dev:
        run("UPDATE devices SET key_hash=?, name=?, status='active', primary_branch_id=?, recovery_mode=?, "
            "last_seen_at=? WHERE id=?", sha(key), name, target["id"], int(recovery), now, dev["id"])
        dev_id = dev["id"]
    else:
        dev_id = new_id("WTDEV-")
        run("INSERT INTO devices VALUES(?,?,?,?,?,?,?,?,?,?,?)", dev_id, biz_id, fingerprint, name, sha(key), "active",
            target["id"], int(recovery), activation, now, now)
    run("INSERT OR IGNORE INTO device_branches VALUES(?,?)", dev_id, target["id"])
    biz = one("SELECT * FROM businesses WHERE id=?", biz_id)
    return 200, {"cloud": {"base_url": r.base_url(), "business_id": biz_id, "device_id": dev_id, "api_key": key,
                           "branch_id": target["id"], "branch_name": target["name"]},
                 "business": business_json(biz), "license": LICENSE,
                 "device": device_json(one("SELECT * FROM devices WHERE id=?", dev_id))}

@route("POST", "/api/account/device/connect")
def account_connect(r):
    acc = account(r)[0] if r.bearer() else account_by_password(r.body)
    return connect_device(r, acc["business_id"], text(r.body, "device_fingerprint"), text(r.body, "device_name"),
                          recovery=r.body.get("recovery_mode") is True)

def claim(r, purpose, field):
    code = text(r.body, field).upper()
    row = one("SELECT rowid, * FROM codes WHERE purpose=? AND code=? AND used=0", purpose, code) if code else None
    if not row or row["expires_at"] < time.time():
        raise ApiError(400, "CODE_INVALID", "This code is invalid, already used or expired.")
    result = connect_device(r, row["subject"], text(r.body, "device_fingerprint"), text(r.body, "device_name"),
                            row["extra"], activation=text(r.body, "activation_request_code"))
    run("UPDATE codes SET used=1 WHERE rowid=?", row["rowid"])
    return result

@route("POST", "/api/setup/claim")
def setup_claim(r):
    return claim(r, "setup", "setup_code")

@route("POST", "/api/devices/link")
def link_claim(r):
    return claim(r, "link", "link_code")

def owner(r):
    acc, _ = account(r)
    return acc["business_id"]

@route("GET", "/api/account/branches")
def list_branches(r):
    biz = owner(r)
    users = user_branch_map(biz)
    roles = {uid: p for uid, p in staff_records(biz)}
    return 200, {"branches": [branch_json(b) for b in q("SELECT * FROM branches WHERE business_id=? "
                                                        "ORDER BY is_default DESC, created_at", biz)],
                 "devices": [device_json(d) for d in q("SELECT * FROM devices WHERE business_id=? ORDER BY created_at", biz)],
                 "users": [{"user_id": uid, "username": roles[uid].get("username", ""),
                            "role": str(roles[uid].get("role", "")).upper(), "branch_ids": sorted(ids)}
                           for uid, ids in users.items()],
                 "rules": {"max_branches": MAX_BRANCHES, "default_devices_per_branch": DEVICES_PER_BRANCH}}

@route("POST", "/api/account/branches")
def create_branch(r):
    biz, name = owner(r), text(r.body, "branch_name")
    fail_if(len(name) < 2, 400, "INVALID_BRANCH_NAME", "Branch name must contain at least 2 characters.")
    existing = q("SELECT name FROM branches WHERE business_id=? AND status='active'", biz)
    if len(existing) >= MAX_BRANCHES:
        raise ApiError(409, "BRANCH_LIMIT_REACHED", f"This business already has {MAX_BRANCHES} active branches.")
    if any(row[0].lower() == name.lower() for row in existing):
        raise ApiError(409, "BRANCH_EXISTS", "A branch with this name already exists.")
    bid = new_id("WTBR-")
    run("INSERT INTO branches VALUES(?,?,?,?,?,?,?)", bid, biz, name, "active", 0, DEVICES_PER_BRANCH, time.time())
    return 201, {"branch": branch_json(one("SELECT * FROM branches WHERE id=?", bid)), "detail": "Branch created."}

@route("POST", r"/api/account/branches/(?P<branch_id>[^/]+)")
def update_branch(r, branch_id):
    biz = owner(r)
    b = branch(biz, unquote(branch_id), active=False)
    name, status = text(r.body, "branch_name"), text(r.body, "status").lower()
    if "branch_name" in r.body and len(name) < 2:
        raise ApiError(400, "INVALID_BRANCH_NAME", "Branch name must contain at least 2 characters.")
    if status and status not in ("active", "inactive"):
        raise ApiError(400, "INVALID_STATUS", "Branch status must be active or inactive.")
    if status == "inactive" and b["status"] == "active" and not branch_json(b)["can_deactivate"]:
        raise ApiError(409, "BRANCH_IN_USE", "The default branch or a branch with active devices cannot be deactivated.")
    if status == "active" and b["status"] != "active" and \
            one("SELECT COUNT(*) FROM branches WHERE business_id=? AND status='active'", biz)[0] >= MAX_BRANCHES:
        raise ApiError(409, "BRANCH_LIMIT_REACHED", f"This business already has {MAX_BRANCHES} active branches.")
    run("UPDATE branches SET name=?, status=? WHERE id=?", name or b["name"], status or b["status"], b["id"])
    return 200, {"branch": branch_json(one("SELECT * FROM branches WHERE id=?", b["id"])), "detail": "Branch updated."}

def branch_ids(body):
    ids = body.get("branch_ids")
    fail_if(not isinstance(ids, list) or not ids, 400, "BRANCHES_REQUIRED", "Select at least one active branch.")
    return {str(x).strip().upper() for x in ids if str(x).strip()}

@route("POST", "/api/account/branch-access/user")
def assign_user(r):
    biz, uid = owner(r), text(r.body, "user_id")
    if uid not in dict(staff_records(biz)):
        raise ApiError(404, "USER_NOT_FOUND", "This staff member has not been synchronised to the cloud yet.")
    ids = {branch(biz, x)["id"] for x in branch_ids(r.body)}
    run("DELETE FROM user_branches WHERE business_id=? AND user_id=?", biz, uid)
    for bid in ids:
        run("INSERT INTO user_branches VALUES(?,?,?)", biz, uid, bid)
    return 200, {"user_id": uid, "branch_ids": sorted(ids), "detail": "Staff branch access updated."}

@route("POST", "/api/account/branch-access/device")
def assign_device(r):
    biz, ids = owner(r), branch_ids(r.body)
    dev = one("SELECT * FROM devices WHERE business_id=? AND id=?", biz, text(r.body, "device_id"))
    fail_if(not dev, 404, "DEVICE_NOT_FOUND", "This device is not registered for the business.")
    primary = branch(biz, text(r.body, "primary_branch_id"))
    if primary["id"] not in ids:
        raise ApiError(400, "PRIMARY_NOT_SELECTED", "The primary branch must also be selected for device access.")
    for bid in ids:
        branch(biz, bid)
    if not has_room(primary, dev["id"]):
        raise ApiError(409, "DEVICE_LIMIT_REACHED", "The primary branch has no room for another device.")
    run("DELETE FROM device_branches WHERE device_id=?", dev["id"])
    for bid in ids:
        run("INSERT INTO device_branches VALUES(?,?)", dev["id"], bid)
    run("UPDATE devices SET primary_branch_id=? WHERE id=?", primary["id"], dev["id"])
    return 200, {"device": device_json(one("SELECT * FROM devices WHERE id=?", dev["id"])),
                 "detail": "Device branch access updated."}

@route("GET", r"/api/(?P<scope>account/)?branch-(?P<view>access|switcher)")
def branch_access(r, scope, view):
    if scope:
        biz, device_id, user_id = owner(r), r.arg("device_id"), r.arg("user_id")
    else:
        dev = device(r)
        biz, device_id, user_id = dev["business_id"], dev["id"], ""
    branches = [branch_json(b) for b in q("SELECT * FROM branches WHERE business_id=? AND status='active' "
                                          "ORDER BY is_default DESC, created_at", biz)]
    out, allowed = {}, [b["branch_id"] for b in branches]
    if device_id:
        dev = one("SELECT * FROM devices WHERE business_id=? AND id=?", biz, device_id)
        fail_if(not dev, 404, "DEVICE_NOT_FOUND", "This device is not registered for the business.")
        out["device"] = device_json(dev)
        allowed = [b for b in allowed if b in out["device"]["branch_ids"]]
    if user_id:
        ids = user_branch_map(biz).get(user_id)
        fail_if(ids is None, 404, "USER_NOT_FOUND", "This staff member has not been synchronised to the cloud yet.")
        out["user"] = {"user_id": user_id, "branch_ids": sorted(ids)}
        allowed = [b for b in allowed if b in ids]
    primary = out["device"]["primary_branch_id"] if device_id else ""
    out.update(allowed_branch_ids=allowed, current_branch_id=primary if primary in allowed else (allowed or [""])[0],
               branches=[b for b in branches if view == "access" or b["branch_id"] in allowed])
    return 200, out

@route("POST", "/api/device/profile")
def device_profile(r):
    dev, name = device(r), re.sub(r"\s+", " ", text(r.body, "device_name"))[:80]
    fail_if(len(name) < 3, 400, "INVALID_DEVICE_NAME", "Device name must be at least 3 characters.")
    run("UPDATE devices SET name=? WHERE id=?", name, dev["id"])
    return 200, {"device_name": name, "device": device_json(one("SELECT * FROM devices WHERE id=?", dev["id"]))}

@route("GET", "/api/business/profile")
def business_profile(r):
    dev = device(r)
    biz = one("SELECT * FROM businesses WHERE id=?", dev["business_id"])
    return 200, {"business": business_json(biz), "current_device_id": dev["id"],
                 "devices": [device_json(d) for d in q("SELECT * FROM devices WHERE business_id=? ORDER BY created_at", biz["id"])]}

@route("GET", "/api/licenses/verify")
def verify_license(r):
    dev = device(r)
    biz = one("SELECT * FROM businesses WHERE id=?", dev["business_id"])
    return 200, {"license": dict(LICENSE, verified_at=iso(time.time())), "business": {"status": biz["status"]},
                 "device": {"status": dev["status"]}}

# ---- sync ----

def change_json(row):
    return {"change_seq": row["change_seq"], "entity_type": row["entity_type"], "record_id": row["record_id"],
            "revision": row["revision"], "client_updated_at_ms": row["client_updated_at_ms"],
            "payload_hash": row["payload_hash"], "payload": json.loads(row["payload"]), "deleted": bool(row["deleted"]),
            "source_device_id": row["source_device_id"], "branch_id": row["branch_id"]}

def cursor_of(biz_id):
    return one("SELECT cursor FROM businesses WHERE id=?", biz_id)[0]

@route("POST", "/api/sync/push")
def push(r):
    dev, changes = device(r), r.body.get("changes")
    if not isinstance(changes, list) or len(changes) > 1000:
        raise ApiError(400, "INVALID_CHANGES", "changes must be a list of at most 1000 records.")
    biz, accepted, conflicts = dev["business_id"], [], []
    for c in changes:
        kind, rid, payload = text(c, "entity_type"), text(c, "record_id"), c.get("payload")
        if not kind or not rid or not isinstance(payload, dict):
            raise ApiError(400, "INVALID_CHANGE", "Each change needs entity_type, record_id and a payload object.")
        deleted = c.get("deleted") is True
        digest = sha(json.dumps(payload, sort_keys=True, separators=(",", ":"), ensure_ascii=False))
        cur = one("SELECT * FROM records WHERE business_id=? AND entity_type=? AND record_id=?", biz, kind, rid)
        if cur and cur["payload_hash"] == digest and bool(cur["deleted"]) == deleted:
            accepted.append({"entity_type": kind, "record_id": rid, "revision": cur["revision"]})
            continue
        if cur and (kind not in MUTABLE or int(c.get("base_revision") or 0) != cur["revision"]):
            conflicts.append({"entity_type": kind, "record_id": rid, "server_revision": cur["revision"],
                              "server_payload": json.loads(cur["payload"]), "server_deleted": bool(cur["deleted"]),
                              "reason": "IMMUTABLE_RECORD" if kind not in MUTABLE else "REVISION_CONFLICT"})
            continue
        branch_id = str(payload.get("branchId") or "").strip() or ("" if kind in BUSINESS_SCOPE else dev["primary_branch_id"])
        seq, revision = cursor_of(biz) + 1, (cur["revision"] if cur else 0) + 1
        DB.execute("UPDATE businesses SET cursor=? WHERE id=?", (seq, biz))
        DB.execute("INSERT OR REPLACE INTO records VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                   (biz, kind, rid, revision, json.dumps(payload), digest, int(deleted),
                    int(c.get("client_updated_at_ms") or 0), branch_id, dev["id"], seq))
        accepted.append({"entity_type": kind, "record_id": rid, "revision": revision})
    DB.commit()
    return 200, {"accepted": accepted, "conflicts": conflicts, "server_cursor": cursor_of(biz)}

@route("GET", "/api/sync/pull")
def pull(r):
    dev = device(r)
    try:
        cursor, limit = max(int(r.arg("cursor") or 0), 0), min(max(int(r.arg("limit") or 100), 1), 250)
    except ValueError:
        raise ApiError(400, "INVALID_CURSOR", "cursor and limit must be integers.")
    branches = {x[0] for x in q("SELECT branch_id FROM device_branches WHERE device_id=?", dev["id"])}
    rows = [row for row in q("SELECT * FROM records WHERE business_id=? AND change_seq>? ORDER BY change_seq",
                             dev["business_id"], cursor)
            if (row["entity_type"] in BUSINESS_SCOPE or not row["branch_id"] or row["branch_id"] in branches)]
    server_cursor = cursor_of(dev["business_id"])
    page, more = rows[:limit], len(rows) > limit
    return 200, {"changes": [change_json(row) for row in page], "has_more": more,
                 "next_cursor": page[-1]["change_seq"] if more else max(server_cursor, cursor),
                 "server_cursor": server_cursor, "server_time": iso(time.time())}

@route("GET", "/api/sync/status")
def sync_status(r):
    dev = device(r)
    counts = q("SELECT entity_type, COUNT(*) FROM records WHERE business_id=? GROUP BY entity_type", dev["business_id"])
    b = one("SELECT * FROM branches WHERE id=?", dev["primary_branch_id"])
    return 200, {"record_counts": [{"entity_type": k, "count": n} for k, n in counts],
                 "server_cursor": cursor_of(dev["business_id"]), "server_time": iso(time.time()),
                 "branch_id": b["id"], "branch_name": b["name"]}

@route("GET", "/api/sync/business-profile-target")
def business_profile_target(r):
    dev = device(r)
    row = one("SELECT record_id, revision FROM records WHERE business_id=? AND entity_type='business_profile' "
              "AND deleted=0 ORDER BY change_seq DESC", dev["business_id"])
    return 200, {"record_id": row["record_id"] if row else None, "exists": row is not None,
                 "revision": row["revision"] if row else 0}

# ---- backups (files placed in <state-dir>/backups/<business_id>/ with a <file>.json sidecar) ----

def backups(biz_id):
    folder, out = os.path.join(STATE_DIR, "backups", biz_id), []
    for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        path = os.path.join(folder, name)
        if name.endswith(".json") or not os.path.isfile(path + ".json"):
            continue
        with open(path + ".json", encoding="utf-8") as f:
            meta = json.load(f)
        with open(path, "rb") as f:
            digest = hashlib.file_digest(f, "sha256").hexdigest()
        out.append({"backup_id": str(meta.get("backup_id") or "WTBK-" + digest[:12]).upper(), "business_id": biz_id,
                    "device_id": meta.get("device_id", ""), "file_name": meta.get("file_name") or name,
                    "checksum_sha256": digest, "size_bytes": os.path.getsize(path),
                    "created_at": meta.get("created_at", ""), "uploaded_at": meta.get("uploaded_at", ""),
                    "app_version": meta.get("app_version", ""), "path": path})
    return sorted(out, key=lambda b: b["created_at"], reverse=True)

@route("GET", "/api/backups")
def list_backups(r):
    dev = device(r)
    if r.arg("business_id") and r.arg("business_id") != dev["business_id"]:
        raise ApiError(403, "BUSINESS_MISMATCH", "Backups of another business cannot be listed.")
    limit = min(max(int(r.arg("limit")) if r.arg("limit").isdigit() else 500, 1), 1000)
    items = [b for b in backups(dev["business_id"]) if r.arg("all_devices") != "false" or b["device_id"] == dev["id"]]
    return 200, {"backups": [{k: v for k, v in b.items() if k != "path"} for b in items[:limit]]}

@route("GET", r"/api/backups/(?P<backup_id>[^/]+)/download")
def download_backup(r, backup_id):
    dev = device(r)
    found = next((b for b in backups(dev["business_id"]) if b["backup_id"] == unquote(backup_id).upper()), None)
    fail_if(not found, 404, "BACKUP_NOT_FOUND", "This cloud backup does not exist for the business.")
    return 200, found

# ---- receipt security ----

@route("POST", "/api/receipt-security/register-key")
def register_key(r):
    dev, b = device(r), r.body
    try:
        public = base64.b64decode(text(b, "public_key_b64"), validate=True)
    except ValueError:
        public = b""
    if text(b, "algorithm") != "Ed25519" or text(b, "purpose") != "WTPOS_RECEIPT_SIGNING_KEY_V1" or len(public) != 32:
        raise ApiError(400, "INVALID_KEY", "Only a 32-byte Ed25519 receipt signing key can be registered.")
    if text(b, "business_id") != dev["business_id"] or text(b, "device_id") != dev["id"]:
        raise ApiError(403, "BINDING_MISMATCH", "The key binding names another business or device.")
    key_id = "WTKEY-" + hashlib.sha256(public).hexdigest().upper()[:16]
    if text(b, "key_id") != key_id or not text(b, "proof_signature_b64"):
        raise ApiError(400, "KEY_ID_MISMATCH", "key_id does not match the public key, or the proof is missing.")
    known = one("SELECT * FROM receipt_keys WHERE key_id=?", key_id)
    if known and known["business_id"] != dev["business_id"]:
        raise ApiError(409, "KEY_IN_USE", "This key is registered to another business.")
    if not known:
        run("INSERT INTO receipt_keys VALUES(?,?,?,?,?,?,?)", key_id, dev["business_id"], dev["id"],
            text(b, "device_fingerprint"), text(b, "public_key_b64"), "active", time.time())
    row = one("SELECT * FROM receipt_keys WHERE key_id=?", key_id)
    return 200, {"key": {"key_id": key_id, "status": row["status"], "registered_at": iso(row["registered_at"])}}

def verification_code(chain):
    return "WT-" + "-".join(chain.upper()[i:i + 4] for i in range(0, 16, 4))

def anchor_json(row):
    return dict(json.loads(row["body"]), anchor_id=row["anchor_id"], anchored_at=iso(row["anchored_at"]),
                verification_code=row["code"])

@route("POST", "/api/receipt-security/anchor")
def anchor(r):
    dev, b = device(r), r.body
    key = one("SELECT * FROM receipt_keys WHERE key_id=? AND business_id=?", text(b, "key_id"), dev["business_id"])
    if not key or key["status"] != "active":
        raise ApiError(409, "KEY_NOT_REGISTERED", "Register the receipt signing key before anchoring receipts.")
    chain = text(b, "chain_hash").upper()
    if not re.fullmatch(r"[0-9A-F]{64}", chain) or not text(b, "receipt_number") or not text(b, "signature_b64"):
        raise ApiError(400, "INVALID_ANCHOR", "An anchor needs a receipt number, a signature and a SHA-256 chain hash.")
    row = one("SELECT * FROM anchors WHERE business_id=? AND chain_hash=?", dev["business_id"], chain)
    if not row:
        fields = ("receipt_type", "entity_id", "receipt_number", "payload_version", "payload_hash",
                  "previous_chain_hash", "sealed_at", "signature_b64", "key_id")
        body = dict({k: b.get(k) for k in fields}, chain_hash=chain)
        aid = new_id("WTANC-", 12)
        run("INSERT INTO anchors VALUES(?,?,?,?,?,?,?,?)", aid, dev["business_id"], dev["id"], key["key_id"], chain,
            verification_code(chain), json.dumps(body), time.time())
        row = one("SELECT * FROM anchors WHERE anchor_id=?", aid)
    return 200, {"anchor": anchor_json(row)}

@route("GET", r"/api/receipt-security/verify/(?P<code>[^/]+)")
def verify_code(r, code):
    dev = device(r)
    row = one("SELECT * FROM anchors WHERE business_id=? AND code=?", dev["business_id"], unquote(code).strip().upper())
    fail_if(not row, 404, "RECEIPT_NOT_FOUND", "No receipt with this verification code is anchored for this business.")
    key = one("SELECT * FROM receipt_keys WHERE key_id=?", row["key_id"])
    return 200, {"anchor": anchor_json(row), "key": {"key_id": key["key_id"], "status": key["status"],
                                                    "business_id": key["business_id"], "device_id": key["device_id"],
                                                    "public_key_b64": key["public_key_b64"]}}

@route("GET", "/api/receipt-security/status")
def receipt_status(r):
    dev = device(r)
    keys = q("SELECT * FROM receipt_keys WHERE business_id=?", dev["business_id"])
    last = one("SELECT * FROM anchors WHERE business_id=? AND device_id=? ORDER BY anchored_at DESC, rowid DESC",
               dev["business_id"], dev["id"])
    return 200, {"keys": [{"key_id": k["key_id"], "status": k["status"], "device_id": k["device_id"],
                           "registered_at": iso(k["registered_at"])} for k in keys],
                 "device_key_registered": any(k["device_id"] == dev["id"] for k in keys),
                 "anchor_count": one("SELECT COUNT(*) FROM anchors WHERE business_id=?", dev["business_id"])[0],
                 "last_anchor": anchor_json(last) if last else None}

# ---- unified staff identity (staff come from synced user_access records) ----

def find_staff(biz_id, user_id, username):
    records = staff_records(biz_id)
    match = next((x for x in records if user_id and x[0].lower() == user_id.lower()), None) or \
        next((x for x in records if str(x[1].get("username", "")).strip().lower() == username.lower()), None)
    fail_if(not match, 401, "INVALID_CREDENTIALS", "Invalid username or password.")
    if match[1].get("isActive") is False:
        raise ApiError(403, "STAFF_INACTIVE", "This account is disabled. Contact an administrator.")
    return match

def staff_result(dev, uid, payload, password):
    biz = dev["business_id"]
    role = str(payload.get("role", "")).upper()
    ids = {b[0] for b in q("SELECT id FROM branches WHERE business_id=? AND status='active'", biz)}
    if role != "ADMIN":
        ids &= user_branch_map(biz)[uid]
    if dev["primary_branch_id"] not in ids:
        raise ApiError(403, "STAFF_BRANCH_NOT_ASSIGNED", "This staff member is not assigned to this device's branch.")
    cred = one("SELECT * FROM staff WHERE business_id=? AND user_id=?", biz, uid)
    salt, now = secrets.token_bytes(16), time.time()
    return 200, {
        "user": {"user_id": uid, "username": payload.get("username", ""), "display_name": payload.get("displayName", ""),
                 "role": role, "is_active": payload.get("isActive", True) is not False,
                 "allowed_permissions": payload.get("allowedPermissions") or (ADMIN_PERMISSIONS if role == "ADMIN" else []),
                 "branch_ids": sorted(ids)},
        "identity": {"password_version": cred["password_version"], "must_change_password": bool(cred["must_change"])},
        "offline_verifier": {"salt_hex": salt.hex(), "hash_hex": pbkdf2(password, salt), "iterations": PBKDF2_ITERATIONS,
                             "password_version": cred["password_version"], "issued_at": iso(now),
                             "expires_at": iso(now + VERIFIER_TTL), "device_id": dev["id"]},
        "auth_assertion": {"token": "wtas_" + secrets.token_urlsafe(24), "expires_at": iso(now + ASSERTION_TTL)},
        "trusted_device": {"business_id": biz, "device_id": dev["id"], "branch_id": dev["primary_branch_id"]}}

def staff_login_parts(r):
    dev = device(r)
    uid, payload = find_staff(dev["business_id"], text(r.body, "user_id"), text(r.body, "username"))
    return dev, uid, payload, one("SELECT * FROM staff WHERE business_id=? AND user_id=?", dev["business_id"], uid)

@route("POST", "/api/identity/staff/login")
def staff_login(r):
    dev, uid, payload, cred = staff_login_parts(r)
    fail_if(not cred, 409, "STAFF_CREDENTIAL_SETUP_REQUIRED", "This staff member has no unified password yet.")
    if not check_password(cred["password"], secret(r.body, "password")):
        raise ApiError(401, "INVALID_CREDENTIALS", "Invalid username or password.")
    return staff_result(dev, uid, payload, secret(r.body, "password"))

@route("POST", "/api/identity/staff/credential/adopt")
def staff_adopt(r):
    dev, uid, payload, cred = staff_login_parts(r)
    fail_if(cred, 409, "STAFF_CREDENTIAL_EXISTS", "A unified password already exists for this staff member.")
    fail_if(not secret(r.body, "password"), 400, "PASSWORD_REQUIRED", "A password is required.")
    run("INSERT INTO staff VALUES(?,?,?,?,?,?)", dev["business_id"], uid, make_password(secret(r.body, "password")), 1, 0,
        time.time())
    return staff_result(dev, uid, payload, secret(r.body, "password"))

@route("POST", "/api/identity/staff/password/change")
def staff_change(r):
    dev, uid, payload, cred = staff_login_parts(r)
    current, new = secret(r.body, "current_password"), secret(r.body, "new_password")
    if not cred or not check_password(cred["password"], current):
        raise ApiError(401, "INVALID_CREDENTIALS", "The current password is not correct.")
    if len(new) < 8 or new == current:
        raise ApiError(400, "WEAK_PASSWORD", "The new password must have at least 8 characters and differ from the current one.")
    run("UPDATE staff SET password=?, password_version=password_version+1, must_change=0, updated_at=? "
        "WHERE business_id=? AND user_id=?", make_password(new), time.time(), dev["business_id"], uid)
    return staff_result(dev, uid, payload, new)

@route("GET", "/api/identity/staff/status")
def staff_status(r):
    dev = device(r)
    uid, payload = find_staff(dev["business_id"], r.arg("user_id"), "")
    cred = one("SELECT * FROM staff WHERE business_id=? AND user_id=?", dev["business_id"], uid)
    return 200, {"user_id": uid, "username": payload.get("username", ""), "credential_established": cred is not None,
                 "password_version": cred["password_version"] if cred else 0,
                 "must_change_password": bool(cred["must_change"]) if cred else False}

def staff_by_channel(kind, value):
    norm = (lambda v: v.strip().lower()) if kind == "email" else (lambda v: re.sub(r"\D", "", v))
    for row in q("SELECT business_id, record_id, payload FROM records WHERE entity_type='user_access' AND deleted=0"):
        if value and norm(str(json.loads(row["payload"]).get(kind) or "")) == norm(value):
            return f"{row['business_id']}/{row['record_id']}"
    return ""

@route("POST", "/api/identity/staff/password/reset/request")
def staff_reset_request(r):
    kind = "email" if text(r.body, "email") else "phone"
    subject = staff_by_channel(kind, text(r.body, kind))
    if subject:
        send_code("email" if kind == "email" else "sms", text(r.body, kind), "staff-reset", subject)
    return 200, {"detail": "If an eligible staff account exists for this recovery channel, instructions have been sent."}

@route("POST", "/api/identity/staff/password/reset/confirm")
def staff_reset_confirm(r):
    kind = "email" if text(r.body, "email") else "phone"
    fail_if(len(secret(r.body, "password")) < 8, 400, "WEAK_PASSWORD", "Password must contain at least 8 characters.")
    row = take_code("staff-reset", staff_by_channel(kind, text(r.body, kind)), text(r.body, "code"), text(r.body, "token"))
    biz, uid = row["subject"].split("/", 1)
    DB.execute("INSERT OR IGNORE INTO staff VALUES(?,?,?,?,?,?)", (biz, uid, "", 0, 0, time.time()))
    run("UPDATE staff SET password=?, password_version=password_version+1, must_change=0, updated_at=? "
        "WHERE business_id=? AND user_id=?", make_password(secret(r.body, "password")), time.time(), biz, uid)
    return 200, {"detail": "Staff password changed. Sign in on a registered device."}

def channel_request(kind, r):
    subject = staff_by_channel(kind, text(r.body, kind))
    if subject:
        send_code("email" if kind == "email" else "sms", text(r.body, kind), f"staff-{kind}", text(r.body, kind).lower())
    return 200, {"detail": f"If a staff account uses this {kind}, a verification code has been sent."}

def channel_confirm(kind, r):
    row = take_code(f"staff-{kind}", text(r.body, kind).lower(), text(r.body, "code"), text(r.body, "token"))
    run("INSERT OR REPLACE INTO verified_channels VALUES(?,?,?)", kind, row["subject"], time.time())
    return 200, {"detail": f"Staff {kind} verified."}

route("POST", "/api/identity/staff/email/verify/request")(lambda r: channel_request("email", r))
route("POST", "/api/identity/staff/email/verify/confirm")(lambda r: channel_confirm("email", r))
route("POST", "/api/identity/staff/phone/verify/request")(lambda r: channel_request("phone", r))
route("POST", "/api/identity/staff/phone/verify/confirm")(lambda r: channel_confirm("phone", r))

# ---- emergency recovery: recorded, never authorised ----

@route("POST", "/api/control/emergency-recovery/request")
def recovery_request(r):
    dev, rid = device(r), text(r.body, "request_id").upper()
    if not rid or not text(r.body, "challenge_fingerprint"):
        raise ApiError(400, "INVALID_REQUEST", "request_id and challenge_fingerprint are required.")
    run("INSERT OR REPLACE INTO recoveries VALUES(?,?,?,?,?,?)", rid, dev["business_id"], dev["id"], json.dumps(r.body),
        "pending", time.time())
    return 200, {"request_id": rid, "status": "pending",
                 "detail": "Recovery request recorded. It stays pending until support reviews it."}

@route("GET", r"/api/control/emergency-recovery/(?P<request_id>[^/]+)")
def recovery_status(r, request_id):
    dev = device(r)
    row = one("SELECT * FROM recoveries WHERE request_id=? AND business_id=?", unquote(request_id).upper(), dev["business_id"])
    fail_if(not row, 404, "RECOVERY_NOT_FOUND", "No recovery request with this ID exists for the business.")
    return 200, {"request_id": row["request_id"], "status": row["status"], "authorized_actions": [],
                 "detail": "Recovery request is pending."}

# ---- HTTP ----

class Req:
    def __init__(self, handler, body, query):
        self.h, self.body, self.query = handler, body, query

    def header(self, name):
        return (self.h.headers.get(name) or "").strip()

    def bearer(self):
        value = self.header("Authorization")
        return value[7:].strip() if value.lower().startswith("bearer ") else ""

    def base_url(self):
        return "https://" + (self.header("Host") or "127.0.0.1:%d" % self.h.server.server_address[1])

    def arg(self, key):
        return self.query.get(key, [""])[0].strip()

class Handler(BaseHTTPRequestHandler):
    def handle_any(self, method):
        url = urlsplit(self.path)
        try:
            length = int(self.headers.get("Content-Length") or 0)
            raw = self.rfile.read(length) if length else b""
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                body = None
            fail_if(not isinstance(body, dict), 400, "INVALID_JSON", "The request body must be a JSON object.")
            matches = [(m, rx.match(url.path), fn) for m, rx, fn in ROUTES]
            found = next(((rx, fn) for m, rx, fn in matches if rx and m == method), None)
            if not found:
                allowed = any(rx for _, rx, _ in matches)
                raise ApiError(405 if allowed else 404, "METHOD_NOT_ALLOWED" if allowed else "NOT_FOUND",
                               f"No endpoint {method} {url.path}.")
            with LOCK:
                try:
                    status, payload = found[1](Req(self, body, parse_qs(url.query)), **found[0].groupdict())
                except Exception:
                    DB.rollback()
                    raise
        except ApiError as error:
            status, payload = error.status, {"detail": error.detail, "code": error.code}
        except Exception as error:  # noqa: BLE001
            status, payload = 500, {"detail": f"Internal error: {error}", "code": "INTERNAL"}
        if "path" in payload:
            return self.send_file(payload)
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_file(self, item):
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(item["size_bytes"]))
        self.send_header("Content-Disposition", f'attachment; filename="{item["file_name"]}"')
        self.send_header("X-Backup-SHA256", item["checksum_sha256"])
        self.end_headers()
        with open(item["path"], "rb") as f:
            shutil.copyfileobj(f, self.wfile)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (iso(time.time()), fmt % args))

def make_certificate(state_dir):
    cert, key, store = (os.path.join(state_dir, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    fresh = os.path.exists(cert) and os.path.exists(store) and subprocess.run(
        ["openssl", "x509", "-checkend", "3600", "-noout", "-in", cert], capture_output=True).returncode == 0
    if not fresh:
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost", "-days", "2"],
                       check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "cloud-stand-in", "-file", cert, "-keystore",
                        store, "-storetype", "PKCS12", "-storepass", "changeit"], check=True, capture_output=True)
    return cert, key

def admin(args):
    biz = one("SELECT * FROM businesses WHERE id=?", args.business_id)
    if not biz:
        sys.exit(f"unknown business {args.business_id}")
    if args.add_backup:
        folder = os.path.join(STATE_DIR, "backups", biz["id"])
        os.makedirs(folder, exist_ok=True)
        name = os.path.basename(args.add_backup)
        shutil.copyfile(args.add_backup, os.path.join(folder, name))
        backup_id = new_id("WTBK-", 12)
        with open(os.path.join(folder, name + ".json"), "w", encoding="utf-8") as f:
            json.dump({"backup_id": backup_id, "device_id": args.device_id, "file_name": name,
                       "created_at": iso(time.time()), "uploaded_at": iso(time.time()), "app_version": ""}, f)
        print(backup_id)
        return
    kind = "link" if args.make_link_code else "setup"
    code = f"WT{kind.upper()}-" + "-".join(new_id("", 4) for _ in range(3))
    extra = branch(biz["id"], args.branch_id)["id"] if args.branch_id else ""
    run("INSERT INTO codes(purpose, subject, code, token, extra, expires_at) VALUES(?,?,?,?,?,?)",
        kind, biz["id"], code, "", extra, time.time() + 86400)
    deliver("admin", biz["email"], f"{kind}-code", echo=False, business=biz["id"], code=code)
    print(code)

def main():
    p = argparse.ArgumentParser(description="Cloud stand-in for local runs and tests.")
    p.add_argument("--port", type=int, default=0)
    p.add_argument("--state-dir")
    p.add_argument("--make-link-code", metavar="BUSINESS_ID")
    p.add_argument("--make-setup-code", metavar="BUSINESS_ID")
    p.add_argument("--add-backup", nargs=2, metavar=("BUSINESS_ID", "FILE"))
    p.add_argument("--branch-id", default="")
    p.add_argument("--device-id", default="")
    args = p.parse_args()
    state_dir = os.path.abspath(args.state_dir or tempfile.mkdtemp(prefix="cloud-stand-in-"))
    open_state(state_dir)
    if args.make_link_code or args.make_setup_code or args.add_backup:
        args.business_id = args.make_link_code or args.make_setup_code or args.add_backup[0]
        args.add_backup = args.add_backup[1] if args.add_backup else None
        try:
            return admin(args)
        except ApiError as error:
            sys.exit(error.detail)
    cert, key = make_certificate(state_dir)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print(f"READY https://127.0.0.1:{server.server_address[1]} {state_dir}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
