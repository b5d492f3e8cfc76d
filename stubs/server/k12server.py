#!/usr/bin/env python3
"""Replacement of the school's interface server (K12IF) for the teacher app, and stand-in of the
weather API. Python 3 standard library only.

  POST /K12IF/interfaceCall.if   JSON body {"tid": "<IF code>", "data": {"header": {..}, "data": {<fields>}}}
                                 or multipart/form-data (part "data" = that JSON, one part per file)
                                 reply {"code": "0000", "msg": "成功", "data": {..}}, refusal: code != "0000"
  GET  /<path>                   a stored file: data/... (stubs/data), upload/... (uploaded files)
  GET  /weather?location=<city>  the weather of a city from stubs/weather.json

Data: stubs/seed.json, loaded fresh at each start and changed in memory as the app posts.
Settings (environment): K12_PORT (18080), K12_HOST (127.0.0.1), K12_UPLOAD_DIR (a new temp folder).
"""
import datetime
import email.parser
import email.policy
import json
import mimetypes
import os
import tempfile
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

STUBS = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DATA_DIR = os.path.join(STUBS, "data")
UPLOAD_DIR = os.environ.get("K12_UPLOAD_DIR") or tempfile.mkdtemp(prefix="k12-upload-")
IF_PATH = "/K12IF/interfaceCall.if"
WEEK = ["星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"]
mimetypes.add_type("application/vnd.android.package-archive", ".apk")

with open(os.path.join(STUBS, "seed.json"), encoding="utf-8") as f:
    DB = json.load(f)
with open(os.path.join(STUBS, "weather.json"), encoding="utf-8") as f:
    WEATHER = json.load(f)
LOCK = threading.Lock()


class Refusal(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


# ---------------------------------------------------------------- lookups
def find(table, key, value):
    return next((r for r in DB[table] if r.get(key) == value), None)


def need(table, key, value, msg):
    row = find(table, key, value) if value else None
    if row is None:
        raise Refusal("2001", msg)
    return row


def text(body, name):
    value = body.get(name)
    return "" if value is None else str(value).strip()


def user(uid):
    """(name, head) of a teacher id or a parent member id."""
    t = find("teachers", "id", uid)
    if t:
        return t["name"], t["head"]
    s = find("students", "memberId", uid) if uid else None
    return (s["memberName"], s["memberHead"]) if s else ("", "")


def next_id(table, key):
    return str(max([int(r[key]) for r in DB[table]] + [0]) + 1)


def newest_first(rows, key):
    return sorted(rows, key=lambda r: int(r[key]), reverse=True)


def page(body, rows):
    pager = body.get("pager") or {}
    try:
        num, size = max(int(pager.get("page", 1)), 1), max(int(pager.get("pageRecorders", 15)), 1)
    except (TypeError, ValueError):
        raise Refusal("1003", "分页参数错误")
    return rows[(num - 1) * size:num * size]


def now(ms=False):
    stamp = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S.%f")
    return stamp[:-3] if ms else stamp[:19]


def pictures(pic_url):
    return [p for p in (pic_url or "").split("#") if p]


def teacher_classes(teacher):
    return {t["sclassId"] for t in teacher["teaches"]}


# ---------------------------------------------------------------- interface calls
def version_info(body):  # IF00000002
    v = DB["version"]
    if text(body, "appId") != v["appId"]:
        raise Refusal("2001", "未找到该应用的版本信息")
    return {k: v[k] for k in ("versionCode", "version", "updateUrl", "updateLog", "inside", "members")}


def school_course(body):  # IF00000003: grade -> subject codes
    school = find("schools", "schoolId", text(body, "schoolId"))
    return {"result": school["gradeCourse"] if school else []}


def feedback(body):  # IF00000005
    if not text(body, "content"):
        raise Refusal("1002", "反馈内容不能为空")
    if not user(text(body, "mid"))[0]:
        raise Refusal("2001", "用户不存在")
    DB["feedback"].append({"mid": text(body, "mid"), "mark": text(body, "mark"),
                           "content": text(body, "content"), "createData": now()})
    return {}


def school_site(body):  # IF00000006: banner pictures
    school = need("schools", "schoolId", text(body, "schoolId"), "学校不存在")
    return {"figure_show": "#".join(school["figureShow"]), "name": school["name"]}


def login(body):  # IF01010001
    name, pwd = text(body, "username"), text(body, "password")
    t = next((t for t in DB["teachers"] if name in (t["login"], t["id"])), None)
    if not name or t is None or t["password"] != pwd:
        raise Refusal("1001", "用户名或密码错误")
    is_main = any(c["isMain"] == "1" for c in t["teaches"])
    return {"id": t["id"], "schoolId": t["schoolId"], "name": t["name"], "head": t["head"],
            "mobile": t["mobile"], "isMain": 1 if is_main else 0}


def student_row(s):
    return {k: s[k] for k in ("studentId", "studentName", "memberId", "contactsTel", "memberHead")}


def teacher_classes_list(body):  # IF01020001: one row per class and subject, with its students
    t = need("teachers", "id", text(body, "teacherId"), "教师不存在")
    rows = []
    for c in t["teaches"]:
        cls = find("classes", "sclassId", c["sclassId"])
        rows.append(dict(cls, subject=c["subject"], isMain=c["isMain"], teacherId=t["id"],
                         students=[student_row(s) for s in DB["students"] if s["sclassId"] == cls["sclassId"]]))
    return {"result": rows}


def school_teachers(body):  # IF01020002
    need("schools", "schoolId", text(body, "schoolId"), "学校不存在")
    return {"result": [{k: t[k] for k in ("id", "name", "mobile", "cornet", "head")}
                       for t in DB["teachers"] if t["schoolId"] == body["schoolId"]]}


def save_head(body):  # IF01020003
    t = need("teachers", "id", text(body, "teacherId"), "教师不存在")
    if not text(body, "head"):
        raise Refusal("1002", "头像地址不能为空")
    t["head"] = text(body, "head")
    return {"head": t["head"]}


def post_notice(body):  # IF01030001
    t = need("teachers", "id", text(body, "teacherId"), "教师不存在")
    if not text(body, "content") and not pictures(body.get("picUrl")):
        raise Refusal("1002", "通知内容不能为空")
    row = {"noticeId": next_id("notices", "noticeId"), "schoolId": t["schoolId"], "teacherId": t["id"],
           "noticeType": "not_01", "title": text(body, "title"), "content": text(body, "content"),
           "isPush": text(body, "isPush") or "0", "picUrl": text(body, "picUrl"), "createData": now()}
    DB["notices"].append(row)
    return {"noticeId": row["noticeId"]}


def notices(body):  # IF01030002: the school's notices, newest first
    rows = [n for n in DB["notices"] if n["schoolId"] == text(body, "schoolId")]
    return {"result": [dict(n, teacherName=user(n["teacherId"])[0])
                       for n in page(body, newest_first(rows, "noticeId"))]}


def post_homework(body):  # IF01040001
    t = need("teachers", "id", text(body, "teacherId"), "教师不存在")
    classes = [c for c in text(body, "classIds").split("#") if c]
    if not text(body, "subject") or not classes:
        raise Refusal("1002", "请选择科目和班级")
    if not text(body, "endDate"):
        raise Refusal("1002", "请选择结束时间")
    if not text(body, "content") and not pictures(body.get("picUrl")):
        raise Refusal("1002", "作业内容不能为空")
    row = {k: text(body, k) for k in ("subject", "content", "classIds", "grade", "gradeClass",
                                      "classAlias", "startDate", "endDate", "picUrl", "title")}
    row.update(homeworkId=next_id("homework", "homeworkId"), schoolId=t["schoolId"], teacherId=t["id"],
               createData=now())
    DB["homework"].append(row)
    return {"homeworkId": row["homeworkId"]}


def homework(body):  # IF01040002: homework of the teacher's classes (or posted by the teacher), newest first
    t = need("teachers", "id", text(body, "teacherId"), "教师不存在")
    mine = teacher_classes(t)
    rows = [h for h in DB["homework"]
            if h["teacherId"] == t["id"] or mine & set(h["classIds"].split("#"))]
    return {"result": [dict(h, course=h["subject"], beginDate=h["startDate"], finishDate=h["endDate"],
                            teacherName=user(h["teacherId"])[0])
                       for h in page(body, newest_first(rows, "homeworkId"))]}


def post_circle(body):  # IF01050001
    uid = text(body, "userId")
    if not user(uid)[0]:
        raise Refusal("2001", "用户不存在")
    cls = need("classes", "sclassId", text(body, "sclassId"), "班级不存在")
    if not text(body, "content") and not pictures(body.get("picUrl")):
        raise Refusal("1002", "动态内容不能为空")
    row = {"circleId": next_id("circles", "circleId"), "schoolId": cls["schoolId"], "sclassId": cls["sclassId"],
           "userId": uid, "publishRole": "01" if find("teachers", "id", uid) else "02",
           "content": text(body, "content"), "picUrl": text(body, "picUrl"), "createDate": now(True),
           "likes": [], "comments": []}
    DB["circles"].append(row)
    return {"circleId": row["circleId"]}


def circle_row(c, uid):
    name, head = user(c["userId"])
    return {"circleId": c["circleId"], "sclassId": c["sclassId"], "schoolId": c["schoolId"],
            "className": find("classes", "sclassId", c["sclassId"])["className"],
            "userId": c["userId"], "userName": name, "teacherInfo": {"head": head, "name": name},
            "publishRole": c["publishRole"], "content": c["content"], "picUrl": c["picUrl"],
            "createDate": c["createDate"], "isLike": "1" if uid in c["likes"] else "0",
            "likes": [{"userId": u, "likeName": user(u)[0]} for u in c["likes"]],
            "comments": [dict(m, circleId=c["circleId"]) for m in c["comments"]]}


def circles(body):  # IF01050002: posts of the classes in "sclassId" ("301#302#"), newest first
    wanted = {c for c in text(body, "sclassId").split("#") if c}
    rows = [c for c in DB["circles"] if c["sclassId"] in wanted]
    return {"result": [circle_row(c, text(body, "userId")) for c in page(body, newest_first(rows, "circleId"))]}


def circle(cid):
    return need("circles", "circleId", cid, "动态不存在或已删除")


def comment(body):  # IF01050003: a comment, or a reply to the comment "replyId"
    c = circle(text(body, "circleId"))
    uid = text(body, "commentUserId")
    name = user(uid)[0]
    if not name:
        raise Refusal("2001", "用户不存在")
    if not text(body, "content"):
        raise Refusal("1002", "评论内容不能为空")
    ids = [int(m["commentId"]) for x in DB["circles"] for m in x["comments"]]
    row = {"commentId": str(max(ids + [0]) + 1), "content": text(body, "content"),
           "replayRole": text(body, "publishRole") or "01", "replyUserId": uid, "replyName": name}
    if text(body, "replyId"):
        to = next((m for m in c["comments"] if m["commentId"] == text(body, "replyId")), None)
        if to is None:
            raise Refusal("2001", "评论不存在或已删除")
        row.update(byCommentId=to["commentId"], byReplayRole=to["replayRole"],
                   byReplyName=to["replyName"], byReplyUserId=to["replyUserId"])
    c["comments"].append(row)
    return {"commentId": row["commentId"]}


def delete_circle(body):  # IF01050004
    DB["circles"].remove(circle(text(body, "id")))
    return {}


def delete_comment(body):  # IF01050005
    for c in DB["circles"]:
        for m in c["comments"]:
            if m["commentId"] == text(body, "id"):
                c["comments"].remove(m)
                return {}
    raise Refusal("2001", "评论不存在或已删除")


def like(body):  # IF01050006
    c, uid = circle(text(body, "circleId")), text(body, "userId")
    if not user(uid)[0]:
        raise Refusal("2001", "用户不存在")
    if uid not in c["likes"]:
        c["likes"].append(uid)
    return {"count": len(c["likes"])}


def unlike(body):  # IF01050007
    c = circle(text(body, "circleId"))
    if text(body, "userId") in c["likes"]:
        c["likes"].remove(text(body, "userId"))
    return {"count": len(c["likes"])}


CALLS = {
    "IF00000002": version_info, "IF00000003": school_course, "IF00000005": feedback,
    "IF00000006": school_site, "IF01010001": login, "IF01020001": teacher_classes_list,
    "IF01020002": school_teachers, "IF01020003": save_head, "IF01030001": post_notice,
    "IF01030002": notices, "IF01040001": post_homework, "IF01040002": homework,
    "IF01050001": post_circle, "IF01050002": circles, "IF01050003": comment,
    "IF01050004": delete_circle, "IF01050005": delete_comment, "IF01050006": like,
    "IF01050007": unlike,
}


def upload(files):  # IF00000004: {"file0": "upload/<name>", ...}
    if not files:
        raise Refusal("1002", "没有上传的文件")
    stored = {}
    for part, (filename, content) in files.items():
        name = uuid.uuid4().hex[:12] + (os.path.splitext(filename or "")[1].lower() or ".png")
        with open(os.path.join(UPLOAD_DIR, name), "wb") as out:
            out.write(content)
        stored[part] = "upload/" + name
    return {"files": stored}


# ---------------------------------------------------------------- weather API
def weather(query):
    city = (query.get("location") or [""])[0].strip()
    key = city if city in WEATHER else city[:-1] if city.endswith("市") and city[:-1] in WEATHER else None
    today = datetime.date.today()
    if not key or key.startswith("_"):
        return {"error": -3, "status": "No result available", "date": today.isoformat()}
    w, days = WEATHER[key], [today + datetime.timedelta(days=n) for n in range(5)]
    stamp = lambda d: {"date": d.isoformat(), "week": WEEK[d.weekday()]}
    return {"error": 0, "status": "success", "date": today.isoformat(),
            "retData": {"city": key, "today": dict(w["today"], **stamp(days[0])),
                        "forecast": [dict(f, **stamp(d)) for f, d in zip(w["forecast"], days[1:])]}}


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, ctype="application/json;charset=UTF-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if urlparse(self.path).path != IF_PATH:
            return self.reply(404, {"code": "404", "msg": "接口地址不存在", "data": None})
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            request, files = self.parse(raw)
            tid, body = request.get("tid"), (request.get("data") or {}).get("data") or {}
            with LOCK:
                if tid == "IF00000004":
                    data = upload(files)
                elif tid in CALLS:
                    data = CALLS[tid](body)
                else:
                    raise Refusal("9001", "未知的接口: %s" % tid)
            self.reply(200, {"code": "0000", "msg": "成功", "data": data})
        except Refusal as r:
            self.reply(200, {"code": r.code, "msg": r.msg, "data": None})
        except (ValueError, AttributeError) as e:
            self.reply(400, {"code": "9000", "msg": "请求格式错误: %s" % e, "data": None})
        except Exception as e:  # a fault of this server: say so instead of dropping the connection
            self.reply(500, {"code": "9999", "msg": "服务器内部错误: %r" % e, "data": None})

    def parse(self, raw):
        ctype = self.headers.get("Content-Type", "")
        if not ctype.startswith("multipart/"):
            return json.loads(raw.decode("utf-8")), {}
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + raw)
        request, files = {}, {}
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            content = part.get_payload(decode=True) or b""
            if name == "data" and part.get_filename() is None:
                request = json.loads(content.decode("utf-8"))
            elif name:
                files[name] = (part.get_filename(), content)
        return request, files

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/weather":
            return self.reply(200, weather(parse_qs(url.query)))
        rel = os.path.normpath(unquote(url.path).lstrip("/"))
        base = {"data": DATA_DIR, "upload": UPLOAD_DIR}.get(rel.split(os.sep)[0])
        path = base and os.path.join(base, os.path.relpath(rel, rel.split(os.sep)[0]))
        if not path or rel.startswith("..") or not os.path.isfile(path):
            return self.reply(404, {"code": "404", "msg": "文件不存在", "data": None})
        with open(path, "rb") as f:
            self.reply(200, f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")


def main():
    host, port = os.environ.get("K12_HOST", "127.0.0.1"), int(os.environ.get("K12_PORT", "18080"))
    server = ThreadingHTTPServer((host, port), Handler)
    print("k12 interface server on http://%s:%d/ (uploads in %s)" % (host, port, UPLOAD_DIR), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
